/*
 * Extends the parent helper's onCreate so one database holds both the parent's tables and five
 * more. Each EXTRA_TABLES entry is a table name plus an opening column list. onCreate puts CREATE
 * TABLE IF NOT EXISTS in front, hands the builder to addDefaultAppend, then closes it with ");".
 */
package com.elrotro.mgarden.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The helper LogContentProvider serves: the tables of LogSQLiteOpenHelper plus prop_config,
 * prop_log, review_log, writing_record and first_open, which no other helper creates.
 */
public class SensorsDataHelper2 extends LogSQLiteOpenHelper {

    /**
     * Every fragment ends with a comma because addDefaultAppend appends to the same builder before
     * ");" closes it, so the column list must be left open.
     */
    static final String[] EXTRA_TABLES = {
            DbConstants.TABLE_PROP_CONFIG + "(_id INTEGER PRIMARY KEY,",
            DbConstants.TABLE_PROP_LOG + "(_id INTEGER PRIMARY KEY,uid TEXT,propId TEXT,clzId TEXT,"
                    + "propCount INTEGER DEFAULT 0,isNeedSync INTEGER DEFAULT 1,",
            DbConstants.TABLE_REVIEW_LOG + "(_id INTEGER PRIMARY KEY,uid TEXT,clzId TEXT,clzType TEXT,"
                    + "levelId TEXT,createTime LONG,updateTime LONG,is_need_sync INTEGER DEFAULT 1,",
            DbConstants.TABLE_WRITING_RECORD + "(_id INTEGER PRIMARY KEY,endTime LONG,pkgName TEXT,",
            DbConstants.TABLE_FIRST_OPEN + "(_id INTEGER PRIMARY KEY,"
    };

    public SensorsDataHelper2(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The parent's tables are created first, within the same onCreate call.
        super.onCreate(db);
        for (String table : EXTRA_TABLES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table);
            addDefaultAppend(sql);
            db.execSQL(sql.append(");").toString());
        }
    }
}
