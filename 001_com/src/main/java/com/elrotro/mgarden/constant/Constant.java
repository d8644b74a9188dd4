/*
 * Holds shared keys and codes: the SP_* strings are preference keys, and the sync jobs read
 * SP_UID_KEY and SP_TOKEN_KEY both to check the signed-in user and to send credentials; the
 * REQUEST_* codes are compared with the server's result field.
 */
package com.elrotro.mgarden.constant;

import android.os.Environment;

import java.io.File;

/**
 * 常量类
 *
 */

public interface Constant {
    String WX_APP_ID ="YOUR_WX_APP_ID";
    String SP_ACCOUNT_KEY = "SP_ACCOUNT_KEY";
    String SP_UID_KEY = "SP_UID_KEY";
    String SP_TOKEN_KEY = "SP_TOKEN_KEY";
    String SP_BIRTHDAY_KEY ="SP_BIRTHDAY_KEY";
    String SP_NICKNAME_KEY = "SP_NICKNAME_KEY";
    String SP_SEX_KEY = "SP_SEX_KEY";
    String SP_KERNEL_KEY = "SP_KERNEL_KEY";
    String SP_APP_UPDATE_DOWNLOAD_ID_KEY = "SP_APP_UPDATE_DOWNLOAD_ID_KEY";
    String SP_APP_UPDATE_DOWNLOAD_URL_KEY = "SP_APP_UPDATE_DOWNLOAD_URL_KEY";
    String SP_CURRENT_PAY_GOODS_ID = "SP_CURRENT_PAY_GOODS_ID";
    String SHARD_PREFERENCE_NAME = "settings";
    String DOWNLOAD_PROVIDER_AUTHORITIES = "com.elrotro.appstore.en.download";
    String SP_LATEST_VERSION = "SP_LATEST_VERSION";
    String SP_LATEST_VERSION_URL = "SP_LATEST_VERSION_URL";
    String SP_AVATAR_URI_KEY = "SP_AVATAR_URI_KEY";

    /**
     * Only a result equal to REQUEST_SUCCEED lets a sync job queue its follow-up job; any other
     * value is just logged.
     */
    int REQUEST_SUCCEED = 1;
    int REQUEST_LOGIN_INVALID = -1;
    int REQUEST_NSF = -99;
    int NOT_FORCE_UPDATE = 0;
    int FORCE_UPDATE =1;

    String TYPE_MA = "100";
    String TYPE_EN = "101";
    String TYPE_LO = "102";
    String TYPE_RZ = "103";

    /**
     * Built once, when the interface is first loaded, from the external storage root plus a fixed
     * folder name and a trailing separator, so a file name can be appended directly.
     */
    String PATH_PARENT_GAMES = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ElrotroGames" + File.separator;

    String UM_EVENT_OPEN_CLAZZ = "open_clazz_event";
    String UM_EVENT_BUY_CLAZZ ="buy_clazz_event";
    String UM_EVENT_DOWNLOAD_CLAZZ="download_clazz_event";
    String UM_EVENT_UPDATE_CLAZZ="update_clazz_event";
    String UM_EVENT_DELETE_CLAZZ="delete_clazz_event";
    String UM_EVENT_KERNEL_PAY="kernel_pay_event";
    String UM_EVENT_PAY_BEGIN ="pay_begin";
    String UM_EVENT_USER_CLICK_PAY="user_click_pay";
}
