/*
 * Drives the real launcher activity under Robolectric against a local GardenServer, which starts
 * once per class and is shared by all tests. Each test builds a fresh AndroidLauncher inside a
 * Screen and renders one 100 ms frame before it acts. Replies arrive asynchronously on callbacks
 * that append to the shared calls buffer. waitFor and the stage polls then sleep and render frames
 * until the expected state appears. After each test, log syncing is stopped and job state is reset
 * so that no background work carries into the next test.
 */
package com.elrotro.mgarden.utils.netutils;


import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.math.Vector2;
import com.elrotro.mgarden.AndroidLauncher;
import com.elrotro.mgarden.data.ActivityResponse;
import com.elrotro.mgarden.job.JobTestBase;
import com.elrotro.mgarden.popup.CouponPopup;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.prefs.GamePrefs;
import com.elrotro.mgarden.getui.MTGTIntentService;
import com.elrotro.mgarden.utils.DeviceUuidFactory;
import com.elrotro.mgarden.utils.PreferencesUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.alibaba.fastjson.JSON;
import com.elrotro.mgarden.access.MainGame;
import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.job.SyncJobsTest;
import com.elrotro.mgarden.network.Network;
import com.elrotro.mgarden.network.TextResponceCallback;
import com.elrotro.mgarden.stages.other.ConfirmGroup;
import com.elrotro.mgarden.utils.bridge.LoginUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

