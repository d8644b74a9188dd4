/*
 * Stand-in for com.xiaomi.mipush.sdk.MiPushClient of the Xiaomi push SDK (served only by Xiaomi): registerPush
 * registers the app with its app id and key; without Xiaomi's push server the registration id is made on the
 * device (once per app id, kept in shared preferences) and getRegId returns it, or null before registering.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        if (!appId.equals(prefs.getString("appId", null)) || prefs.getString("regId", null) == null) {
            prefs.edit().putString("appId", appId).putString("regId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }
}
