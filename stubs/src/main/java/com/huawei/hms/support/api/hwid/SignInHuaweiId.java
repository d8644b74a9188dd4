/*
 * Stand-in for com.huawei.hms.support.api.hwid.SignInHuaweiId of Huawei HMS 2.x (served only by Huawei's own
 * repository): the signed-in HUAWEI ID account.
 */
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    private final String openId;
    private final String displayName;
    private final String photoUrl;
    private final String accessToken;
    private final int gender;
    private final int status;

    SignInHuaweiId(String openId, String displayName, String photoUrl, String accessToken, int gender, int status) {
        this.openId = openId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.accessToken = accessToken;
        this.gender = gender;
        this.status = status;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getGender() {
        return gender;
    }

    public int getStatus() {
        return status;
    }
}
