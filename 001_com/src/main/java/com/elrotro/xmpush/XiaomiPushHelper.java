/*
 * Registers this app with Xiaomi's push service using the app id and key declared below.
 */
package com.elrotro.xmpush;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 小米推送注册（只在 xiaomi 渠道包中调用）
 */
public class XiaomiPushHelper {
    private static final String APP_ID = "YOUR_MI_APP_ID";
    private static final String APP_KEY = "YOUR_MI_APP_KEY";

    public static void init(Context context) {
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
    }
}
