/*
 * Static Android helpers. getProcessName finds this process's pid in the running-process list, and
 * getInputMethodName reads the default input method from Settings.Secure.
 */
package com.elrotro.mgarden.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

public class AppUtil {

    /**
     * 当前进程名，用来只在主进程里初始化
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Returns null when the ActivityManager or its process list is unavailable or no entry
        // matches the pid, so callers must handle a null name.
        return null;
    }

    /**
     * 系统当前默认输入法的 id
     */
    public static String getInputMethodName(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }
}
