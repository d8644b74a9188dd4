/*
 * Collects the constants shared by the log database code: a provider authority string, the table
 * names that LogSQLiteOpenHelper puts into its CREATE TABLE statements, and a set of integer
 * codes.
 */
package com.elrotro.mgarden.provider;

public interface DBConstant {

    String DB_AUTHORITY = "com.elrotro.appstore.en.provider";
    String UPDATE_CLS_TABLE_NAME = "update_class";
    String UPDATE_CH_TABLE_NAME = "update_ch";
    String REC_CLS_TABLE_NAME = "rec_class";
    String REC_CH_TABLE_NAME = "rec_ch";
    String REC_WRONG_TABLE_NAME = "rec_wrong";
    String CLS_COIN_TABLE_NAME = "ch_coin";
    String COIN_TABLE_NAME = "coin_large";
    String LEARN_LOG_TABLE_NAME = "learn_log";
    String BABY_INFO_TABLE_NAME = "baby_info";//宝贝信息表名
    String ANALYZE_DATA_TABLE_NAME = "analyze_data";//用户实时点击表
    /**
     * The ten integer codes below are pairwise distinct.
     */
    int UPDATE_CLASS_CODE = 10;
    int UPDATE_CLASS_INIT_CODE = 100;
    int UPDATE_CH_CODE = 11;
    int UPDATE_CH_INIT_CODE = 110;
    int REC_CLASS_CODE = 12;
    int REC_CH_CODE = 13;
    int ANALYZE_DATE_CODE = 14;//用户实时点击表code
    int BABY_INFO_CODE = 8;
    int CLS_COIN_CODE = 20;
    int REC_ERRS_CODE = 21;
}
