/*
 * Opens a single SqlJet database file, named by DB_NAME, in libGDX's external storage directory on
 * first use and creates its schema. A static initializer builds nine CREATE TABLE statements in
 * StringBuilders, each ending in the same seven spare columns from addDefaultAppend. getHelper
 * opens the file and checks the stored user version: it either stamps the version and runs
 * onCreate to execute those statements, or runs onUpgrade to record a newer version. The open
 * database is cached in the static helper field and shared by every caller of getHelper.
 * Separately, getInstance hands out one Observable whose notifyObservers marks itself changed
 * first, so observers hear every call.
 */
package cn.mirato.algorithm;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.util.Observable;

import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.table.ISqlJetTransaction;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

/**
 * 数据库帮助类
 */
public class SqljetDatabaseOpenHelper extends Observable {
    /**
     * Tag for this class's log output; log passes it to Gdx.app.log whenever a libGDX application
     * is running.
     */
    static String TAG = "Sqljet";
    static String DB_NAME = "garden.db";
    /**
     * Schema version kept in the file's user version; getHelper treats a stored 0 as a new file
     * and any value below this as needing onUpgrade.
     */
    static int DB_VERSION = 1;

    /*游戏中的事件轨迹日志*/
    static final StringBuilder CREATE_TABLE_LEARN_LOG_SQL = new StringBuilder();
    /*学习班级表*/
    static final StringBuilder CREATE_TABLE_UPDATE_CLS_SQL;
    /*学习点表*/
    static final StringBuilder CREATE_TABLE_UPDATE_CH_SQL;
    /**
     * Builds table ch_coin, whose rows carry uid, u_cls_id and u_ch_id, a time u_time and a coin
     * count u_ch_coin defaulting to 0.
     */
    static final StringBuilder CREATE_TABLE_CLS_COIN_SQL;
    /*记录学习班级*/
    static final StringBuilder CREATE_TABLE_REC_CLS_SQL;
    /*记录学习点*/
    static final StringBuilder CREATE_TABLE_REC_CH_SQL;
    /**
     * Builds table rec_wrong, whose rows carry ids from play down to study_id and a counter
     * u_study_wrong_times starting at 0.
     */
    static final StringBuilder CREATE_TABLE_REC_WRONG_SQL;
    /**
     * Builds table coin_large; its coin_large column is required text, while coin_total defaults
     * to 0.
     */
    static final StringBuilder CREATE_TABLE_COIN_SQL;
    /**
     * Builds table analyze_data; unlike update_class and update_ch, its is_need_sync defaults to 0
     * rather than 1.
     */
    static final StringBuilder CREATE_TABLE_ANALYZE_DATA_SQL;

