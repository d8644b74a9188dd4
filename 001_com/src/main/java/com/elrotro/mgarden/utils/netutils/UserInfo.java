/*
 * Holds the logged-in user as a static singleton and mirrors it in libGDX's "user" preferences.
 * init(info) persists a given user; init(null) rebuilds one from those preferences. In both cases
 * the result becomes the current instance and is passed to the host's AppManager when Platform has
 * one. dispose() clears only the in-memory instance and leaves the stored preferences in place.
 */
package com.elrotro.mgarden.utils.netutils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.platform.AppManager;
import com.elrotro.mgarden.utils.platform.Platform;

/**
 * 登录用户（登录应答的 info），也是当前会话：init(info) 记下用户并存入 libGDX 的 "user" 首选项，
 * init(null) 从首选项恢复。
 */
public class UserInfo {
    /**
     * Null until init runs and again after dispose(); get() may therefore return null.
     */
    private static UserInfo instance;

    private String uid;
    private String token;
    private String phone;
    private String alias;
    private int sex;
    private long birthday;

    public static UserInfo get() {
        return instance;
    }

    /**
     * Synchronized, so two calls cannot interleave their preference reads and writes.
     */
    public static synchronized void init(UserInfo info) {
        Preferences pref = Gdx.app.getPreferences("user");
        if (info == null) {
            // Keys that were never stored come back as null strings and as 0 for sex and birthday.
            info = new UserInfo();
            info.uid = pref.getString("uid", null);
            info.token = pref.getString("token", null);
            info.phone = pref.getString("phone", null);
            info.alias = pref.getString("alias", null);
            info.sex = pref.getInteger("sex", 0);
            info.birthday = pref.getLong("birthday", 0);
        } else {
            // A null field removes the stored key, so a later init(null) reads null again.
            putOrRemove(pref, "uid", info.uid);
            putOrRemove(pref, "token", info.token);
            putOrRemove(pref, "phone", info.phone);
            putOrRemove(pref, "alias", info.alias);
            pref.putInteger("sex", info.sex);
            pref.putLong("birthday", info.birthday);
            // Without flush the puts stay in memory and are lost when the process ends.
            pref.flush();
        }
        instance = info;
        AppManager appManager = Platform.get().getAppManager();
        // The AppManager is null until the host sets it on Platform; in that case the sync step is
        // skipped.
        if (appManager != null) {
            appManager.syncIOSUserInfo(info);
        }
    }

    private static void putOrRemove(Preferences pref, String key, String value) {
        if (value == null) {
            pref.remove(key);
        } else {
            pref.putString(key, value);
        }
    }

    public static void dispose() {
        instance = null;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }
}
