/*
 * Plays a startup video while assets load, then hands control to the next stage. About 0.3 seconds
 * after the first frames, act calls onLoadFinish, which creates the platform video player and
 * plays it once it is prepared; meanwhile act polls the loader every frame. When the video ends,
 * the hand-over is posted to the rendering thread. There, any unfinished loading is forced to
 * complete, then onLoadFinish runs on the extra stages and finally on the next stage.
 */
package com.elrotro.mgarden.stages.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.VideoPlayer;
import com.elrotro.mgarden.utils.platform.Platform;

public class LogoStage extends BaseStage {

    private VideoPlayer video;
    private BaseStage nextStage;
    private Array<BaseStage> loadStages;
    private boolean loaded;

    public LogoStage(BaseStage nextStage, BaseStage... loadStages) {
        this.loadStages = new Array<>();
        this.nextStage = nextStage;
        this.loadStages.addAll(loadStages);
    }

    @Override
    public void onLoadFinish() {
        video = Platform.get().getAppManager().createVideo();
        video.setOnPrepare(new Runnable() {
            @Override
            public void run() {
                video.play();
            }
        });
        video.setOnFinish(new Runnable() {
            @Override
            public void run() {
                // The finish callback's thread is not assumed, so the stage setup goes through
                // postRunnable onto the rendering thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // finishLoading blocks until the queue is empty, so the stages set up
                        // below never see partly loaded assets.
                        if (!loaded)
                            assets.finishLoading();

                        for (BaseStage stage : loadStages) {
                            stage.onLoadFinish();
                        }
                        nextStage.onLoadFinish();
                    }
                });
            }
        });

        video.prepare(Assets.get().file("videos/startup.mp4"));
        video.setSize(getWidth(), getHeight());
        addActor(video);
    }

    //累计约0.3秒后再创建并准备启动视频
    volatile boolean isLoadFinish;
    float deltaSum = 0;
    @Override
    public void act(float delta) {
        super.act(delta);
        if (!isLoadFinish) {
            if (deltaSum >= 0.3f) {
                isLoadFinish = true;
                onLoadFinish();
            } else {
                deltaSum += delta;
            }
        }

        if (!loaded) {
            if (assets.update()) {
                loaded = true;
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        video.dispose();
        MainGame.get().logoStage = null;
    }
}
