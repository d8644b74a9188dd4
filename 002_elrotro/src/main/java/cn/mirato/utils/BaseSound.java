/*
 * Named set of short sound effects, each with its own volume and pitch, loaded when added and
 * played by key. It registers with the stage, so all of its sounds are stopped and freed with the
 * stage.
 */
package cn.mirato.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字预先载入的一组短音效，随舞台释放。
 */
public class BaseSound implements Disposable {
    private final float volume;
    private final Map<String, Sound> sounds = new HashMap<String, Sound>();
    private final Map<String, float[]> settings = new HashMap<String, float[]>();

    public BaseSound(BaseStage stage) {
        this(stage, 1f);
    }

    /**
     * volume 是这一组的总音量，乘在每个音效自己的音量上。
     */
    public BaseSound(BaseStage stage, float volume) {
        this.volume = volume;
        stage.addDisposable(this);
    }

    public void add(String key, String path) {
        add(key, path, 1f);
    }

    public void add(String key, String path, float volume) {
        add(key, path, volume, 1f);
    }

    /**
     * pitch 是播放速度（1 为原速，0.8 慢一些）。
     */
    public void add(String key, String path, float volume, float pitch) {
        // Adding an existing key replaces the sound and frees the old one.
        Sound old = sounds.put(key, Gdx.audio.newSound(Resource.getFile(path)));
        if (old != null) {
            old.dispose();
        }
        settings.put(key, new float[]{volume, pitch});
    }

    public void play(String key, boolean loop) {
        // The key must have been added before play is called.
        float[] setting = settings.get(key);
        if (loop) {
            // Effective volume is group volume times sound volume, e.g. 0.5 × 0.8 = 0.4; a pan of
            // 0 keeps the sound centred.
            sounds.get(key).loop(volume * setting[0], setting[1], 0);
        } else {
            sounds.get(key).play(volume * setting[0], setting[1], 0);
        }
    }

    @Override
    public void dispose() {
        for (Sound sound : sounds.values()) {
            sound.stop();
            sound.dispose();
        }
        sounds.clear();
    }
}
