/*
 * A full-screen video stage. asyncLoad lays out the bottom buttons, show() calls play(), and
 * play() swaps in a fresh player from BaseGame.EVENT for the current language. The stage's finish
 * runnable is handed to the player, so the next stage starts when the video ends; the language
 * button calls play() again to restart from the beginning.
 */
package com.elrotro.videoStage;

import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseStage;
import cn.mirato.utils.Resource;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.videoPlayer.VideoPlayer;

import java.io.File;

/**
 * 全屏播放章节视频 videos/&lt;课程id&gt;_&lt;章节&gt;_&lt;序号&gt;.mp4，播完进入下一个舞台。下方的按钮条有返回键；
 * lauChangeBar 另有语言键，在这个视频和它的英文版（_en）之间切换，从头播放。
 */
public class VideoStage extends BaseStage {
    public enum VideoType {
        lauChangeBar, videoBar
    }

    private final String path;
    private final VideoType type;
    private VideoPlayer video;
    private boolean english;

    public VideoStage(String chapterId, int index, VideoType type) {
        super(chapterId);
        // The lesson id is the last folder name of Resource.root. A root of "assets/l00en001/",
        // chapter "ch1" and index 0 give "videos/l00en001_ch1_0", to which play() appends ".mp4"
        // or "_en.mp4".
        this.path = "videos/" + new File(Resource.root).getName() + "_" + chapterId + "_" + index;
        this.type = type;
    }

    @Override
    public void asyncLoad() {
        BaseImage back = new BaseImage("../common/videoBar/back.png");
        back.setPosition(20, 20);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Routed through keyDown so the on-screen button leaves the stage the same way the
                // hardware back key does.
                VideoStage.this.keyDown(Input.Keys.BACK);
            }
        });
        addActor(back);
        if (type == VideoType.lauChangeBar) {
            BaseImage language = new BaseImage("../common/videoBar/language.png");
            // Right-aligned, with the same 20-unit margin as the back button.
            language.setPosition(getWidth() - language.getWidth() - 20, 20);
            language.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Each click flips the language; while english is true, the "_en" file is the
                    // one prepared.
                    english = !english;
                    play();
                }
            });
            addActor(language);
        }
    }

    @Override
    public void show() {
        super.show();
        play();
    }

    private void play() {
        // Any earlier player is removed and released before a new one is made, so only one player
        // exists at a time.
        if (video != null) {
            video.remove();
            video.dispose();
        }
        video = BaseGame.EVENT.createVideoPlayer();
        video.setSize(getWidth(), getHeight());
        addActor(video);
        // 按钮条在视频上面
        video.toBack();
        // Playback starts from the prepare callback rather than straight after prepare, because
        // the player only starts once it reports ready.
        video.setOnPrepare(new Runnable() {
            @Override
            public void run() {
                video.play();
            }
        });
        video.setOnFinish(getOnFinish());
        video.prepare(Resource.getFile(path + (english ? "_en" : "") + ".mp4"));
    }

    @Override
    public void dispose() {
        // video is still null if the stage is disposed before show() ever ran.
        if (video != null) {
            video.dispose();
        }
        super.dispose();
    }
}
