/*
 * Acts as both the KeyboardManager and the KeyboardListener it returns. Each change reads the
 * listener from Platform when it arrives and, if one is set, posts the call to the libGDX thread.
 * Changes that arrive while no listener is set are dropped, not queued.
 */
package com.elrotro.mgarden.utils;

import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.utils.bridge.KeyboardListener;
import com.elrotro.mgarden.utils.bridge.KeyboardManager;
import com.elrotro.mgarden.utils.platform.OnKeyboardChangeListener;
import com.elrotro.mgarden.utils.platform.Platform;

/**
 * 把 Android UI 线程上的键盘变化转到 libGDX 渲染线程，交给 Platform 里游戏设置的监听
 */
public class KeyboardDelegate extends KeyboardManager implements KeyboardListener {

    @Override
    public KeyboardListener getKeyboardListener() {
        return this;
    }

    @Override
    public void onKeyboardChanged(final boolean isShown, final int bottom) {
        final OnKeyboardChangeListener listener = Platform.get().getKeyboardChangeListener();
        if (listener == null) return;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.onKeyBoardChanged(isShown, bottom);
            }
        });
    }
}
