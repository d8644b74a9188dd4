/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the old WeChat SDK (libammsdk, not on Maven Central).
 * There is no WeChat to pay in, so the stand-in is billing that answers unpaid: an intent carrying a payment answer
 * (extras "_wxapi_command_type" = 5 and "_wxapi_payresp_prepayid", as WeChat sends them) gives a PayResp with
 * errCode -2 (cancelled). Only a test's own call of setPaidForTest(true) makes it answer 0 (paid).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static boolean paidForTest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != PayResp.TYPE) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
                resp.errCode = paidForTest ? 0 : -2;
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** For tests only: makes payments answer paid (true) or unpaid (false, the default). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
