/*
 * Starts the lesson. After the base setup, it registers this lesson's ChapterManager and then
 * shows the main menu built from LessonConfig.
 */
package com.elrotro.l00en001;

import cn.mirato.utils.BaseEvent;
import cn.mirato.utils.BaseGame;

import com.elrotro.access.MainScreen;

public class MainGame extends BaseGame {
    public MainGame(BaseEvent baseEvent) {
        super(baseEvent);
    }

    @Override
    public void create() {
        super.create();
        ChapterManager.init(new ChapterManager());
        setScreen(new MainScreen(new LessonConfig()));
    }
}
