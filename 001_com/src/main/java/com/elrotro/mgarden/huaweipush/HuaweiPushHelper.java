/*
 * Builds an HMS client and connects it; once connected, it requests the push token asynchronously
 * and saves a non-null token under SP_HW_PUSH_TOKEN_KEY. The client sits in a static field so the
 * connection callback can reach it, and each init call replaces it.
 */
package com.elrotro.mgarden.huaweipush;

import android.content.Context;

import com.elrotro.mgarden.utils.PreferencesUtils;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;

/**
 * 华为推送：连接 HMS 后取推送 token 并记下
 */
public class HuaweiPushHelper {
    private static HuaweiApiClient client;

    public static void init(final Context context) {
        client = new HuaweiApiClient.Builder(context)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        // Reads the static client, which build() assigned before connect() started
                        // the connection.
                        HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback(new ResultCallback<String>() {
                            @Override
                            public void onResult(String token) {
                                // A null token is skipped, so any earlier saved token stays.
                                if (token != null) {
                                    PreferencesUtils.putString(context, "SP_HW_PUSH_TOKEN_KEY", token);
                                }
                            }
                        });
                    }

                    // A suspended connection is ignored; nothing here reconnects or asks again.
                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .build();
        client.connect(null);
    }
}
