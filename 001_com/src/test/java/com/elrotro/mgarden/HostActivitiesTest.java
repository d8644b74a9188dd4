/*
 * Exercises the Android activities and dialogs the game opens, each time from a freshly launched
 * AndroidLauncher. Started activities are read back from Robolectric's record and built with their
 * intents. The pay test registers itself on EventBus to observe FinishPayWindowEvent. The After
 * step clears WXAPIFactory's paid flag so each test starts unpaid.
 */
package com.elrotro.mgarden;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.elrotro.appstore.en.R;
import com.elrotro.appstore.en.wxapi.WXPayEntryActivity;
import com.elrotro.mgarden.bus.FinishPayWindowEvent;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.ui.MessageCenterActivity;
import com.elrotro.mgarden.utils.GameActivity;
import com.elrotro.mgarden.utils.VideoPlayerAndroid;
import com.elrotro.mgarden.utils.platform.Platform;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.mirato.utils.BaseGame;
import cn.mirato.utils.Resource;
import stubs.device.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Android screens the game opens: a lesson, web pages, the WeChat pay result, the Huawei login's dialog and toast. */
@RunWith(RobolectricTestRunner.class)
public class HostActivitiesTest {
    private boolean payWindowFinished;
    private AndroidLauncher launcher;

    @Before
    public void start() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        new Screen(launcher).frame(100);
        // Drops activities started during launch, so nextStarted() returns only what the test
        // itself started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void unpay() {
        WXAPIFactory.setPaidForTest(false);
    }

    private Intent nextStarted() {
        // Runs the tasks posted to the main thread first, since some launches are posted there,
        // for example through runOnUiThread.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startClassRunsTheLessonWithTheHostsVideoPlayer() throws Exception {
        String classes = Platform.get().getAppManager().getAbsPath() + "classes/";
        // Empty common and lesson dex files are created under classes/ before startClass runs.
        for (String dex : new String[]{"common/common.dex", "l00en001/l00en001.dex"}) {
            new File(classes + dex).getParentFile().mkdirs();
            new FileOutputStream(classes + dex).close();
        }
        Platform.get().getAppManager().startClass("l00en001");
        // The recorded intent is used to build the lesson activity, which is then checked for its
        // listener class, resource root and video player.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, nextStarted()).setup().get();
        assertEquals("com.elrotro.l00en001.MainGame", game.getApplicationListener().getClass().getName());
        assertEquals(classes + "l00en001/", Resource.root);
        assertTrue(BaseGame.EVENT.createVideoPlayer() instanceof VideoPlayerAndroid);
    }

    @Test
    public void courseCenterOpensItsPage() {
        // Each page is opened through AppManager, built from its recorded intent, and checked for
        // the start of the URL its WebView loaded.
        Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "2");
        CourseCenterActivity page = Robolectric.buildActivity(CourseCenterActivity.class, nextStarted()).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.garden.example/market/CourseCenter/CourseCenter.html?uid="));
        Platform.get().getAppManager().gotoMessageCenter(Gdx.app);
        page = Robolectric.buildActivity(MessageCenterActivity.class, nextStarted()).setup().get();
        url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.garden.example/market/CourseCenter/MessageCenter.html?uid="));
    }

    @Test
    public void huaweiLoginWithoutTheServerShowsItsFailure() throws Exception {
        // With no server reachable, the loading dialog shows first and a failure toast is expected
        // afterwards.
        launcher.loginWithHuawei(null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("登陆中...", ((TextView) loading.findViewById(R.id.loading_text)).getText().toString());
        String toast = "";
        // Polls up to 200 times at 20 ms, about 4 s, for a toast whose text starts with the
        // failure prefix.
        for (int i = 0; i < 200 && !toast.startsWith("登录失败："); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getLatestToast() != null) {
                toast = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString();
            }
        }
        assertTrue(toast, toast.startsWith("登录失败："));
        // The loading dialog must be closed once the failure has been reported.
        assertFalse(loading.isShowing());
    }

    @Subscribe
    public void onEvent(FinishPayWindowEvent event) {
        payWindowFinished = true;
    }

    private WXPayEntryActivity payAnswer() {
        // The intent carries a command type and a prepay id as extras for WXPayEntryActivity to
        // read.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_payresp_prepayid", "p1");
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
    }

    private String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.pay_result_message)).getText().toString();
    }

    @Test
    public void paymentIsUnpaidUnlessWeChatSaysPaid() {
        // Registering this object lets onEvent record whether FinishPayWindowEvent was posted; the
        // finally block unregisters it from the default bus.
        EventBus.getDefault().register(this);
        try {
            WXPayEntryActivity unpaid = payAnswer();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("支付已取消", dialogText(dialog));
            dialog.findViewById(R.id.pay_result_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Confirming the cancelled result finishes the activity without posting the event.
            assertTrue(unpaid.isFinishing());
            assertFalse(payWindowFinished);

            // Once the flag reports a payment, the same answer yields the success text, and
            // confirming it posts the event.
            WXAPIFactory.setPaidForTest(true);
            payAnswer();
            dialog = ShadowDialog.getLatestDialog();
            assertEquals("支付成功", dialogText(dialog));
            dialog.findViewById(R.id.pay_result_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(payWindowFinished);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
