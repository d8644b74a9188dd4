/*
 * Stand-in for com.igexin.sdk.GTIntentService of the Getui push SDK (served only by Getui's own repository): the
 * service the app extends to receive push events. The stand-in PushManager has no push server, so the one event
 * it delivers is the device's client id.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GTIntentService extends Service {
    static final String EXTRA_CLIENT_ID = "clientid";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public abstract void onReceiveClientId(Context context, String clientid);
}
