/*
 * Static wrappers over one SharedPreferences file named by Constant.SHARD_PREFERENCE_NAME, looked
 * up again on every call. Writes use apply: they update the in-memory values at once and reach
 * disk in the background. A get right after a put therefore already sees the new value.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrotro.mgarden.constant.Constant;

/**
 * 应用的 SharedPreferences 存取
 */
public class PreferencesUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(Constant.SHARD_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key yields null.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
