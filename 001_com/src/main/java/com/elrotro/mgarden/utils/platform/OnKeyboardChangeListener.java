package com.elrotro.mgarden.utils.platform;

/**
 * 软键盘显示/隐藏，height 为键盘顶部的屏幕 y 坐标（原点在左上）
 */
public interface OnKeyboardChangeListener {
    void onKeyBoardChanged(boolean visible, float height);
}
