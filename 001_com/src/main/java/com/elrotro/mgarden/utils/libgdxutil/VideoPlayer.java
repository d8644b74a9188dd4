/*
 * A video player whose playback methods are empty defaults, paired with a lifecycle listener that
 * pauses playback when the app pauses and resumes it afterwards. The listener resumes only what it
 * paused itself, tracked by lifeCyclePaused, and then calls the onResume hook. Its dispose path
 * removes it from the app.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

/**
 * 视频播放；也是课程引擎的播放器，宿主的同一个播放器给 AppManager.createVideo() 和课程的 BaseEvent 用
 */
public class VideoPlayer extends com.elrotro.videoPlayer.VideoPlayer implements Disposable {
    protected boolean paused = true;
    protected boolean lifeCyclePaused;

    public void onResume()
    {

    }

    protected LifecycleListener lifeCycle = new LifecycleListener()
    {
        @Override
        public void pause()
        {
            // Acts only when prepared and paused is false; no method in this class changes paused,
            // which starts true.
            if (prepared && !paused)
            {
                VideoPlayer.this.pause();
                lifeCyclePaused = true;
            }
        }

        @Override
        public void resume()
        {
            if (lifeCyclePaused)
            {
                VideoPlayer.this.play();
                lifeCyclePaused = false;

                onResume();
            }

        }

        @Override
        public void dispose()
        {
            VideoPlayer.this.dispose();
        }
    };

    public void prepare(FileHandle handle) {

    }


    public void play() {

    }

    public void pause() {

    }

    public void stop() {

    }

    public int currentPosition() {
        return 0;
    }

    public int duration() {
        return 1;
    }

    public void seekTo(int pos) {

    }

    public boolean isPlaying() {
        return false;
    }

    public void setVolume(float volume) {

    }

    public void setOnPrepare(Runnable onPrepare) {
        this.onPrepare = onPrepare;
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    public void dispose() {
        // Removes the listener so the app stops forwarding pause and resume to this player.
        Gdx.app.removeLifecycleListener(lifeCycle);
    }
}
