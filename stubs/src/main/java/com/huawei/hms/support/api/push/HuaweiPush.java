/*
 * Stand-in for com.huawei.hms.support.api.push.HuaweiPush of Huawei HMS 2.x (served only by Huawei's own
 * repository): the push service. Without Huawei's push server, getToken gives the device's push token (made once,
 * kept in shared preferences) over a connected client; with no connection the token is null.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {
    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static class HuaweiPushApi {
        public PendingResult<String> getToken(HuaweiApiClient client) {
            if (!client.isConnected()) return new PendingResult<String>(null);
            SharedPreferences prefs = client.getContext().getSharedPreferences("hms_push", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            return new PendingResult<String>(token);
        }
    }
}
