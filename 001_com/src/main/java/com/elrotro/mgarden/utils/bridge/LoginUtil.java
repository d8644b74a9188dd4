/*
 * Holds only the nested LoginResultCallback interface, which receives account fields as string
 * pairs plus the raw server reply.
 */
package com.elrotro.mgarden.utils.bridge;

import java.util.HashMap;

/**
 * 第三方登录的结果回调
 */
public class LoginUtil {

    public interface LoginResultCallback {
        /**
         * @param bundle 第三方帐号信息（openId、disPlayName、photoUrl、accessToken、gender、status）
         * @param body   服务器登录应答原文
         */
        void onLoginSuccess(HashMap<String, String> bundle, String body);
    }
}
