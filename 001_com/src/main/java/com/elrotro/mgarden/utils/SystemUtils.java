/*
 * getWX_APP_ID returns Constant.WX_APP_ID; the result does not depend on the context passed.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;

import com.elrotro.mgarden.constant.Constant;

public class SystemUtils {

    /**
     * 微信开放平台的应用 id
     */
    public static String getWX_APP_ID(Context context) {
        return Constant.WX_APP_ID;
    }
}
