/*
 * Builds the form parameters for the account requests (register, verification code, login, profile
 * updates and password recovery) and sends each one through NetAction.doPost under the userAction_
 * prefix. The caller's Callback type argument decides which UserResult subclass the reply is
 * parsed into. No state is kept between calls.
 */
package com.elrotro.mgarden.utils.netutils;

import com.elrotro.mgarden.utils.netutils.NetAction.Callback;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.Map;

public class UserAction {
    private static final String prefix = "myt_market/" + "userAction_";

    /**
     * register and login also send the platform's location and device id, taken from the app
     * manager at call time.
     */
    public final static void register(String telphone, String password, String identifyCode, Callback<UserResult.RegisterResult> cb) {
        Map<String, String> data = new HashMap<>();
        data.put("user.phone", telphone);
        data.put("user.password", password);
        data.put("user.verificationCode", identifyCode);
        data.put("location",Platform.get().getAppManager().getAddr());
        data.put("deviceImei",Platform.get().getAppManager().getDeviceId());
        NetAction.doPost(prefix + "register.do", data, cb);
    }

    /**
     * Uses its own path outside prefix, and the reply is parsed as a plain NetResult.
     */
    public final static void identify(String telephone, NetAction.Callback<NetResult> callback) {
        Map<String, String> data = new HashMap<>();
        data.put("phone", telephone);
        NetAction.doPost("myt_market/verificationAction_getVerificationCode.do", data, callback);
    }

    public final static void login(String telephone, String password, Callback<UserResult.LoginResult> cb) {
        Map<String, String> data = new HashMap<>();
        data.put("user.phone", telephone);
        data.put("user.password", password);
        data.put("location",Platform.get().getAppManager().getAddr());
        data.put("deviceImei",Platform.get().getAppManager().getDeviceId());
        NetAction.doPost(prefix + "login.do", data, cb);
    }

    /**
     * birthday and sex are sent as decimal strings, so sex 1 becomes "1". updateSingleInfo posts
     * to the same updateUser.do endpoint.
     */
    public final static void updateInfo(String uid, String token, String alias, long birthday, int sex, NetAction.Callback<UserResult.UpdateInfoResult> cb) {
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("token", token);
        data.put("user.alias", alias);
        data.put("user.birthday", birthday + "");
        data.put("user.sex", sex + "");
        NetAction.doPost(prefix + "updateUser.do", data, cb);
    }

    /**
     * key is used unchanged as the form key, for example "user.alias". A key of uid or token
     * replaces those values, and any of doPost's four shared keys is overwritten by doPost.
     */
    public final static void updateSingleInfo(String uid, String token, String key, String value, NetAction.Callback<UserResult.UpdateInfoResult> cb) {
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("token", token);
        data.put(key, value);
        NetAction.doPost(prefix + "updateUser.do", data, cb);
    }

    /**
     * Sends the phone, new password and code without uid or token, and the reply carries only the
     * base NetResult fields.
     */
    public final static void findback(String telephone, String newPwd, String identify, Callback<NetResult> cb) {
        Map<String, String> data = new HashMap<>();
        data.put("user.phone", telephone);
        data.put("user.password", newPwd);
        data.put("user.verificationCode", identify);
        NetAction.doPost(prefix + "getBackPwd.do", data, cb);
    }

    /**
     * Unlike findback, sends uid and token along with the code and phone, and its reply type
     * carries a uid and token.
     */
    public final static void resetPwd(String uid, String token, String identifyCode, String newPwd, String telephone, Callback<UserResult.ResetPwdResult> cb) {
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("token", token);
        data.put("user.verificationCode", identifyCode);
        data.put("user.password", newPwd);
        data.put("user.phone", telephone);
        NetAction.doPost(prefix + "resetPwd.do", data, cb);
    }
}
