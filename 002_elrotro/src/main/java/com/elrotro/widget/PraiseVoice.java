/*
 * A lazily created single instance that plays one randomly chosen clip from a type's folder and
 * does not wait for the clip to end.
 */
package com.elrotro.widget;

import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseStage;
import cn.mirato.utils.Resource;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;

/**
 * 表扬和鼓励的语音，每种从 common/praiseVoice/&lt;类型&gt;/ 里随机选一条。
 */
public class PraiseVoice {
    public enum Type {
        en_praise, en_encourage
    }

    private static PraiseVoice instance;

    public static PraiseVoice getInstance() {
        if (instance == null) {
            instance = new PraiseVoice();
        }
        return instance;
    }

    public void play(BaseStage stage, Type type) {
        String folder = "../common/praiseVoice/" + type.name() + "/";
        // The folder must hold at least one .mp3, since the index is drawn from 0 to length - 1;
        // three files give 0, 1 or 2.
        FileHandle[] voices = Resource.getFile(folder).list(".mp3");
        new BaseMusic(stage, folder + voices[MathUtils.random(voices.length - 1)].name()).play(false);
    }
}
