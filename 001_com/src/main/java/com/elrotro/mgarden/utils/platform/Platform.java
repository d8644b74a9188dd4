/*
 * Single shared object through which libGDX code reaches host services: the AppManager and the
 * keyboard listener. Both fields stay null until the host sets them, so callers check for null or
 * rely on the host having set them first.
 */
package com.elrotro.mgarden.utils.platform;

/**
 * 平台桥：libGDX 代码通过它取得宿主的 AppManager 与键盘监听。
 * AppManager 由启动 Activity 在游戏 create() 最先运行的回调里设置。
 */
public class Platform {
    /**
     * Created eagerly when the class loads, so get() never returns null.
     */
    private static final Platform instance = new Platform();

    private AppManager appManager;
    private OnKeyboardChangeListener keyboardChangeListener;

    public static Platform get() {
        return instance;
    }

    public AppManager getAppManager() {
        return appManager;
    }

    public void setAppManager(AppManager appManager) {
        this.appManager = appManager;
    }

    public OnKeyboardChangeListener getKeyboardChangeListener() {
        return keyboardChangeListener;
    }

    public void setKeyboardChangeListener(OnKeyboardChangeListener keyboardChangeListener) {
        this.keyboardChangeListener = keyboardChangeListener;
    }
}