import cn.mirato.algorithm.synclog.LogSyncManager;
import stubs.device.Screen;
import stubs.server.GardenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls to the server stand-in: activation at start, NetAction's answer codes (1 success, 0 fail, -2 error, -1 back to login with a notice), the Huawei login, a coupon. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private static GardenServer server;
    private AndroidLauncher launcher;
    private Screen screen;
    /**
     * Each callback appends a short token, and tests compare the whole string, so one assert
     * checks both the order and the number of callbacks.
     */
    private final StringBuilder calls = new StringBuilder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = JobTestBase.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void start() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        screen = new Screen(launcher);
        screen.frame(100);
    }

    @After
    public void stopSync() throws Exception {
        LogSyncManager.getInstance().stop();
        JobTestBase.resetJobs();
    }

    /**
     * Runs up to 100 rounds, each a 20 ms sleep plus a 20 ms frame. It stops once calls holds at
     * least length characters, counting characters rather than callbacks. It never fails by
     * itself, so on a timeout the failure shows up in the assertion that follows.
     */
    private void waitFor(int length) throws InterruptedException {
        for (int i = 0; i < 100 && calls.length() < length; i++) {
            Thread.sleep(20);
            screen.frame(20);
        }
    }

    @Test
    public void successAndFail() throws Exception {
        UserAction.identify("13800000001", new NetAction.Callback<NetResult>() {
            @Override
            public void success(NetResult result) {
                calls.append("1");
            }

            @Override
            public void fail(NetResult result) {
                calls.append("0");
            }
        });
        // Waiting here before the login request keeps the two replies in order; without the wait
        // the responses could race and swap their tokens.
        waitFor(1);
        UserAction.login("13800000009", "nopass", new NetAction.Callback<UserResult.LoginResult>() {
            @Override
            public void success(UserResult.LoginResult result) {
                calls.append("1");
            }

            @Override
            public void fail(NetResult result) {
                calls.append("0").append(result.getDescription());
            }
        });
        // Two characters are already reached by the failing login's "0" plus its description,
        // which is appended in the same call, giving "1", then "0", then the server's text.
        waitFor(2);
        assertEquals("10该手机号未注册", calls.toString());
    }

    @Test
    public void staleTokenGoesBackToLogin() throws Exception {
        // Stores a user whose token is stale. The call below must then reach neither success nor
        // fail; instead it must return to the login stage with a notice and clear the stored
        // token.
        UserInfo user = new UserInfo();
        user.setUid("1");
        user.setToken("stale");
        UserInfo.init(user);
        ClassAction.getClassDirList("1", "stale", new NetAction.Callback<ClassResult.ClassTypeResult>() {
            @Override
            public void success(ClassResult.ClassTypeResult result) {
                calls.append("1");
            }

            @Override
            public void fail(NetResult result) {
                calls.append("0");
            }
        });
        untilLoginWithNotice();
        assertNull(UserInfo.get().getToken());
        assertEquals("", calls.toString());
    }

    private void untilLoginWithNotice() throws InterruptedException {
        // Polls up to 400 rounds of a 20 ms sleep plus a 20 ms frame for the login stage to become
        // current.
        for (int i = 0; i < 400 && MainGame.get().currentStage() != MainGame.get().loginStage; i++) {
            Thread.sleep(20);
            screen.frame(20);
        }
        assertSame(MainGame.get().loginStage, MainGame.get().currentStage());
        boolean notice = false;
        // Only the login stage's top-level actors are searched for a ConfirmGroup; notices nested
        // inside groups would not be found.
        for (Actor a : MainGame.get().loginStage.getActors()) {
            notice |= a instanceof ConfirmGroup;
        }
        assertTrue("logged in elsewhere notice", notice);
    }

    @Test
    public void staleTokenOnTheOkHttpPathAlsoGoesBackToLogin() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "1");
        params.put("token", "stale");
        // Sends the same stale token through Network.doPost instead of NetAction. Here the typed
        // callback still receives the bean, with result -1, and the app must also go back to
        // login.
        Network.doPost("http://www.server.example/myt_class/clazzAction_getClassDirList.do", params,
                new TextResponceCallback<BResponceBean>(BResponceBean.class) {
                    @Override
                    public void onResponse(BResponceBean bean) {
                        calls.append(bean.getResult());
                    }
                });
        untilLoginWithNotice();
        assertEquals("-1", calls.toString());
    }

    @Test
    public void serverErrorAndUnreadableAnswerReachFail() throws Exception {
        // A valid uid and token come from the third-party login endpoint. With them, setting the
        // birthday to "x" is expected to reach fail with result -2, recorded as "-2;".
        JSONObject info = SyncJobsTest.post("myt_user/userAction_thirdPathLogin.do", "thirdPath", "test", "openId", "e").getJSONObject("info");
        UserAction.updateSingleInfo(info.getString("uid"), info.getString("token"), "user.birthday", "x",
                new NetAction.Callback<UserResult.UpdateInfoResult>() {
                    @Override
                    public void success(UserResult.UpdateInfoResult result) {
                        calls.append("1");
                    }

                    @Override
                    public void fail(NetResult result) {
                        calls.append(result.getResult()).append(";");
                    }
                });
        waitFor(1);
        // The server has no such action, so its answer cannot be parsed, and fail must still be
        // called with the parse-error description asserted below.
        NetAction.doPost("myt_market/noSuchAction.do", new HashMap<String, String>(), new NetAction.Callback<NetResult>() {
            @Override
            public void success(NetResult result) {
                calls.append("1");
            }

            @Override
            public void fail(NetResult result) {
                calls.append(result.getDescription());
            }
        });
        // "-2;" already takes up three characters, so waiting for five means waiting until the
        // second callback has appended its description.
        waitFor(5);
        assertEquals("-2;数据解析错误", calls.toString());
    }

    @Test
    public void huaweiLoginSignsInThroughTheServer() throws Exception {
        launcher.loginWithHuawei(new LoginUtil.LoginResultCallback() {
            @Override
            public void onLoginSuccess(HashMap<String, String> bundle, String body) {
                // The third-party login must put an openId in the bundle and return a body whose
                // result field is 1, which gives "true1".
                calls.append(bundle.get("openId") != null).append(JSON.parseObject(body).getIntValue("result"));
            }
        });
        waitFor(1);
        assertEquals("true1", calls.toString());
    }

    @Test
    public void startActivatesTheDeviceRegistersPushAndHidesTheBars() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Activation records an "activate" preference in the background, so the loop idles the
        // main looper up to 100 times until that flag appears.
        for (int i = 0; i < 100 && !PreferencesUtils.getBoolean(app, "activate", false); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(PreferencesUtils.getBoolean(app, "activate", false));
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(DeviceUuidFactory.uuid);
        // Startup must have registered a receiver for input method changes.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED)));
        // The permissions the launcher asked for are granted: Getui starts and hands the app its client id.
        launcher.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        // Started services are taken in order, skipping the others, until the push intent service
        // is found; if none is left, the null intent makes the test fail.
        Intent cid = shadowOf(app).getNextStartedService();
        while (!cid.getComponent().getClassName().equals(MTGTIntentService.class.getName())) {
            cid = shadowOf(app).getNextStartedService();
        }
        // Starting the service with that intent must store its clientid extra under
        // SP_GETUI_CID_KEY.
        Robolectric.buildService(MTGTIntentService.class, cid).create().startCommand(0, 1);
        assertEquals(cid.getStringExtra("clientid"), PreferencesUtils.getString(app, "SP_GETUI_CID_KEY"));
        // The immersive sticky flag must be set on the decor view, which hides the system bars.
        assertTrue((launcher.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }

    @Test
    public void aCouponIsClaimedOnceThenItsPageOpens() throws Exception {
        // Renders frames without sleeping, up to 300 frames of 50 ms, until the login stage is
        // current.
        for (int i = 0; i < 300 && MainGame.get().currentStage() != MainGame.get().loginStage; i++) {
            screen.frame(50);
        }
        launcher.loginWithHuawei(new LoginUtil.LoginResultCallback() {
            @Override
            public void onLoginSuccess(HashMap<String, String> bundle, String body) {
                calls.append(body);
            }
        });
        waitFor(1);
        // calls now holds only the login body, so its info object becomes the current user; the
        // coupon's preference key below depends on this uid.
        UserInfo user = JSON.parseObject(calls.toString()).getObject("info", UserInfo.class);
        UserInfo.init(user);
        ActivityResponse.CouponBean coupon = new ActivityResponse.CouponBean();
        coupon.setUid(user.getUid());
        coupon.setId(9);
        coupon.setCoupon_id(2);
        // Points the coupon at a bundled image file, resolved against the test's working
        // directory.
        coupon.setLocalImgPath(new File("android/assets/main/imgs/ic_receive_success.png").getAbsolutePath());
        CouponPopup popup = new CouponPopup(coupon);
        BaseStage stage = MainGame.get().loginStage;
        stage.addActor(popup);
        screen.frame(20);
        // Both taps land at the stage centre, converted to screen coordinates, where the test
        // expects the popup's claim control. Tapping twice checks that the claim happens only once
        // before the popup leaves the stage.
        Vector2 centre = stage.stageToScreenCoordinates(new Vector2(stage.getWidth() / 2, stage.getHeight() / 2));
        for (int i = 0; i < 2; i++) {
            stage.touchDown((int) centre.x, (int) centre.y, 0, 0);
            stage.touchUp((int) centre.x, (int) centre.y, 0, 0);
        }
        for (int i = 0; i < 100 && popup.getStage() != null; i++) {
            Thread.sleep(20);
            screen.frame(20);
        }
        assertNull(popup.getStage());
        // The claim is saved in game preferences under the key uid + "_" + id, for example
        // "<uid>_9", as JSON whose isGet field is 1.
        assertEquals(1, JSON.parseObject(GamePrefs.getPreferences().getString(user.getUid() + "_" + 9)).getIntValue("isGet"));
        // A further tap at the same spot, now with the popup gone, must start an activity whose
        // url extra contains favorable.html; the loop polls up to 50 times.
        stage.touchDown((int) centre.x, (int) centre.y, 0, 0);
        stage.touchUp((int) centre.x, (int) centre.y, 0, 0);
        Intent page = null;
        for (int i = 0; i < 50 && page == null; i++) {
            Thread.sleep(20);
            screen.frame(20);
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("favorable.html"));
    }
}
