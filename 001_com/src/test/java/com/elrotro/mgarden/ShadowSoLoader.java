/*
 * Robolectric shadow that gives SoLoader.init an empty body, so Fresco's native-library setup does
 * nothing on the JVM.
 */
package com.elrotro.mgarden;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * 设备替身：Fresco 的 SoLoader 在 JVM 上找不到本机库目录（nativeLibraryDir 为 null）：测试里不载入本机库
 */
@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }
}
