/*
 * Wraps an HMS HuaweiApiClient for account sign-in. connect stores the callback and either signs
 * in at once or starts a connection whose onConnected signs in. A sign-in result goes to onSuccess
 * or onRetry, while a missing or suspended connection goes to onError. The owning Activity must
 * forward onActivityResult and call release when done; release clears the callback so late results
 * are ignored.
 */
package com.elrotro.mgarden.service;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInResult;

/**
 * 华为帐号登录：连接 HMS，连上后登录，把帐号交给回调
 */
public class HuaweiLoginHelper implements HuaweiApiClient.ConnectionCallbacks {
    public static final int REQUEST_SIGN_IN = 1002;

    public interface HuaweiSignInCallback {
        void onSuccess(SignInHuaweiId signInHuaweiId);

        /** 登录没有成功，可以重试 */
        void onRetry();

        /** 与 HMS 的连接不可用 */
        void onError();
    }

    private final Activity activity;
    private final HuaweiApiClient client;
    /**
     * Only the latest callback is kept: each connect call replaces it and release sets it to null.
     */
    private HuaweiSignInCallback callback;

    public HuaweiLoginHelper(Activity activity) {
        this.activity = activity;
        client = new HuaweiApiClient.Builder(activity).addConnectionCallbacks(this).build();
    }

    public void connect(HuaweiSignInCallback callback) {
        this.callback = callback;
        if (client.isConnected()) {
            signIn();
        } else {
            client.connect(activity);
        }
    }

    @Override
    public void onConnected() {
        signIn();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (callback != null) callback.onError();
    }

    public void signIn() {
        // signIn is also reached from onActivityResult, so the connection is checked here rather
        // than assumed.
        if (!client.isConnected()) {
            if (callback != null) callback.onError();
            return;
        }
        HuaweiId.HuaweiIdApi.signIn(activity, client).setResultCallback(new ResultCallback<SignInResult>() {
            @Override
            public void onResult(SignInResult result) {
                // A result can arrive after release, when the callback is already null.
                if (callback == null) return;
                if (result.isSuccess()) {
                    callback.onSuccess(result.getSignInHuaweiId());
                } else {
                    callback.onRetry();
                }
            }
        });
    }

    public void signOut() {
        if (client.isConnected()) {
            HuaweiId.HuaweiIdApi.signOut(client);
        }
    }

    /**
     * HMS 的授权界面返回后再登录一次
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SIGN_IN) {
            // Any other result code for REQUEST_SIGN_IN, such as a cancelled screen, is reported
            // as onError, not onRetry.
            if (resultCode == Activity.RESULT_OK) {
                signIn();
            } else if (callback != null) {
                callback.onError();
            }
        }
    }

    public void release() {
        callback = null;
        client.disconnect();
    }
}
