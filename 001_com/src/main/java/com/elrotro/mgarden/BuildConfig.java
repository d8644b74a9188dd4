package com.elrotro.mgarden;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elrotro.appstore.en";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbaoEn";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "2.6.4";
  public static final String SCHEME = "http://";
  public static final String DOMAIN = "www.garden.example";
  public static final String PAYDOMAIN = "pay.garden.example";
  public static final String PORT = "80";
  public static final String accountType = "50";
  public static final String DB_AUTHORITY_SUFFIX = ".provider";
  public static final boolean isOpenWXLogin = false;
  public static final boolean isH5Login = false;
  public static final boolean isFourInOne = true;
  public static final boolean huaWeiLoginToggle = true;
}
