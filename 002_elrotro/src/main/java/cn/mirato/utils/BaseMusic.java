/*
 * Streams one music file from the course folder and registers itself with the stage, so the
 * stage's dispose stops and frees it. A completion callback is set with setFinish, or by
 * play(Runnable), which plays the file once.
 */
package cn.mirato.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Disposable;

/**
 * 从文件流式播放的音乐或长语音，随舞台释放。
 */
public class BaseMusic implements Disposable {
    private final Music music;

    public BaseMusic(BaseStage stage, String path) {
        this(stage, path, 1f);
    }

    /**
     * volume 超过 1 按 1。
     */
    public BaseMusic(BaseStage stage, String path, float volume) {
        music = Gdx.audio.newMusic(Resource.getFile(path));
        // Volume is capped at 1, e.g. 1.5 plays at 1; values below 1 pass through unchanged.
        music.setVolume(Math.min(volume, 1f));
        stage.addDisposable(this);
    }

    public void play(boolean loop) {
        music.setLooping(loop);
        music.play();
    }

    /**
     * 播放一遍，播完调用 onComplete。
     */
    public void play(Runnable onComplete) {
        setFinish(onComplete);
        play(false);
    }

    /**
     * 播完（不循环时）调用 onFinish。
     */
    public void setFinish(final Runnable onFinish) {
        music.setOnCompletionListener(new Music.OnCompletionListener() {
            @Override
            public void onCompletion(Music m) {
                // Runs on every natural end of a non-looping play.
                onFinish.run();
            }
        });
    }

    public void stop() {
        music.stop();
    }

    @Override
    public void dispose() {
        // The listener is removed first, so no completion callback can run for a stage that is
        // being torn down.
        music.setOnCompletionListener(null);
        music.stop();
        music.dispose();
    }
}
