/*
 * showMenu builds a fresh menu stage each time it runs, the first time from the constructor. The
 * stage holds a background and one looping Spine button per chapter inside a pane that scrolls
 * only sideways, plays looping music, and is handed to the screen with setStage. Clicking a button
 * calls the registered ChapterManager with that button's one-based chapter number.
 */
package com.elrotro.access;

import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.widget.ChapterManager;
import com.elrotro.widget.SpineGroup;

/**
 * 课程菜单：背景、循环的背景音乐和每章一个 Spine 按钮；比舞台宽时可左右拖动。点第 i 个按钮进入第 i+1 章。
 */
public class MainScreen extends BaseScreen {
    private final Config config;

    /**
     * config must be assigned before showMenu runs, because the menu reads every path and position
     * from it.
     */
    public MainScreen(Config config) {
        this.config = config;
        chapterCount = config.buttonPath.length;
        showMenu();
    }

    @Override
    protected void showMenu() {
        BaseStage menu = new BaseStage("menu");
        Group content = new Group();
        BaseImage bg = new BaseImage(config.bgPath);
        content.addActor(bg);
        float width = Math.max(bg.getWidth(), menu.getWidth());
        // chapterPos needs at least one entry per button path, since both arrays are read at the
        // same index.
        for (int i = 0; i < config.buttonPath.length; i++) {
            SpineGroup button = new SpineGroup(config.buttonPath[i]);
            button.setSizeToSpine();
            button.setName("ch" + (i + 1));
            button.setPosition(config.chapterPos[i].x, config.chapterPos[i].y, Align.topLeft);
            // Each button skeleton needs at least one animation, and its first animation loops
            // forever.
            button.playAnim(button.getSpine().getSkeleton().getData().getAnimations().first().getName(), true);
            // The number is copied into a final local, so each listener keeps its own chapter
            // rather than the loop variable.
            final int chapter = i + 1;
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    ChapterManager.getInstance().gotoChapter(chapter);
                }
            });
            content.addActor(button);
            // The first button's left margin is repeated after the rightmost button. For example,
            // x = 100 with a right edge of 2000 makes the content 2100 wide.
            width = Math.max(width, button.getRight() + config.chapterPos[0].x);
        }
        bg.setSize(width, menu.getHeight());
        content.setSize(width, menu.getHeight());
        ScrollPane pane = new ScrollPane(content);
        pane.setSize(menu.getWidth(), menu.getHeight());
        // Only horizontal dragging is allowed, because vertical scrolling is disabled.
        pane.setScrollingDisabled(false, true);
        menu.addActor(pane);
        menu.playBgm(config.bgmPath);
        setStage(menu);
    }
}
