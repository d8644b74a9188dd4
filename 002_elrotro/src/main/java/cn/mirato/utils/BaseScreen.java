/*
 * Single screen that runs a chapter as a state machine driven from render. Stages only set flags
 * (advance, back), which are acted on at the start of the next frame; the next stage's assets are
 * then polled each frame, and the stage is built once they are all loaded. The static instance
 * lets stages reach the screen through getScreen. Ending a chapter, by finishing its last stage or
 * by going back, saves the run, disposes the stage, clears all resources and calls showMenu.
 */
package cn.mirato.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

/**
 * 显示当前舞台。setChapter 按顺序运行章节的舞台：每个舞台的资源加载完后才构造，
 * 它的 getOnFinish 进入下一个，最后一个之后回到菜单（showMenu）。
 */
public class BaseScreen implements Screen {
    /**
     * Set by the most recently constructed screen; stages reach the screen only through this.
     */
    private static BaseScreen screen;
    /**
     * 课程的章节数，全部完成时整课算完成。
     */
    protected int chapterCount;
    private BaseStage stage;
    private BaseChapter chapter;
    private int index;
    /**
     * advance means move to the next stage at the next frame, loading means the current index's
     * assets are still queued and no stage is built for it yet, back means a back key press is
     * pending.
     */
    private boolean advance, loading, back;

    public BaseScreen() {
        screen = this;
    }

    public static BaseScreen getScreen() {
        return screen;
    }

    public void setChapter(BaseChapter chapter) {
        this.chapter = chapter;
        chapter.begin();
        // Starting at -1 makes the first next skip scoring and move to index 0.
        index = -1;
        advance = true;
    }

    /**
     * 显示菜单；MainScreen 实现。
     */
    protected void showMenu() {
    }

    /**
     * 换上新舞台，释放旧的。
     */
    protected void setStage(BaseStage newStage) {
        if (stage != null) {
            stage.dispose();
        }
        stage = newStage;
        if (stage != null) {
            stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
            stage.show();
        }
    }

    void finish(BaseStage finished) {
        // Ignored while loading or when the caller is not the current stage, so a late callback
        // from an earlier stage cannot skip one.
        if (finished == stage && chapter != null && !loading) {
            advance = true;
        }
    }

    void wrong(String studyId) {
        if (chapter != null) {
            chapter.addWrong(studyId);
        }
    }

    void back() {
        back = true;
    }

    private void next() {
        if (index >= 0) {
            chapter.addScore(stage);
        }
        // 加载下一个舞台的资源时，上一个舞台停在原处显示，不再响应
        Gdx.input.setInputProcessor(null);
        index++;
        if (index < chapter.size()) {
            chapter.load(index);
            loading = true;
        } else {
            endChapter(true);
        }
    }

    private void endChapter(boolean complete) {
        BaseChapter ended = chapter;
        // The chapter is detached first, so finish and wrong calls arriving afterwards are
        // ignored.
        chapter = null;
        loading = false;
        setStage(null);
        ended.save(complete, chapterCount);
        // Resources are cleared only after the stage has been disposed, so it never draws with
        // freed textures.
        Resource.clear();
        showMenu();
    }

    @Override
    public void render(float delta) {
        // 换舞台都放在帧开始，不在舞台自己的事件或动作里释放它
        if (back) {
            back = false;
            if (chapter != null) {
                // 中途退出：正在进行的舞台按它到此为止的得分计
                if (stage != null && !loading) {
                    chapter.addScore(stage);
                }
                endChapter(false);
            } else {
                Gdx.app.exit();
            }
        }
        if (advance) {
            advance = false;
            next();
        }
        // Resource.update loads part of the queue per call; the stage is constructed only once it
        // reports everything loaded, so its constructor and asyncLoad can fetch textures without
        // blocking.
        if (loading && Resource.update()) {
            loading = false;
            BaseStage newStage = chapter.createStage(index);
            newStage.asyncLoad();
            setStage(newStage);
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (stage != null) {
            // During loading, the previous stage keeps being drawn but no longer acts.
            if (!loading) {
                stage.act(delta);
            }
            stage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        if (stage != null) {
            stage.getViewport().update(width, height, true);
        }
    }

    @Override
    public void show() {
        if (stage != null) {
            Gdx.input.setInputProcessor(stage);
        }
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        setStage(null);
    }
}
