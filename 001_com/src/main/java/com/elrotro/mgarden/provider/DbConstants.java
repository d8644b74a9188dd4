/*
 * Shared names for the content provider: its authority, the table names that double as URI paths,
 * and the integer codes a UriMatcher returns for each path. LogContentProvider switches on these
 * codes in every operation, so each registered path needs its own distinct code.
 */
package com.elrotro.mgarden.provider;

public interface DbConstants {

    String AUTHORITY = "com.elrotro.appstore.en.provider";
    String TABLE_BABY_INFO = "baby_info";
    String TABLE_REC_CLASS = "rec_class";
    String TABLE_REC_CH = "rec_ch";
    String TABLE_REC_WRONG = "rec_wrong";
    String TABLE_CH_COIN = "ch_coin";
    String TABLE_ANALYZE_DATA = "analyze_data";
    String TABLE_UPDATE_CLASS = "update_class";
    String TABLE_UPDATE_CH = "update_ch";
    String TABLE_PROP_CONFIG = "prop_config";
    String TABLE_PROP_LOG = "prop_log";
    String TABLE_REVIEW_LOG = "review_log";
    String TABLE_WRITING_RECORD = "writing_record";
    String TABLE_FIRST_OPEN = "first_open";

    String TABLE_COIN_LARGE = "coin_large";
    String TABLE_LEARN_LOG = "learn_log";

    int MATCH_BABY_INFO = 8;
    int MATCH_REC_CLASS = 12;
    int MATCH_REC_CH = 13;
    int MATCH_REC_WRONG = 21;
    int MATCH_CH_COIN = 20;
    int MATCH_ANALYZE_DATA = 14;
    int MATCH_UPDATE_CLASS = 10;
    int MATCH_UPDATE_CH = 11;
    int MATCH_PROP_CONFIG = 273;
    int MATCH_PROP_LOG = 272;
    int MATCH_REVIEW_LOG = 546;

    /**
     * Codes for the "/init" sub-paths. These reach the same tables as their parent paths, but the
     * provider applies different sync-flag and notification rules to them.
     */
    int MATCH_UPDATE_CLASS_INIT = 100;
    int MATCH_UPDATE_CH_INIT = 110;
    int MATCH_PROP_LOG_INIT = 274;
    int MATCH_REVIEW_LOG_INIT = 547;
    int MATCH_WRITING_RECORD_INIT = 549;
    int MATCH_WRITING_RECORD = 548;
    int MATCH_301 = 301;
    int MATCH_FIRST_OPEN = 401;
}
