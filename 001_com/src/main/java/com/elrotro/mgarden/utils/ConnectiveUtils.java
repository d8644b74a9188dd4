/*
 * Reports whether the device's active network is a mobile data connection.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

public class ConnectiveUtils {
    /**
     * Returns true only when an active network exists, is available, and has one of the five
     * mobile types (plain, DUN, high-priority, MMS or SUPL). No connectivity service, no active
     * network, Wi-Fi or any other type gives false.
     */
    public static boolean isMobileConnectivity(@NonNull Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo mActiveNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // Uses isAvailable, not isConnected, so an available mobile network counts even before
            // it is fully connected.
            if (mActiveNetworkInfo != null && mActiveNetworkInfo.isAvailable()) {
                int mActiveNetworkType = mActiveNetworkInfo.getType();
                if (mActiveNetworkType == ConnectivityManager.TYPE_MOBILE ||
                        mActiveNetworkType == ConnectivityManager.TYPE_MOBILE_DUN ||
                        mActiveNetworkType == ConnectivityManager.TYPE_MOBILE_HIPRI ||
                        mActiveNetworkType == ConnectivityManager.TYPE_MOBILE_MMS ||
                        mActiveNetworkType == ConnectivityManager.TYPE_MOBILE_SUPL) {
                    return true;
                }
            }

        }
        return false;
    }
}
