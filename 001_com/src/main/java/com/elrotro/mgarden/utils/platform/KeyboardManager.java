/*
 * Provides the platform services the popups call: opening web pages in the app or in a browser,
 * forwarding a received coupon to AppManager, and reporting analytics events. It is a lazily
 * created singleton, and getPlatform() returns that same object. Methods that take an Application
 * act only when it is an Android Activity or Context and do nothing for other implementations.
 */
package com.elrotro.mgarden.utils.platform;

import android.app.Activity;
import android.content.Context;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * The platform services the popups call (getInstance().getPlatform()), beside
 * Platform.get().getAppManager(): web pages, the discount page after a coupon, and event tracking.
 */
public class KeyboardManager {
    private static KeyboardManager instance;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static KeyboardManager getInstance() {
        if (instance == null) {
            instance = new KeyboardManager();
        }
        return instance;
    }

    public KeyboardManager getPlatform() {
        return this;
    }

    /**
     * A received coupon is spent on the discount page.
     */
    public void onCouponReceived(Application app) {
        // Requires Platform to already hold an AppManager.
        Platform.get().getAppManager().gotoActivityCenter(app);
    }

    public void openUrlInApp(final Application app, final String url) {
        if (app instanceof Activity) {
            ((Activity) app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CourseCenterActivity.launcher((Activity) app, url, CourseCenterActivity.class);
                }
            });
        }
    }

    public void openUrlExternally(String url) {
        Gdx.net.openURI(url);
    }

    public void trackEvent(Application app, String eventId, Map<String, String> data) {
        if (app instanceof Context) {
            // Event id and data go to the analytics agent unchanged; without a Context nothing is
            // sent.
            MobclickAgent.onEvent((Context) app, eventId, data);
        }
    }
}
