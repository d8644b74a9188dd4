/*
 * Holds one lesson's chapter launcher in a static field. init must run before any menu button is
 * clicked, because getInstance returns null until then.
 */
package com.elrotro.widget;

/**
 * 课程的章节入口：课程注册一个子类，菜单上第 i 个按钮调用它的 gotoChapter(i + 1)。
 */
public abstract class ChapterManager {
    private static ChapterManager instance;

    public static void init(ChapterManager manager) {
        instance = manager;
    }

    public static ChapterManager getInstance() {
        return instance;
    }

    public abstract void gotoChapter(int id);
}
