package com.elrotro.mgarden.utils.bridge;

/**
 * Android 一侧发现的软键盘变化，bottom 为可见区域底部的屏幕 y 坐标
 */
public interface KeyboardListener {
    void onKeyboardChanged(boolean isShown, int bottom);
}
