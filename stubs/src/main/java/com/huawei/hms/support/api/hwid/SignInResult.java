/*
 * Stand-in for com.huawei.hms.support.api.hwid.SignInResult of Huawei HMS 2.x (served only by Huawei's own
 * repository): the outcome of a sign-in; the account when it succeeded.
 */
package com.huawei.hms.support.api.hwid;

public class SignInResult {
    private final SignInHuaweiId account;

    SignInResult(SignInHuaweiId account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public SignInHuaweiId getSignInHuaweiId() {
        return account;
    }
}
