/*
 * Application that starts the app's SDKs and keeps global user state. onCreate sets the static
 * instance and starts push, image loading, logging, location, device id and activation only in the
 * main process, whose name equals the application id. The permission report, MobSDK and an
 * input-method watcher that keeps DEFAULT_INPUT_METHOD_NAME current run in every process. logout
 * wipes the stored session and sends the running game back to its login stage on the libGDX
 * thread.
 */
package com.elrotro.mgarden;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mob.MobSDK;
import com.elrotro.mgarden.activate.ActivateCallback;
import com.elrotro.mgarden.activate.ActivateManager;
import com.elrotro.mgarden.huaweipush.HuaweiPushHelper;
import com.elrotro.mgarden.utils.AppUtil;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.stages.login.LoginStage;
import com.elrotro.mgarden.utils.DeviceUuidFactory;
import com.elrotro.mgarden.utils.DynamicPermissionUtils;
import com.elrotro.mgarden.utils.LocationUtils;
import com.elrotro.mgarden.utils.PreferencesUtils;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.xmpush.XiaomiPushHelper;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用 Application
 *
 */

public class MGardenApplication extends MultiDexApplication {

    /**
     * Set in onCreate, so it is null before the Application starts.
     */
    public static MGardenApplication instance;

    /**
     * Holds the current system input method name; onCreate fills it and the broadcast receiver
     * refreshes it.
     */
    public static String DEFAULT_INPUT_METHOD_NAME = "";
    public static Activity cActivity;

    /**
     * Each store is cleared under its own guard, so a failure in the token holder or the libGDX
     * preferences, such as Gdx.app not existing yet, still lets the shared-preference keys be
     * removed.
     */
    public void clearUserData() {
        try{
            UserInfo.get().setToken(null);
        }catch (Exception ignored){}
        try{
            Preferences preferences = Gdx.app.getPreferences("user");
            preferences.remove("token");
            preferences.remove("uid");
            preferences.flush();
        }catch (Exception ignored){}
        PreferencesUtils.remove(this, "SP_TOKEN_KEY");
        PreferencesUtils.remove(this, "SP_UID_KEY");
        PreferencesUtils.remove(this, "SP_KERNEL_KEY");
        PreferencesUtils.remove(this, "SP_ACCOUNT_KEY");
        PreferencesUtils.remove(this, "SP_AVATAR_URI_KEY");
        PreferencesUtils.remove(this, "SP_BIRTHDAY_KEY");
        PreferencesUtils.remove(this, "SP_NICKNAME_KEY");
    }

    /**
     * 登录失效：清掉用户数据，界面回到登录页
     */
    public void logout() {
        clearUserData();
        // Without a running game only the stored data is cleared.
        if (MainGame.get() == null) return;
        // Stage changes are posted to the libGDX thread instead of running on the calling thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MainGame game = MainGame.get();
                // With no login stage yet, one is created in offline mode and opened through the
                // loading stage, fading there from the current stage.
                if (game.loginStage == null) {
                    game.loginStage = new LoginStage();
                    game.loginStage.setOffLine(true);
                    game.loadingStage.show(game.loginStage);
                    StageAnim.fade(game.currentStage(), game.loadingStage, null);
                } else if (game.currentStage() != game.loginStage) {
                    game.loginStage.setOffLine(true);
                    // Not loaded yet (the logo still plays): once loaded it finds no session and shows itself.
                    if (game.loginStage.loginGroup != null) StageAnim.fade(game.currentStage(), game.loginStage, null);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        MobclickAgent.setDebugMode(false);

        // Everything in this block runs only in the main process, so other processes of the app
        // skip these SDKs.
        if (TextUtils.equals(BuildConfig.APPLICATION_ID, AppUtil.getProcessName(this))) {
            HuaweiPushHelper.init(getApplicationContext());

            // This build's flavor is yingyongbaoEn, so this branch does not run here.
            if (BuildConfig.FLAVOR.startsWith("xiaomi")){
                XiaomiPushHelper.init(getApplicationContext());
            }

            Fresco.initialize(this);

            // 初始化日志，tag 为 MT
            initLogger("MT");

            // From M on, location starts only if fine location is already granted; below M the
            // permission was granted at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 访问位置权限处理
                if (PackageManager.PERMISSION_GRANTED ==
                        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    LocationUtils.start(getApplicationContext());
                }
            } else {
                LocationUtils.start(getApplicationContext());
            }

            new DeviceUuidFactory(getApplicationContext());

            // 激活
            ActivateManager.get(getApplicationContext());
            // Activation runs until the "activate" preference is true, so a fresh install, where
            // it defaults to false, starts it.
            if (!PreferencesUtils.getBoolean(getApplicationContext(), "activate",
                    false)) {
                ActivateManager.get(getApplicationContext()).start(new ActivateCallback());
            }

        }

        MobSDK.init(this);

        try {
            String[] permissionArr = getPackageManager().getPackageInfo(BuildConfig.APPLICATION_ID,
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Reports each requested permission that also belongs to
            // DynamicPermissionUtils.DynamicPermissionSet.
            for (String s : permissionArr) {
                if (DynamicPermissionUtils.DynamicPermissionSet.contains(s)) {
                    System.out.println("动态配置的权限：" + s);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DEFAULT_INPUT_METHOD_NAME = AppUtil.getInputMethodName(getApplicationContext());
        // 监听系统输入法切换
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DEFAULT_INPUT_METHOD_NAME = AppUtil.getInputMethodName(getApplicationContext());
            }
        }, new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED));
    }

    /**
     * 初始化日志打印库
     */
    static void initLogger(final String tag) {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)/*打开线程信息*/
                .tag(tag)/*默认日志tag*/
                .build();
        // isLoggable returns BuildConfig.DEBUG, which is false in this build, so no Logger output
        // is printed.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return BuildConfig.DEBUG;
            }
        });
    }
}
