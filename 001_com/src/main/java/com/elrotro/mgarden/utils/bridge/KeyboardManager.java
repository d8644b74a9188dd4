/*
 * Holds one static KeyboardManager. get returns null until set is called, and each later set
 * replaces the earlier one.
 */
package com.elrotro.mgarden.utils.bridge;

/**
 * 启动 Activity 取键盘监听的入口，由游戏 create() 时设置
 */
public abstract class KeyboardManager {
    private static KeyboardManager instance;

    public static void set(KeyboardManager manager) {
        instance = manager;
    }

    public static KeyboardManager get() {
        return instance;
    }

    public abstract KeyboardListener getKeyboardListener();
}
