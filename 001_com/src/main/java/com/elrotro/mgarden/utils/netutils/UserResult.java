/*
 * Holds the JSON reply shapes for the account requests in UserAction. Each nested subclass is
 * chosen by a Callback's type argument, and fastjson fills it through these setters. Each one
 * inherits the result code that doPost dispatches on.
 */
package com.elrotro.mgarden.utils.netutils;

import java.util.List;
import java.util.Map;

public class UserResult extends NetResult {

    /**
     * Reply of updateInfo and updateSingleInfo. is_init_account is an int that reads as 0 when the
     * key is missing.
     */
    public static class UpdateInfoResult extends UserResult {
        private int is_init_account;

        public int getIs_init_account() {
            return is_init_account;
        }

        public void setIs_init_account(int is_init_account) {
            this.is_init_account = is_init_account;
        }
    }


    /**
     * Reply of register. uid and token are Strings and stay null if the reply omits them.
     */
    public static class RegisterResult extends UserResult {
        private String uid;
        private String token;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getToken() {

            return token;
        }

    }

    /**
     * Reply of resetPwd, with the same uid and token fields as RegisterResult.
     */
    public static class ResetPwdResult extends UserResult{
        private String uid;
        private String token;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * Reply of login. info is decoded as a UserInfo object, while cls and ch stay as lists of
     * string maps with no typed fields.
     */
    public static class LoginResult extends UserResult {
        private int is_init_account;
        private UserInfo info;
        private List<Map<String, String>> cls;
        private List<Map<String, String>> ch;

        public List<Map<String, String>> getCh() {
            return ch;
        }

        public void setCh(List<Map<String, String>> ch) {
            this.ch = ch;
        }

        public List<Map<String, String>> getCls() {
            return cls;
        }

        public void setCls(List<Map<String, String>> cls) {
            this.cls = cls;
        }

        public UserInfo getInfo() {

            return info;
        }

        public void setInfo(UserInfo info) {
            this.info = info;
        }

        public int getIs_init_account() {
            return is_init_account;
        }

        public void setIs_init_account(int is_init_account) {
            this.is_init_account = is_init_account;
        }
    }

}