    static {
        // Every statement is assembled in the same order: header, table name, "(",
        // comma-terminated typed columns, addDefaultAppend's seven columns (the last with no
        // comma), then ");". A new column must therefore be appended before addDefaultAppend and
        // end with a comma, or the statement will not parse.
        CREATE_TABLE_LEARN_LOG_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_LEARN_LOG_SQL.append("learn_log");
        CREATE_TABLE_LEARN_LOG_SQL.append("(");
        // In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so _id is filled in
        // automatically when an insert omits it.
        CREATE_TABLE_LEARN_LOG_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_LEARN_LOG_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_LEARN_LOG_SQL.append("id TEXT NOT NULL,");
        CREATE_TABLE_LEARN_LOG_SQL.append("status INTEGER DEFAULT 0,");
        // Because of UNIQUE, inserting a second row with an event_id already present fails with a
        // constraint error.
        CREATE_TABLE_LEARN_LOG_SQL.append("event_id TEXT UNIQUE NOT NULL,");
        CREATE_TABLE_LEARN_LOG_SQL.append("description TEXT,");
        // strftime('%s', datetime('now','localtime')) gives a count of seconds taken from local
        // wall-clock time rather than UTC, so the stored value is shifted by the device's time
        // zone offset.
        CREATE_TABLE_LEARN_LOG_SQL.append("event_time TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),"); //事件发生的时间戳
        CREATE_TABLE_LEARN_LOG_SQL.append("modified TEXT NOT NULL DEFAULT (strftime('%s',datetime('now','localtime'))),"); //记录数据的最后一次被修改的时间戳
        CREATE_TABLE_LEARN_LOG_SQL.append("event TEXT,");
        CREATE_TABLE_LEARN_LOG_SQL.append("score TEXT,");

        addDefaultAppend(CREATE_TABLE_LEARN_LOG_SQL);
        CREATE_TABLE_LEARN_LOG_SQL.append(");");

        // The other builders are assigned here rather than at their declarations; each final field
        // gets exactly one assignment in this block.
        CREATE_TABLE_UPDATE_CLS_SQL = new StringBuilder();
        CREATE_TABLE_UPDATE_CLS_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_UPDATE_CLS_SQL.append("update_class");
        CREATE_TABLE_UPDATE_CLS_SQL.append("(");
        CREATE_TABLE_UPDATE_CLS_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_id TEXT NOT NULL,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_is_comp INTEGER DEFAULT 0,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_time LONG,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_time_swap LONG,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_total_times INTEGER DEFAULT 0,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_coin_can_get INTEGER,");
        CREATE_TABLE_UPDATE_CLS_SQL.append("u_cls_score_avg INTEGER,");
        // A row inserted without is_need_sync starts with the flag at 1, here and in update_ch.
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
        CREATE_TABLE_UPDATE_CH_SQL.append("update_ch");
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

        CREATE_TABLE_COIN_SQL = new StringBuilder();
        CREATE_TABLE_COIN_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_COIN_SQL.append("coin_large");
        CREATE_TABLE_COIN_SQL.append("(");
        CREATE_TABLE_COIN_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_COIN_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_COIN_SQL.append("id TEXT NOT NULL,");
        CREATE_TABLE_COIN_SQL.append("coin_large TEXT NOT NULL,");
        CREATE_TABLE_COIN_SQL.append("coin_total INTEGER DEFAULT 0,");
		addDefaultAppend(CREATE_TABLE_COIN_SQL);
        CREATE_TABLE_COIN_SQL.append(");");

        CREATE_TABLE_REC_CLS_SQL = new StringBuilder();
        CREATE_TABLE_REC_CLS_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_REC_CLS_SQL.append("rec_class");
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
        CREATE_TABLE_REC_CH_SQL.append("rec_ch");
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
        CREATE_TABLE_REC_WRONG_SQL.append("rec_wrong");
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
        CREATE_TABLE_CLS_COIN_SQL.append("ch_coin");
        CREATE_TABLE_CLS_COIN_SQL.append("(");
        CREATE_TABLE_CLS_COIN_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_CLS_COIN_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_CLS_COIN_SQL.append("u_cls_id TEXT NOT NULL,");
        CREATE_TABLE_CLS_COIN_SQL.append("u_ch_id TEXT NOT NULL,");
        CREATE_TABLE_CLS_COIN_SQL.append("u_time LONG,");
        CREATE_TABLE_CLS_COIN_SQL.append("u_ch_coin INTEGER DEFAULT 0,");
		addDefaultAppend(CREATE_TABLE_CLS_COIN_SQL);
        CREATE_TABLE_CLS_COIN_SQL.append(");");

        CREATE_TABLE_ANALYZE_DATA_SQL = new StringBuilder();
        CREATE_TABLE_ANALYZE_DATA_SQL.append("CREATE TABLE IF NOT EXISTS ");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("analyze_data");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("(");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("_id INTEGER PRIMARY KEY,");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("uid TEXT NOT NULL,");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_id TEXT NOT NULL,");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_times INTEGER DEFAULT 0,");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_start_time LONG,");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("u_be_click_end_time LONG,");
        CREATE_TABLE_ANALYZE_DATA_SQL.append("is_need_sync INTEGER DEFAULT 0,");
        addDefaultAppend(CREATE_TABLE_ANALYZE_DATA_SQL);
        CREATE_TABLE_ANALYZE_DATA_SQL.append(");");
    }


    /**
     * Holds the class lock while checking and opening, so concurrent first calls open the file
     * only once; the same lock is used by getInstance. It returns null when opening fails.
     */
    public static final SqlJetDb getHelper() {
        synchronized (SqljetDatabaseOpenHelper.class) {
            if (helper == null) {
                try {
                    // The path is the external storage path, a separator and DB_NAME, and the
                    // second argument true opens the database for writing.
                    helper = SqlJetDb.open(new File(Gdx.files.getExternalStoragePath()
                            + File.separator + DB_NAME), true);
                    // A user version of 0 is SQLite's value for a file never stamped, so this
                    // branch treats the file as new. For example, stored 0 is first set to
                    // DB_VERSION 1 in its own write transaction, then onCreate builds the tables.
                    if (helper.getOptions().getUserVersion() == 0) {
                        helper.runTransaction(new ISqlJetTransaction() {
                            @Override
                            public Object run(SqlJetDb db) throws SqlJetException {
                                db.getOptions().setUserVersion(DB_VERSION);
                                return true;
                            }
                        }, SqlJetTransactionMode.WRITE);

                        onCreate(helper);
                    } else if (helper.getOptions().getUserVersion() < DB_VERSION) {
                        // Arguments go new first, then old, matching onUpgrade's parameter order.
                        // For example, stored 1 with DB_VERSION raised to 2 calls
                        // onUpgrade(helper, 2, 1).
                        onUpgrade(helper,DB_VERSION,helper.getOptions().getUserVersion());
                    }
                    log(TAG, "数据库打开成功");
                } catch (SqlJetException e) {
                    log(TAG, "数据库打开失败：" + e.getMessage());
                    // Clearing the field keeps a failed open from being cached, so this call
                    // returns null and the next call tries to open again.
                    helper = null;
                }
            }
        }
        return helper;
    }

    /**
     * Stamps newVersion into the user version inside a write transaction and makes no table
     * changes.
     */
    static void onUpgrade(SqlJetDb db,int newVersion,int oldVersion) {
        log(TAG, "onUpgrade");

        try {
            db.beginTransaction(SqlJetTransactionMode.WRITE);
            db.getOptions().setUserVersion(newVersion);
        } catch (SqlJetException e) {
            e.printStackTrace();
        } finally {
            try {
                // The commit runs in finally even after an exception; if beginTransaction itself
                // failed, this commit throws too and is only printed.
                db.commit();
            } catch (SqlJetException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Creates the nine tables inside one write transaction, in the order listed. An exception from
     * any createTable skips the remaining ones and is only logged. The finally block still
     * commits, so tables created before the failure persist.
     */
    static void onCreate(SqlJetDb db) {
        log(TAG, "onCreate");
        try {
            db.beginTransaction(SqlJetTransactionMode.WRITE);
            db.createTable(CREATE_TABLE_ANALYZE_DATA_SQL.toString());
            db.createTable(CREATE_TABLE_COIN_SQL.toString());
            db.createTable(CREATE_TABLE_CLS_COIN_SQL.toString());
            db.createTable(CREATE_TABLE_LEARN_LOG_SQL.toString());
            db.createTable(CREATE_TABLE_REC_CH_SQL.toString());
            db.createTable(CREATE_TABLE_REC_CLS_SQL.toString());
            db.createTable(CREATE_TABLE_UPDATE_CH_SQL.toString());
            db.createTable(CREATE_TABLE_UPDATE_CLS_SQL.toString());
            db.createTable(CREATE_TABLE_REC_WRONG_SQL.toString());
        } catch (SqlJetException e) {
            log(TAG, "onCreate 错误：" + e.getMessage());
        } finally {
            try {
                db.commit();
            } catch (SqlJetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints to standard output when no libGDX application exists, because Gdx.app is then null.
     * Otherwise it logs through Gdx.app under TAG.
     */
    static void log(String tag, String msg) {
        if (Gdx.app == null) {
            System.out.println(msg);
        } else {
            Gdx.app.log(TAG, msg);
        }
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private SqljetDatabaseOpenHelper() {

    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the volatile field makes the fully constructed object visible to other threads.
     */
    public static SqljetDatabaseOpenHelper getInstance() {
        if (instance == null) {
            synchronized (SqljetDatabaseOpenHelper.class) {
                if (instance == null) {
                    instance = new SqljetDatabaseOpenHelper();
                }
            }
        }
        return instance;
    }

    /**
     * java.util.Observable notifies only while its changed flag is set, and clears the flag after
     * notifying. Setting it first makes every call reach the observers, so two calls in a row
     * deliver twice.
     */
    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }

    /**
     * Cached open database shared by all callers of getHelper; it stays null until an open
     * succeeds.
     */
    static SqlJetDb helper;
    /**
     * Volatile because getInstance reads it outside the lock.
     */
    static volatile SqljetDatabaseOpenHelper instance;

    /**
     * Appends spare columns obj1 through obj7, declared without types. The caller must already
     * have ended its last column with a comma, and because obj7 has none, the caller appends ");"
     * directly after.
     */
    static void addDefaultAppend(StringBuilder SB) {
        SB.append("obj1,");
        SB.append("obj2,");
        SB.append("obj3,");
        SB.append("obj4,");
        SB.append("obj5,");
        SB.append("obj6,");
        SB.append("obj7");
    }
}
