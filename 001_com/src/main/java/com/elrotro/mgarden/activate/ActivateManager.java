/*
 * Sends one asynchronous form POST to a fixed activation URL with the device uuid, package name
 * and device type, and the reply goes to the given ActivateCallback. A lazily built singleton
 * keeps only the application context, so an Activity passed in is never retained.
 */
package com.elrotro.mgarden.activate;

import android.content.Context;

import com.elrotro.mgarden.utils.DeviceUuidFactory;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 首次启动时向服务器报告本机激活。应用 onCreate 里游戏还没启动，没有 AppManager，
 * 所以不走 Network 的公共参数，只发设备 id 与包名。
 */
public class ActivateManager {
    private static final String URL = "https://www.server.example/myt_market/appAction_activate.do";
    private static ActivateManager instance;

    private final Context context;

    private ActivateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so racing first calls build one instance; later calls ignore their context
     * argument.
     */
    public static synchronized ActivateManager get(Context context) {
        if (instance == null) {
            instance = new ActivateManager(context);
        }
        return instance;
    }

    public void start(ActivateCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("diviceId", DeviceUuidFactory.uuid)
                .add("app_pkg_name", context.getPackageName())
                .add("deviceType", "Android")
                .build();
        // A fresh OkHttpClient per call; enqueue returns at once and the callback runs on OkHttp's
        // thread.
        new OkHttpClient().newCall(new Request.Builder().url(URL).post(body).build()).enqueue(callback);
    }
}
