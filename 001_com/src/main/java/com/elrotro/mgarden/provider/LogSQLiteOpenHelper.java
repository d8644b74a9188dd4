/*
 * Builds the schema of a local SQLite file named log.sqlite and creates it through Android's
 * SQLiteOpenHelper. A static initializer assembles one CREATE TABLE IF NOT EXISTS statement per
 * table in a StringBuilder. Each statement takes its table name from DBConstant, lists that
 * table's columns, then calls addDefaultAppend to add seven untyped trailing columns before
 * closing. The statements are fixed strings with no runtime input. When the framework opens a
 * database that has no version yet, it calls onCreate, which executes them; onUpgrade is empty, so
 * the schema stays as created at version 1.
 */
package com.elrotro.mgarden.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * A bare file name, so SQLiteOpenHelper places the file in the app's default database
     * directory; the version is what the framework compares with the one stored in the file to
     * choose between onCreate and onUpgrade.
     */
    final static String DB_NAME = "log.sqlite";
    final static int DB_VERSION = 1;
    /**
     * The builders are final references but mutable; each is filled once by the static block when
     * the class is initialized and afterwards only read through toString(), so appending to one
     * elsewhere would change the SQL that onCreate runs.
     */
    final static StringBuilder CREATE_TABLE_UPDATE_CLS_SQL;
    final static StringBuilder CREATE_TABLE_UPDATE_CH_SQL;
    final static StringBuilder CREATE_TABLE_REC_CLS_SQL;
    final static StringBuilder CREATE_TABLE_REC_CH_SQL;
    final static StringBuilder CREATE_TABLE_REC_WRONG_SQL;
    final static StringBuilder CREATE_TABLE_CLS_COIN_SQL;
    final static StringBuilder CREATE_TABLE_ANALYZE_DATA_SQL;
    final static StringBuilder CREATE_TABLE_COIN_SQL;
    final static StringBuilder CREATE_TABLE_LEARN_LOG_SQL;
    final static StringBuilder CREATE_TABLE_BABY_INFO_SQL;

    static {

        // Every statement follows the same shape, and each explicit column must end with a comma
        // because addDefaultAppend continues right after it; for example rec_wrong comes out as
        // CREATE TABLE IF NOT EXISTS rec_wrong(_id INTEGER PRIMARY KEY,uid TEXT NOT NULL,...,time
        // LONG DEFAULT 0,obj1,obj2,...,obj7);
        CREATE_TABLE_UPDATE_CLS_SQL = new StringBuilder();
        // IF NOT EXISTS makes the statement a no-op when the table is already present, instead of
        // failing with an error.
        CREATE_TABLE_UPDATE_CLS_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_UPDATE_CLS_SQL.append(DBConstant.UPDATE_CLS_TABLE_NAME);
        CREATE_TABLE_UPDATE_CLS_SQL.append("(");
        // In SQLite an INTEGER PRIMARY KEY column is an alias for the rowid, so an insert that
        // omits _id gets the next free id automatically.
        CREATE_TABLE_UPDATE_CLS_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_id TEXT NOT NULL,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_is_comp INTEGER DEFAULT 0,");
        // LONG is not a SQLite type keyword; by SQLite's affinity rules a declared type without
        // INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets NUMERIC affinity, so these columns
        // still store whole numbers as integers.
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_time LONG,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_time_swap LONG,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_times INTEGER DEFAULT 0,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_coin_can_get INTEGER,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_score_avg INTEGER,");
        // New rows here and in update_ch default to 1 in is_need_sync, whereas analyze_data
        // defaults the same column to 0, so an insert that leaves the flag out gets a different
        // value depending on the table.
        CREATE_TABLE_UPDATE_CLS_SQL.append("is_need_sync INTEGER DEFAULT 1,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("modification_time LONG DEFAULT 0,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_unlock_exp INTEGER DEFAULT 0,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_max_exp INTEGER DEFAULT 0,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_current_total_exp INTEGER DEFAULT 0,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_medal_exp INTEGER DEFAULT 0,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("last_freeze_times INTEGER DEFAULT 0,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("last_freeze_time INTEGER DEFAULT 0,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("freeze INTEGER DEFAULT 0,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("unfreeze_alarm_time LONG,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_times_last INTEGER DEFAULT 0,");
        addDefaultAppend(CREATE_TABLE_UPDATE_CLS_SQL);
        CREATE_TABLE_UPDATE_CLS_SQL.append(");");

        CREATE_TABLE_UPDATE_CH_SQL = new StringBuilder();
        CREATE_TABLE_UPDATE_CH_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_UPDATE_CH_SQL.append(DBConstant.UPDATE_CH_TABLE_NAME);
        CREATE_TABLE_UPDATE_CH_SQL.append("(");
        CREATE_TABLE_UPDATE_CH_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_UPDATE_CH_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_UPDATE_CH_SQL.append("u_cls_id TEXT NOT NULL,");
        CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_id TEXT NOT NULL,");
        CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_is_comp INTEGER DEFAULT 0,");
        CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_total_time LONG,");
        CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_total_times INTEGER DEFAULT 0,");
        CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_coin_can_get INTEGER,");
        CREATE_TABLE_UPDATE_CH_SQL.append("modification_time LONG DEFAULT 0,");
        CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_score_highest INTEGER,");
        CREATE_TABLE_UPDATE_CH_SQL.append("is_need_sync INTEGER DEFAULT 1,");
        CREATE_TABLE_UPDATE_CH_SQL.append("u_ch_total_times_last INTEGER DEFAULT 0,");
        addDefaultAppend(CREATE_TABLE_UPDATE_CH_SQL);
        CREATE_TABLE_UPDATE_CH_SQL.append(");");

        CREATE_TABLE_REC_CLS_SQL = new StringBuilder();
        CREATE_TABLE_REC_CLS_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_REC_CLS_SQL.append(DBConstant.REC_CLS_TABLE_NAME);
        CREATE_TABLE_REC_CLS_SQL.append("(");
        CREATE_TABLE_REC_CLS_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_REC_CLS_SQL.append("play_id TEXT NOT NULL,");
        CREATE_TABLE_REC_CLS_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_REC_CLS_SQL.append("u_cls_id TEXT NOT NULL,");
        CREATE_TABLE_REC_CLS_SQL.append("u_be_start_time LONG,");
        CREATE_TABLE_REC_CLS_SQL.append("u_be_end_time LONG,");
        CREATE_TABLE_REC_CLS_SQL.append("u_cls_study_time LONG,");
        CREATE_TABLE_REC_CLS_SQL.append("time LONG DEFAULT 0,");
        addDefaultAppend(CREATE_TABLE_REC_CLS_SQL);
        CREATE_TABLE_REC_CLS_SQL.append(");");

        CREATE_TABLE_REC_CH_SQL = new StringBuilder();
        CREATE_TABLE_REC_CH_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_REC_CH_SQL.append(DBConstant.REC_CH_TABLE_NAME);
        CREATE_TABLE_REC_CH_SQL.append("(");
        CREATE_TABLE_REC_CH_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_REC_CH_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_REC_CH_SQL.append("play_id TEXT NOT NULL,");
        CREATE_TABLE_REC_CH_SQL.append("u_cls_id TEXT NOT NULL,");
        CREATE_TABLE_REC_CH_SQL.append("u_ch_id TEXT NOT NULL,");
        CREATE_TABLE_REC_CH_SQL.append("u_be_start_time LONG,");
        CREATE_TABLE_REC_CH_SQL.append("u_be_end_time LONG,");
        CREATE_TABLE_REC_CH_SQL.append("u_be_ch_is_exist INTEGER DEFAULT 0,");
        CREATE_TABLE_REC_CH_SQL.append("u_ch_wrong_time LONG DEFAULT 0,");
        CREATE_TABLE_REC_CH_SQL.append("u_ch_wrong_times INTEGER DEFAULT 0,");
        CREATE_TABLE_REC_CH_SQL.append("u_ch_score INTEGER,");
        CREATE_TABLE_REC_CH_SQL.append("u_ch_coin INTEGER,");
        CREATE_TABLE_REC_CH_SQL.append("time LONG DEFAULT 0,");
        addDefaultAppend(CREATE_TABLE_REC_CH_SQL);
        CREATE_TABLE_REC_CH_SQL.append(");");

        CREATE_TABLE_REC_WRONG_SQL = new StringBuilder();
        CREATE_TABLE_REC_WRONG_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_REC_WRONG_SQL.append(DBConstant.REC_WRONG_TABLE_NAME);
        CREATE_TABLE_REC_WRONG_SQL.append("(");
        CREATE_TABLE_REC_WRONG_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_REC_WRONG_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_REC_WRONG_SQL.append("play_id TEXT NOT NULL,");
        CREATE_TABLE_REC_WRONG_SQL.append("u_cls_id TEXT NOT NULL,");
        CREATE_TABLE_REC_WRONG_SQL.append("u_ch_id TEXT NOT NULL,");
        CREATE_TABLE_REC_WRONG_SQL.append("study_id TEXT NOT NULL,");
        CREATE_TABLE_REC_WRONG_SQL.append("u_study_wrong_times INTEGER DEFAULT 0,");
        CREATE_TABLE_REC_WRONG_SQL.append("time LONG DEFAULT 0,");
        addDefaultAppend(CREATE_TABLE_REC_WRONG_SQL);
        CREATE_TABLE_REC_WRONG_SQL.append(");");

        CREATE_TABLE_CLS_COIN_SQL = new StringBuilder();
        CREATE_TABLE_CLS_COIN_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_CLS_COIN_SQL.append(DBConstant.CLS_COIN_TABLE_NAME);
        CREATE_TABLE_CLS_COIN_SQL.append("(");
        CREATE_TABLE_CLS_COIN_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_CLS_COIN_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_CLS_COIN_SQL.append("u_cls_id TEXT NOT NULL,");
        CREATE_TABLE_CLS_COIN_SQL.append("u_ch_id TEXT NOT NULL,");
        CREATE_TABLE_CLS_COIN_SQL.append("u_time LONG,");
        CREATE_TABLE_CLS_COIN_SQL.append("u_ch_coin INTEGER DEFAULT 0,");
        addDefaultAppend(CREATE_TABLE_CLS_COIN_SQL);
        CREATE_TABLE_CLS_COIN_SQL.append(");");

        /*************************************************** 实时数据统计 ***********************************************************/
        //用户实时点击表
        CREATE_TABLE_ANALYZE_DATA_SQL = new StringBuilder();
        CREATE_TABLE_ANALYZE_DATA_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_ANALYZE_DATA_SQL.append(DBConstant.ANALYZE_DATA_TABLE_NAME);
        CREATE_TABLE_ANALYZE_DATA_SQL.append("(");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_id TEXT NOT NULL,");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_times INTEGER DEFAULT 0,");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_start_time LONG,");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_end_time LONG,");
        // Defaults to 0 here, unlike the update tables where the same column defaults to 1.
        CREATE_TABLE_ANALYZE_DATA_SQL.append("is_need_sync INTEGER DEFAULT 0,");
        addDefaultAppend(CREATE_TABLE_ANALYZE_DATA_SQL);
        CREATE_TABLE_ANALYZE_DATA_SQL.append(");");

        /*************************************************** 金币 ***********************************************************/
        CREATE_TABLE_COIN_SQL = new StringBuilder();
        CREATE_TABLE_COIN_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_COIN_SQL.append(DBConstant.COIN_TABLE_NAME);
        CREATE_TABLE_COIN_SQL.append("(");
        CREATE_TABLE_COIN_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_COIN_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_COIN_SQL.append("id TEXT NOT NULL,");
        CREATE_TABLE_COIN_SQL.append("coin_large TEXT NOT NULL,");
        CREATE_TABLE_COIN_SQL.append("coin_total INTEGER DEFAULT 0,");
        addDefaultAppend(CREATE_TABLE_COIN_SQL);
        CREATE_TABLE_COIN_SQL.append(");");

        /*************************************************** 日志 ***********************************************************/
        CREATE_TABLE_LEARN_LOG_SQL = new StringBuilder();
        CREATE_TABLE_LEARN_LOG_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_LEARN_LOG_SQL.append(DBConstant.LEARN_LOG_TABLE_NAME);
        CREATE_TABLE_LEARN_LOG_SQL.append("(");
        CREATE_TABLE_LEARN_LOG_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_LEARN_LOG_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_LEARN_LOG_SQL.append("id TEXT NOT NULL,");
        CREATE_TABLE_LEARN_LOG_SQL.append("status INTEGER DEFAULT 0,");//学习状态
        // UNIQUE means a second insert with an event_id already present fails with a constraint
        // error unless the insert uses a conflict clause such as REPLACE or IGNORE.
        CREATE_TABLE_LEARN_LOG_SQL.append("event_id TEXT UNIQUE NOT NULL,");//事件id
        CREATE_TABLE_LEARN_LOG_SQL.append("description TEXT,");//事件描述
        // The parentheses are required because SQLite only accepts a function call as a DEFAULT
        // inside them; strftime('%s', ...) of a local-time datetime yields epoch seconds shifted
        // by the device's UTC offset, e.g. 28800 more than the UTC count at UTC+8, and the TEXT
        // column stores that number as a decimal string.
        CREATE_TABLE_LEARN_LOG_SQL.append("event_time TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),");//事件添加时间,默认值为记录的时间戳
        CREATE_TABLE_LEARN_LOG_SQL.append("modified TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),");//最后修改时间，默认值为记录的时间戳
        CREATE_TABLE_LEARN_LOG_SQL.append("event TEXT,");//事件名称
        CREATE_TABLE_LEARN_LOG_SQL.append("score TEXT,");
        addDefaultAppend(CREATE_TABLE_LEARN_LOG_SQL);
        CREATE_TABLE_LEARN_LOG_SQL.append(");");


        /************************************************ 保存宝宝信息 *************************************************/
        CREATE_TABLE_BABY_INFO_SQL = new StringBuilder();
        CREATE_TABLE_BABY_INFO_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_BABY_INFO_SQL.append(DBConstant.BABY_INFO_TABLE_NAME);
        CREATE_TABLE_BABY_INFO_SQL.append("(");
        CREATE_TABLE_BABY_INFO_SQL.append("_id INTEGER PRIMARY KEY,");
        // UNIQUE on uid allows one baby_info row per uid; inserting the same uid again fails with
        // a constraint error unless a conflict clause is used.
        CREATE_TABLE_BABY_INFO_SQL.append("uid TEXT NOT NULL UNIQUE,");//唯一标识
        CREATE_TABLE_BABY_INFO_SQL.append("name TEXT,");
        CREATE_TABLE_BABY_INFO_SQL.append("nickname TEXT,");//宝宝昵称
        // Defaults to -1 rather than 0, so a row inserted without sex differs from one inserted
        // with 0.
        CREATE_TABLE_BABY_INFO_SQL.append("sex INTEGER DEFAULT -1,");//宝宝性别
        CREATE_TABLE_BABY_INFO_SQL.append("portrait TEXT,");//宝宝头像
        CREATE_TABLE_BABY_INFO_SQL.append("createTime LONG,");//创建时间
        CREATE_TABLE_BABY_INFO_SQL.append("birthday LONG,");
        CREATE_TABLE_BABY_INFO_SQL.append("modify LONG,");//修改时间
        CREATE_TABLE_BABY_INFO_SQL.append("b_modify LONG,");//宝宝最后修改时间
        CREATE_TABLE_BABY_INFO_SQL.append("coin_total LONG DEFAULT 0,");//总金币数
        CREATE_TABLE_BABY_INFO_SQL.append("address INTEGER DEFAULT 0,");//宝宝居住地区
        CREATE_TABLE_BABY_INFO_SQL.append("today_is_signin INTEGER DEFAULT 0,");//今日是否已签到
        addDefaultAppend(CREATE_TABLE_BABY_INFO_SQL);
        CREATE_TABLE_BABY_INFO_SQL.append(");");
    }

    /**
     * The null argument selects the default cursor factory; the constructor does not open or
     * create the file, which happens on the first getWritableDatabase or getReadableDatabase call.
     */
    public LogSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }

    /**
     * SQLiteOpenHelper runs this inside a transaction only when the database has no version yet,
     * so an exception from any execSQL rolls back every table created so far; no statement refers
     * to another table, so their order carries no dependency.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ANALYZE_DATA_SQL.toString());
        db.execSQL(CREATE_TABLE_COIN_SQL.toString());
        db.execSQL(CREATE_TABLE_BABY_INFO_SQL.toString());

        db.execSQL(CREATE_TABLE_CLS_COIN_SQL.toString());
        db.execSQL(CREATE_TABLE_UPDATE_CH_SQL.toString());
        db.execSQL(CREATE_TABLE_UPDATE_CLS_SQL.toString());
        db.execSQL(CREATE_TABLE_LEARN_LOG_SQL.toString());
        db.execSQL(CREATE_TABLE_REC_CH_SQL.toString());
        db.execSQL(CREATE_TABLE_REC_CLS_SQL.toString());
        db.execSQL(CREATE_TABLE_REC_WRONG_SQL.toString());

        // The coin_large statement already ran earlier in this method; because of IF NOT EXISTS
        // this second execution does nothing.
        db.execSQL(CREATE_TABLE_COIN_SQL.toString());
    }

    /**
     * Empty, so when the stored version is lower than DB_VERSION the framework only records the
     * new version and existing tables keep their columns; onCreate is not called on an upgrade, so
     * new statements added there would not reach existing files.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Appends the trailing reserved columns obj1..obj7 shared by every table
    static void addDefaultAppend(StringBuilder stringBuilder) {
        // No declared type, so SQLite gives obj1..obj7 no type affinity and they keep any value
        // exactly as inserted; obj7 has no trailing comma because every caller appends the closing
        // ");" immediately after.
        stringBuilder.append("obj1,");
        stringBuilder.append("obj2,");
        stringBuilder.append("obj3,");
        stringBuilder.append("obj4,");
        stringBuilder.append("obj5,");
        stringBuilder.append("obj6,");
        stringBuilder.append("obj7");
    }
}
