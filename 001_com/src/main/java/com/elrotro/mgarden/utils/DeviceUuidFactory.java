/*
 * Constructing it fills the static uuid field: the id stored in the preference file is reused,
 * otherwise one is created and stored first. The constructor body is synchronized on the class, so
 * two concurrent first runs read and write the preference in turn.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 设备 id：首次启动时由 ANDROID_ID（不可用时随机）生成并存入 "device_id.xml"，之后一直沿用
 */
public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";

    public static volatile String uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // 部分设备都返回同一个 ANDROID_ID，不能当作设备标识
                if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                    // nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always
                    // maps to the same id even if the preference file is cleared.
                    id = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
                } else {
                    id = UUID.randomUUID().toString();
                }
                prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
            }
            uuid = id;
        }
    }
}
