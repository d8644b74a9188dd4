/*
 * Stand-in for com.huawei.hms.support.api.hwid.HuaweiId of Huawei HMS 2.x (served only by Huawei's own
 * repository): the HUAWEI ID sign-in service. The stand-in signs in without a screen, as the device's own account:
 * its open id is made once per device and kept in shared preferences, each sign-in issues a new access token,
 * and signOut forgets the token. Signing in needs a connected client.
 */
package com.huawei.hms.support.api.hwid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiId {
    public static final HuaweiIdApi HuaweiIdApi = new HuaweiIdApi();

    public static class HuaweiIdApi {
        public PendingResult<SignInResult> signIn(Activity activity, HuaweiApiClient client) {
            if (!client.isConnected()) return new PendingResult<SignInResult>(new SignInResult(null));
            SharedPreferences prefs = prefs(client);
            String openId = prefs.getString("openId", null);
            if (openId == null) {
                openId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("openId", openId).apply();
            }
            String accessToken = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("accessToken", accessToken).apply();
            SignInHuaweiId account = new SignInHuaweiId(openId, "HUAWEI" + openId.substring(0, 6), "", accessToken, -1, 0);
            return new PendingResult<SignInResult>(new SignInResult(account));
        }

        public PendingResult<Boolean> signOut(HuaweiApiClient client) {
            boolean signedIn = prefs(client).getString("accessToken", null) != null;
            prefs(client).edit().remove("accessToken").apply();
            return new PendingResult<Boolean>(signedIn);
        }

        private static SharedPreferences prefs(HuaweiApiClient client) {
            return client.getContext().getSharedPreferences("hms_hwid", Context.MODE_PRIVATE);
        }
    }
}
