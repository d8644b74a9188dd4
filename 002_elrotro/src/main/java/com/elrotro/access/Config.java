/*
 * Menu settings a course subclass fills in; chapter i uses buttonPath[i] and chapterPos[i].
 */
package com.elrotro.access;

import com.badlogic.gdx.math.Vector2;

/**
 * 课程菜单的设置，由课程的子类填写：背景、背景音乐，第 i 章按钮的 Spine 图集和左上角位置。
 */
public class Config {
    protected String bgPath;
    protected String bgmPath;
    protected String[] buttonPath;
    protected Vector2[] chapterPos;
}
