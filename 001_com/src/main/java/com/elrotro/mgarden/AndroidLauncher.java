/*
 * Hosts the libGDX game in an Android activity and bridges it to platform services: full-screen
 * system UI, soft-keyboard detection, a loading dialog, HuaweiLoginHelper sign-in with a server
 * login request, runtime permissions and push registration. onCreate starts the game, checks
 * permissions, registers push services and installs the UI and keyboard listeners. The permission
 * request uses code 1, and onRequestPermissionsResult finishes the push and location setup when
 * that result arrives. huaweiLoginHelper is created lazily by either sign-in method and shared
 * with onActivityResult and onDestroy, which forward results to it and release it.
 */
package com.elrotro.mgarden;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.igexin.sdk.PushManager;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.constant.Constant;
import com.elrotro.mgarden.getui.GTPushService;
import com.elrotro.mgarden.getui.MTGTIntentService;
import com.elrotro.mgarden.service.HuaweiLoginHelper;
import com.elrotro.mgarden.ui.dialog.LoadingDialog;
import com.elrotro.mgarden.utils.KeyboardDelegate;
import com.elrotro.mgarden.network.Network;
import com.elrotro.mgarden.utils.AppManagerAndroid;
import com.elrotro.mgarden.utils.LocationUtils;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.bridge.KeyboardListener;
import com.elrotro.mgarden.utils.bridge.KeyboardManager;
import com.elrotro.mgarden.utils.bridge.LoginUtil;
import com.elrotro.mgarden.utils.platform.Platform;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AndroidLauncher extends AndroidApplication {

    /**
     * Created lazily by showLoading and reused for every later show and hide, so only one dialog
     * instance exists per activity.
     */
    LoadingDialog loadingDialog;

    /**
     * Null until initHuaweiSignIn or loginWithHuawei first runs; onActivityResult and onDestroy
     * check for null before using it.
     */
    HuaweiLoginHelper huaweiLoginHelper;

    /**
     * setup a layout change listener to detect layout changes
     */
    private void listenKeyboardVisibility() {
        // Measures the decor view's root, because its height stays fixed while the visible frame
        // shrinks when the keyboard opens.
        final View rootView = getWindow().getDecorView().getRootView();

        // Allocated once and refilled on every layout pass, so no Rect is created per callback.
        final Rect r = new Rect();
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Returns early until a KeyboardManager is installed; the Runnable given to
                // MainGame in onCreate installs a KeyboardDelegate.
                if (KeyboardManager.get() == null) return;

                rootView.getWindowVisibleDisplayFrame(r);

                // The keyboard counts as shown when the visible bottom sits more than 100 px above
                // the root height. For a 1920 px root, a bottom of 1100 gives 1100 < 1820, so it
                // is shown; a bottom of 1900 is not below 1820, so it is hidden.
                boolean isShown = r.bottom < (rootView.getHeight() - 100);

                KeyboardListener keyboardListener = KeyboardManager.get().getKeyboardListener();
                // r.bottom is passed along so the listener can place content above the keyboard.
                if (keyboardListener != null)
                    keyboardListener.onKeyboardChanged(isShown, r.bottom);
            }
        });
    }

    /**
     * Connects the shared sign-in helper without a login callback; only onRetry acts, by calling
     * signIn again, while success and error are ignored.
     */
    public void initHuaweiSignIn() {
        // Runs on the UI thread so the helper is created and connected there, whatever thread
        // calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (huaweiLoginHelper == null) {
                    huaweiLoginHelper = new HuaweiLoginHelper(AndroidLauncher.this);
                }
                huaweiLoginHelper.connect(new HuaweiLoginHelper.HuaweiSignInCallback() {
                    @Override
                    public void onSuccess(SignInHuaweiId signInHuaweiId) {

                    }

                    @Override
                    public void onRetry() {
                        huaweiLoginHelper.signIn();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });
    }

    /**
     * Hides the status and navigation bars and lays the content out beneath them; onResume calls
     * it, and so does the system UI listener set in onCreate.
     */
    public void hideSystemUi(Window window) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar

        // This snippet hides the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Set the IMMERSIVE flag.
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            // Before KitKat there is no immersive mode, so the bars are only dimmed.
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        // Setting these flags replaces any visibility flags already on the decor view.
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Full sign-in path: the helper connects, the account profile goes to the server's third-party
     * login, and the callback gets both the profile map and the raw response body only when the
     * server result equals Constant.REQUEST_SUCCEED.
     */
    public void loginWithHuawei(final LoginUtil.LoginResultCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading("启动华为HMS...");
                if (huaweiLoginHelper == null) {
                    huaweiLoginHelper = new HuaweiLoginHelper(AndroidLauncher.this);
                }
                huaweiLoginHelper.connect(new HuaweiLoginHelper.HuaweiSignInCallback() {
                    @Override
                    public void onSuccess(SignInHuaweiId signInHuaweiId) {
                        hideLoading();

                        // Profile fields for the caller; gender and status are concatenated with
                        // an empty string to become text.
                        HashMap<String, String> bundle = new HashMap<>();
                        bundle.put("openId", signInHuaweiId.getOpenId());
                        bundle.put("disPlayName", signInHuaweiId.getDisplayName());
                        bundle.put("photoUrl", signInHuaweiId.getPhotoUrl());
                        bundle.put("accessToken", signInHuaweiId.getAccessToken());
                        bundle.put("gender", signInHuaweiId.getGender()+"");
                        bundle.put("status", signInHuaweiId.getStatus()+"");

                        showLoading("登陆中...");
                        // Server request parameters, separate from the profile map; thirdPath is
                        // sent as the literal "3".
                        Map<String, String> params = new HashMap<>();
                        params.put("openId", signInHuaweiId.getOpenId());
                        params.put("alias", signInHuaweiId.getDisplayName());
                        params.put("avatar", signInHuaweiId.getPhotoUrl());
                        params.put("thirdPath", "3");
                        // Response handling may run off the UI thread, so every toast below is
                        // posted through runOnUiThread.
                        Network.doPost("https://www.garden.example:443/garden_market/userAction_thirdPathLogin.do", params, new Callback() {

                            @Override
                            public void onResponse(Call httpRequest, final Response response) throws IOException {
                                hideLoading();
                                if (response.isSuccessful()) {
                                    try {
                                        final String body = response.body().string();
                                        // A parse failure or a missing body throws here and ends
                                        // in the catch below, which shows the exception message.
                                        final BResponceBean bean = JSONObject.parseObject(body, BResponceBean.class);
                                        if (bean.getResult() == Constant.REQUEST_SUCCEED) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show("登录成功");
                                                }
                                            });
                                            if (callback != null) {
                                                // onLoginSuccess runs on the thread that delivers
                                                // the HTTP response, not on the UI thread.
                                                callback.onLoginSuccess(bundle, body);
                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show("登录失败：" + bean.getDescription());
                                                }
                                            });
                                        }
                                    } catch (final Exception e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.show("登录失败：" + e.getMessage());
                                            }
                                        });
                                    }
                                } else {
                                    // The body is never read on this path, so the response is
                                    // closed explicitly.
                                    response.close();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show("登录失败：" + response.message());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Call httpRequest, final IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        ToastUtils.show("登录失败：" + e.getMessage());
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onRetry() {
                        hideLoading();
                        // On retry the helper signs out; no new sign-in starts from here.
                        huaweiLoginHelper.signOut();
                    }

                    @Override
                    public void onError() {
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Exceptions from creating or showing the dialog are printed and swallowed, so a failed dialog
     * never breaks the login flow that calls this.
     */
    public void showLoading(CharSequence text) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            // Dismisses only a dialog that exists and is showing, so calling this before any
            // showLoading or twice in a row does nothing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in flows return their results through this activity, so they are forwarded once a
        // helper exists.
        if (huaweiLoginHelper!=null){
            huaweiLoginHelper.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing here.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Any exception thrown by the libGDX backend while handling the configuration change
            // is discarded.
            super.onConfigurationChanged(newConfig);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off libGDX's own logging for this application.
        setLogLevel(Application.LOG_NONE);
        if (savedInstanceState != null){
            // A saved state means the activity is being recreated, so cached assets from the
            // previous instance are cleared before the game starts again.
            Assets.get().clear();
        }
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The Runnable handed to MainGame installs the Android app manager and the keyboard
        // delegate that listenKeyboardVisibility depends on.
        initialize(new MainGame(new Runnable() {
            @Override
            public void run() {
                Platform.get().setAppManager(new AppManagerAndroid());
                KeyboardManager.set(new KeyboardDelegate());
            }
        }), config);

        PackageManager pkgManager = getPackageManager();

        // 写sd卡权限
        boolean sdCardWritePermission =
                pkgManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                        getPackageName()) == PackageManager.PERMISSION_GRANTED;
        /*读写手机状态权限*/
        boolean phoneStatePermission =
                pkgManager.checkPermission("android.permission.READ_PHONE_STATE",
                        getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // Counts how many of the two permissions the push service uses are already granted, from 0
        // to 2.
        int permissionCount = (sdCardWritePermission ? 1 : 0) + (phoneStatePermission ? 1 : 0);
        Logger.i("个推权限打开数量" + permissionCount + "/" + 2);
        // From Android M on, permissions are granted at runtime; if either is missing, both are
        // requested together with fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCount < 2) {
            // 结果在 onRequestPermissionsResult(1) 里注册个推、开始定位
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        // Push is initialized here only when phone state is granted and, on M and later, storage
        // is granted as well; otherwise it waits for onRequestPermissionsResult.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission) &&
                phoneStatePermission) {
            // 注册个推通道
            PushManager.getInstance().initialize(this.getApplicationContext(), GTPushService.class);
        }
        // The intent service is registered on every launch, whatever the permission state.
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), MTGTIntentService.class);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Whenever the bars reappear, the hiding flags are applied again so the game stays
                // full screen.
                hideSystemUi(getWindow());
            }
        });

        listenKeyboardVisibility();
    }

    @Override
    protected void onDestroy() {
        // Not finishing means the system is destroying the activity while it will continue, so the
        // graphics caches are cleared and AndroidGraphics' private destroy is called through
        // reflection.
        if (!isFinishing()) {
            try {
                graphics.clearManagedCaches();
                Method method=AndroidGraphics.class.getDeclaredMethod("destroy");
                method.setAccessible(true);
                method.invoke(graphics);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try{
            if (huaweiLoginHelper!=null){
                huaweiLoginHelper.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // 清空 NativeFont 的静态 listener
        try {
            // The listener is a static field, so passing null as the target sets it to null for
            // the whole class.
            Field field = NativeFont.class.getDeclaredField("listener");
            field.setAccessible(true);
            field.set(null,null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dismisses any open dialog before the activity's window goes away.
        hideLoading();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the request made in onCreate.
        if (1 == requestCode) {
            if (permissions.length > 0) {
                int permissionCount = 0;
                List<String> list = Arrays.asList(permissions);
                // Each permission is looked up by name, because the result arrays may not keep the
                // order in which permissions were requested.
                if (-1 != list.indexOf("android.permission.WRITE_EXTERNAL_STORAGE") &&
                        grantResults[list.indexOf("android.permission.WRITE_EXTERNAL_STORAGE")] == PackageManager.PERMISSION_GRANTED) {
                    permissionCount++;
                }
                if (-1 != list.indexOf("android.permission.READ_PHONE_STATE") &&
                        grantResults[list.indexOf("android.permission.READ_PHONE_STATE")] == PackageManager.PERMISSION_GRANTED) {
                    permissionCount++;
                }
                Logger.i("个推权限打开数量" + permissionCount + "/" + 2);
            }
            // Location starts only if fine location is now granted.
            if (PackageManager.PERMISSION_GRANTED ==
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                LocationUtils.start(getApplicationContext());
            }
            // 注册个推通道
            PushManager.getInstance().initialize(this.getApplicationContext(), GTPushService.class);
        }
    }

    @Override
    protected void onResume() {
        // The system bars are hidden again each time the activity comes back to the foreground.
        hideSystemUi(getWindow());
        super.onResume();
    }
}
