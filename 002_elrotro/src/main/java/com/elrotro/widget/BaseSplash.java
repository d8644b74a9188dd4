/*
 * A chapter title stage. asyncLoad stacks a stretched background under a centred, looping Spine
 * title, and show() starts the music and chooses which sound ends the stage. The atlas path serves
 * both as the stage id and as the source of the voice file name.
 */
package com.elrotro.widget;

import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseStage;
import cn.mirato.utils.Resource;

import com.badlogic.gdx.utils.Align;

/**
 * 章节片头：背景、章节名动画和片头音乐，同时读出章节名（图集旁的 svo_&lt;名字&gt;.mp3），读完进入下一个舞台。
 */
public class BaseSplash extends BaseStage {
    private final String bgPath, atlasPath, bgmPath;

    public BaseSplash(String bgPath, String atlasPath, String bgmPath) {
        super(atlasPath);
        this.bgPath = bgPath;
        this.atlasPath = atlasPath;
        this.bgmPath = bgmPath;
    }

    @Override
    public void asyncLoad() {
        BaseImage bg = new BaseImage(bgPath);
        bg.setSize(getWidth(), getHeight());
        addActor(bg);
        SpineGroup title = new SpineGroup(atlasPath);
        title.setSizeToSpine();
        title.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        // The title skeleton needs at least one animation, and its first animation loops.
        title.playAnim(title.getSpine().getSkeleton().getData().getAnimations().first().getName(), true);
        addActor(title);
    }

    @Override
    public void show() {
        super.show();
        BaseMusic music = new BaseMusic(this, bgmPath);
        // Inserts "svo_" before the atlas file name and replaces ".atlas" with ".mp3". For
        // example, "ch2/title.atlas" gives "ch2/svo_title.mp3"; with no slash the prefix is empty,
        // so "title.atlas" gives "svo_title.mp3". atlasPath must therefore end in ".atlas".
        String voicePath = atlasPath.substring(0, atlasPath.lastIndexOf('/') + 1) + "svo_"
                + atlasPath.substring(atlasPath.lastIndexOf('/') + 1, atlasPath.length() - ".atlas".length()) + ".mp3";
        // When the voice file exists, the music plays without a callback and the end of the voice
        // moves the stage on; otherwise the end of the music does.
        if (Resource.getFile(voicePath).exists()) {
            music.play(false);
            new BaseMusic(this, voicePath).play(getOnFinish());
        } else {
            music.play(getOnFinish());
        }
    }
}
