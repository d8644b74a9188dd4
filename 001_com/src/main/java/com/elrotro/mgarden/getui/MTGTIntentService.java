/*
 * Saves each client id Getui delivers under SP_GETUI_CID_KEY, overwriting the previous one.
 */
package com.elrotro.mgarden.getui;

import android.content.Context;

import com.elrotro.mgarden.utils.PreferencesUtils;
import com.igexin.sdk.GTIntentService;

/**
 * 接收个推事件：记下本机的个推 client id
 */
public class MTGTIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        PreferencesUtils.putString(context, "SP_GETUI_CID_KEY", clientid);
    }
}
