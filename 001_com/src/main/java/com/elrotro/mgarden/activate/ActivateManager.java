package com.elrotro.mgarden.activate;

import android.content.Context;

import com.elrotro.mgarden.network.Network;

import java.util.HashMap;

/**
 * 首次启动时向服务器报告本机激活（设备 id 等随公共参数发送）
 */
public class ActivateManager {
    private static ActivateManager instance;

    private final Context context;

    private ActivateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ActivateManager get(Context context) {
        if (instance == null) {
            instance = new ActivateManager(context);
        }
        return instance;
    }

    public void start(ActivateCallback callback) {
        Network.doPost("http://www.server.example/myt_market/appAction_activate.do", new HashMap<String, String>(), callback);
    }
}
