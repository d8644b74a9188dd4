/*
 * A no-op base player that keeps the prepare and finish callbacks and the prepared flag for
 * subclasses. In this class prepare and play do nothing, and isPlaying always returns false.
 */
package com.elrotro.videoPlayer;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

/**
 * 视频播放，由宿主平台实现
 */
public class VideoPlayer extends Actor implements Disposable {
    protected boolean prepared;
    protected Runnable onPrepare;
    protected Runnable onFinish;

    /**
     * VideoStage starts playback from onPrepare, so an implementation has to run onPrepare once
     * the file is ready.
     */
    public void prepare(FileHandle handle) {
    }

    public void play() {
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setOnPrepare(Runnable onPrepare) {
        this.onPrepare = onPrepare;
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    public void dispose() {
    }
}
