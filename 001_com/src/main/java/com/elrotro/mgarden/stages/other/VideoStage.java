/*
 * A stage that plays a video file full-screen with a VideoBar overlay. onLoadFinish must run first
 * to build the bar. playVideo then creates the player if needed, prepares the file, records the
 * current stage to return to and fades in. Tapping the video toggles the bar. Going back fades to
 * the recorded stage, after which stop disposes the player, so the next playVideo builds a new
 * one.
 */
package com.elrotro.mgarden.stages.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.libgdxutil.VideoPlayer;
import com.elrotro.mgarden.utils.platform.Platform;

public class VideoStage extends BaseStage {
    protected VideoPlayer player;
    private FileHandle file;
    protected VideoBar videoBar;
    /**
     * Set when playback reaches the end and cleared by playVideo and replay; the bar reads it to
     * choose between replay and resume.
     */
    boolean finish;

    private void initPlayer() {
        player = Platform.get().getAppManager().createVideo();
        player.setOnFinish(new Runnable() {
            @Override
            public void run() {
                finish = true;
                videoBar.show();
            }
        });
        player.setSize(getWidth(), getHeight());
        player.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (videoBar.getParent() == null) {
                    videoBar.show();
                } else {
                    videoBar.hide();
                }
            }
        });
    }

    @Override
    public void onLoadFinish() {
        videoBar = new VideoBar(this);
    }

    public void replay() {
        finish = false;
        player.seekTo(0);
        player.play();
    }

    public void playVideo(String videoPath) {
        finish = false;
        lastStage = MainGame.get().currentStage();
        if (player == null) {
            initPlayer();
        }
        // The path is resolved as an absolute filesystem path, not as an internal asset.
        file = Gdx.files.absolute(videoPath);
        player.prepare(file);
        videoBar.setPlayer(player);
        addActors(player);
        StageAnim.fade(lastStage, this, null);
    }

    @Override
    public void hide() {
        super.hide();
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            // The player and the bar leave the stage, so the next playVideo adds its player alone
            // and the bar shows over it. After disposal the reference is cleared, so the next
            // playVideo builds a fresh player.
            player.remove();
            videoBar.remove();
            player.dispose();
            player = null;
        }
    }

    @Override
    public void show() {
        super.show();
        // Starting play here and again in the prepare callback covers both orders: a video that is
        // already prepared starts at once, and one still preparing starts when preparation
        // finishes.
        player.play();

        player.setOnPrepare(new Runnable() {
            @Override
            public void run() {
                player.play();
            }
        });
    }

    @Override
    public void onBack() {
        // stop runs only after the fade completes, so the video stays on screen during the
        // transition.
        StageAnim.fade(this, lastStage, new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        if (player != null)
            player.dispose();

        player = null;
    }
}
