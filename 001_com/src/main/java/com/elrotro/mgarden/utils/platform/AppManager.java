/*
 * Declares the services that the shared code asks of its host platform: navigation to course,
 * message and activity screens, device and build details, screen brightness and wake control,
 * installing a file, a date picker that answers through a libGDX text-input listener, creating a
 * video player, and saving and reading progress maps. It holds no state, so every behaviour comes
 * from the implementing class.
 */
package com.elrotro.mgarden.utils.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input;
import com.elrotro.mgarden.utils.libgdxutil.VideoPlayer;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface AppManager {
    void gotoCourseCenter(Application app);

    /**
     * Same navigation as the one-argument form, plus a classify string that the implementation
     * receives.
     */
    void gotoCourseCenter(Application app, String classify);

    void gotoMessageCenter(Application app);

    void gotoActivityCenter(Application app);

    String getDeviceId();

    String getChannel();

    String getCachePath();

    boolean isWifi();

    String getAddr();

    void wake(boolean on);

    void brightnessAdjustment(Application app, int adjustment);

    int getScreenBrightness(Application app);

    String getPackageName();

    String getAbsPath();

    void installApp(File file);

    void showDateSelector(String title, String date, Input.TextInputListener listener);

    void videoClsCompletion(String uid, String clsId, long beginTime, long duration);

    void syncIOSUserInfo(UserInfo info);

    VideoPlayer createVideo();

    /**
     * Results are grouped by string key, each holding a list of string-to-string records for the
     * given uid.
     */
    Map<String,List<Map<String,String>>> getClsAndChProgress(String uid);

    void saveClsAndCh(List<Map<String,String>> chs,List<Map<String,String>> cls);

    void startClass(String cid);

    int versionCode();

    String deviceType();
    String versionName();
}
