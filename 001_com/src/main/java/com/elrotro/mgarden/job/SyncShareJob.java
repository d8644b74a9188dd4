/*
 * Reports a completed share for one order to the server as a background job. The constructor fixes
 * the user id and order id. When the queue runs the job with a network available, onRun checks
 * that the stored login still belongs to that user. It then builds a form with device, client and
 * token fields plus the order id and posts it synchronously through Network.doPostSync. The reply
 * is parsed into BResponceBean and logged, and the response is closed.
 */
package com.elrotro.mgarden.job;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.constant.Constant;
import com.elrotro.mgarden.network.Network;
import com.elrotro.mgarden.utils.PreferencesUtils;
import com.elrotro.mgarden.utils.platform.Platform;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class SyncShareJob extends Job {
    private String uid, orderId;

    public SyncShareJob(String uid, String orderId) {
        // The single id joins uid and orderId, for example "SyncShareJob#u1#o9", so a second
        // report for the same user and order collapses into one that is still queued. persist()
        // keeps the job across restarts, and requireNetwork() holds it until a connection exists.
        super(new Params(5).persist().requireNetwork().addTags("SyncShareJob").setSingleId("SyncShareJob#" + uid + "#" + orderId));
        this.uid = uid;
        this.orderId = orderId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String token, uid;
        uid = PreferencesUtils.getString(getApplicationContext(), "SP_UID_KEY", "");
        // If nobody is logged in, or a different user is, the job returns without posting and
        // counts as finished.
        if (TextUtils.isEmpty(uid) || !TextUtils.equals(uid, this.uid)) {
            System.out.println("uid 为空");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("app_pkg_name", "com.elrotro.appstore.en");
            params.put("app_channel", Platform.get().getAppManager().getChannel());
            params.put("deviceImei", Platform.get().getAppManager().getDeviceId());
            params.put("Location", Platform.get().getAppManager().getAddr());
            params.put("location", Platform.get().getAppManager().getAddr());
            params.put("client_version", "30");
            params.put("accountType", "50");
            params.put("deviceVersion", Build.PRODUCT + "");
            params.put("deviceType", "Android");
            params.put("client_type", "2");
            //token
            token = PreferencesUtils.getString(getApplicationContext(), "SP_TOKEN_KEY", "");
            params.put("token", token);
            params.put("orderId", orderId);
            // doPostSync adds the shared fields again, overwriting these keys with the same values
            // and adding diviceId. An IOException from it leaves onRun and goes to the queue's
            // retry handling.
            Response response = Network.doPostSync("https://server.example:443/activity/activityAction_shareActivitySuccess.do", params);
            if (response.isSuccessful()) {
                String content = response.body().string();
                BResponceBean responceBean = JSON.parseObject(content, BResponceBean.class);
                System.out.println(content);
                Logger.i(content);
                if (Constant.REQUEST_SUCCEED == responceBean.getResult()) {

                }
            }
            response.close();
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
