/*
 * Base class for course stages: a 1280 by 800 FitViewport drawn with a PolygonSpriteBatch, so
 * Spine meshes render. It reports finishing, wrong answers and back presses to the current
 * BaseScreen. It also owns the music and sound objects created for it, freeing them when the stage
 * is disposed.
 */
package cn.mirato.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FitViewport;

/**
 * 课程舞台，1280×800。BaseChapter 用参数构造它，asyncLoad 在资源加载完后搭建场景，show 在显示时调用；
 * getOnFinish 结束本舞台、进入下一个。子类用 import static Actions.* 调用 run、delay、sequence 等，
 * 所以这里不能有同名方法。
 */
public class BaseStage extends Stage {
    private static final float BGM_VOLUME = 0.5f;
    /**
     * Filled by BaseMusic and BaseSound when they are constructed for this stage.
     */
    private final Array<Disposable> audios = new Array<Disposable>();
    private BaseMusic bgm;

    public BaseStage(String name) {
        super(new FitViewport(1280, 800), new PolygonSpriteBatch());
    }

    /**
     * 资源已加载好，在这里搭建场景。
     */
    public void asyncLoad() {
    }

    /**
     * 舞台显示时调用。
     */
    public void show() {
        Gdx.input.setInputProcessor(this);
    }

    /**
     * 返回键：返回 true 离开本章回到菜单，false 留在本舞台。
     */
    public boolean onBack() {
        return true;
    }

    /**
     * 结束本舞台，进入章节的下一个舞台（最后一个之后回到菜单）。
     */
    public Runnable getOnFinish() {
        return new Runnable() {
            @Override
            public void run() {
                // Passing the stage itself lets the screen ignore the callback once this stage is
                // no longer current.
                BaseScreen.getScreen().finish(BaseStage.this);
            }
        };
    }

    /**
     * 记一次答错，studyId 是答错的学习点（如 en_wrd001）。
     */
    public void setWrong(String studyId) {
        BaseScreen.getScreen().wrong(studyId);
    }

    public void playBgm(String path) {
        playBgm(path, -1);
    }

    /**
     * 循环播放背景音乐，替换之前的；volume 小于 0 时用默认音量。
     */
    public void playBgm(String path, float volume) {
        if (bgm != null) {
            // The previous music is only stopped here; it stays in audios and is freed when the
            // stage is disposed.
            bgm.stop();
        }
        // A negative volume, such as the -1 the one-argument form passes, selects 0.5.
        bgm = new BaseMusic(this, path, volume < 0 ? BGM_VOLUME : volume);
        bgm.play(true);
    }

    public void addActors(Actor... actors) {
        for (Actor actor : actors) {
            addActor(actor);
        }
    }

    /**
     * 本舞台的音乐和音效，舞台释放时一起停下释放。
     */
    void addDisposable(Disposable audio) {
        audios.add(audio);
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Both keys are consumed even when onBack keeps the player on this stage, so they never
        // reach the actors.
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
            if (onBack()) {
                BaseScreen.getScreen().back();
            }
            return true;
        }
        return super.keyDown(keyCode);
    }

    @Override
    public void dispose() {
        for (Disposable audio : audios) {
            audio.dispose();
        }
        audios.clear();
        super.dispose();
        // Stage disposes only a batch it created itself, so the batch passed to the constructor is
        // freed here.
        getBatch().dispose();
    }
}
