/*
 * Runs a read-along chain, first over the words and then over the sentences. show() calls next(),
 * which loads the current key's picture and text, plays its voice, and calls record() when the
 * voice ends. record() captures and replays the child on a worker thread, then posts next() back
 * to the render thread, so only one key is active at a time. After the last key the stage's finish
 * runnable runs.
 */
package com.elrotro.record;

import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * 跟读：依次对每个单词、再对每个句子，显示它的图片和文字，播放读音，录下孩子跟读的声音再放给他听。
 * 路径取自 rClass 的 sound、img 两个内部类，如单词 cat 为 LVO_CAT_W_MP3、IMG_CAT_W_PNG、TXT_CAT_W_PNG，
 * 句子 "its a cat" 为 LVO_ITS_A_CAT_S_MP3 等。
 */
public class RecordStage extends BaseStage {
    /**
     * Recording and playback both use 16 kHz mono.
     */
    private static final int RATE = 16000;
    private static final float RECORD_SECONDS = 3f;
    private final Class<?> rClass;
    private final String[] keys;
    /**
     * Starts at -1 so that the first next() shows key 0.
     */
    private int index = -1;
    private BaseImage picture, text, mic;
    /**
     * Set by dispose(). next() returns at once when it is set, so a recording that comes back
     * after disposal ends the chain.
     */
    private volatile boolean disposed;

    public RecordStage(String chapterId, Class<?> rClass, String[] words, String[] sentences) {
        super(chapterId);
        this.rClass = rClass;
        // Words fill the front of keys and sentences fill the back, so every word is read before
        // any sentence. For example, words {cat, dog} plus one sentence give CAT_W, DOG_W, then
        // the sentence key.
        keys = new String[words.length + sentences.length];
        for (int i = 0; i < words.length; i++) {
            keys[i] = words[i].toUpperCase().replace(' ', '_') + "_W";
        }
        for (int i = 0; i < sentences.length; i++) {
            keys[words.length + i] = sentences[i].toUpperCase().replace(' ', '_') + "_S";
        }
    }

    @Override
    public void asyncLoad() {
        picture = new BaseImage();
        text = new BaseImage();
        mic = new BaseImage("../common/record/mic.png");
        // Centred horizontally with its bottom 20 units above the stage bottom, and hidden until a
        // take starts.
        mic.setPosition(getWidth() / 2, 20, Align.bottom);
        // The origin is centred so the pulsing scale grows from the middle.
        mic.setOrigin(Align.center);
        mic.setVisible(false);
        addActors(picture, text, mic);
    }

    @Override
    public void show() {
        super.show();
        next();
    }

    private void next() {
        if (disposed) {
            return;
        }
        // Hides the mic left visible by the previous take.
        mic.setVisible(false);
        // When there are no words and no sentences, the first call finishes the stage at once.
        if (++index >= keys.length) {
            getOnFinish().run();
            return;
        }
        picture.setDrawable(path("img", "IMG_" + keys[index] + "_PNG"));
        picture.setPosition(getWidth() / 2, getHeight() / 2 + 60, Align.center);
        text.setDrawable(path("img", "TXT_" + keys[index] + "_PNG"));
        // picture is placed first so that its bottom edge, picture.getY(), is final. The text then
        // hangs 20 units below it.
        text.setPosition(getWidth() / 2, picture.getY() - 20, Align.top);
        new BaseMusic(this, path("sound", "LVO_" + keys[index] + "_MP3")).play(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
    }

    /**
     * 在后台线程录音 RECORD_SECONDS 秒后回放，然后回到渲染线程进入下一个。
     */
    private void record() {
        mic.setVisible(true);
        // Pulses between scale 1.2 and 1 every 0.8 s, until the posted runnable clears it.
        mic.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.4f), Actions.scaleTo(1f, 1f, 0.4f))));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 16000 × 3 = 48000 shorts per take.
                short[] samples = new short[(int) (RATE * RECORD_SECONDS)];
                try {
                    AudioRecorder recorder = Gdx.audio.newAudioRecorder(RATE, true);
                    // read blocks until the buffer is full, so a take lasts the whole three
                    // seconds; writeSamples then blocks while the take plays back.
                    recorder.read(samples, 0, samples.length);
                    recorder.dispose();
                    AudioDevice device = Gdx.audio.newAudioDevice(RATE, true);
                    device.writeSamples(samples, 0, samples.length);
                    device.dispose();
                } catch (GdxRuntimeException e) {
                    Gdx.app.error("RecordStage", "无法录音", e);
                }
                // Actors and the next voice are handled on the render thread, which is why this
                // posts a runnable instead of calling next() directly.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mic.clearActions();
                        mic.setScale(1);
                        next();
                    }
                });
            }
        }, "RecordStage").start();
    }

    /**
     * Finds kind as a public nested class of rClass and reads field from it as a static String;
     * for example, kind "img" and field "TXT_DOG_W_PNG" read img.TXT_DOG_W_PNG. Reflection errors
     * such as a missing field come out wrapped in a RuntimeException, and a missing nested class
     * gives an IllegalArgumentException.
     */
    private String path(String kind, String field) {
        try {
            for (Class<?> c : rClass.getClasses()) {
                if (c.getSimpleName().equals(kind)) {
                    return (String) c.getField(field).get(null);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException(rClass.getName() + " 没有 " + kind + "." + field);
    }

    @Override
    public void dispose() {
        disposed = true;
        super.dispose();
    }
}
