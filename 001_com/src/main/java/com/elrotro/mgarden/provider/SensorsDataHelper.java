/*
 * Creates and opens a SQLite file holding one event table. Each row records an action id with user
 * id, channel, app version, a uuid and an event time that defaults to the moment of insertion.
 */
package com.elrotro.mgarden.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SensorsDataHelper extends SQLiteOpenHelper {

    /**
     * Uses a different authority from DbConstants.AUTHORITY.
     */
    public static Uri sensorsDataUri = Uri.parse("content://com.elrotro.appstore.en.sensors_data_cp");

    static String dbName = "SensorsData.sqlite";
    static String tableName = "data";
    static int dbVersion = 1;

    public SensorsDataHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // As INTEGER PRIMARY KEY, _id becomes the rowid alias. actionId, appChannel and uuid are
        // NOT NULL with no default, so every insert must supply them. eventTime defaults to local
        // time in the form "YYYY-MM-DD HH:MM:SS".
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS "
                        + tableName
                        + "(_id INTEGER PRIMARY KEY,"
                        + "uid INTEGER DEFAULT 0,"
                        + "actionId TEXT NOT NULL,"
                        + "eventTime TEXT NOT NULL DEFAULT (strftime('%Y-%m-%d %H:%M:%S',datetime('now','localtime'))),"
                        + "appChannel TEXT NOT NULL,"
                        + "appVer INTEGER DEFAULT 1,"
                        + "uuid TEXT NOT NULL"
                        + ");"
        );
    }

    /**
     * With this body empty, raising dbVersion leaves an existing table as it was created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
