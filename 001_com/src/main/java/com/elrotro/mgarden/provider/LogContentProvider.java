/*
 * Exposes the app's learning and sync tables to other components through one content authority. A
 * shared UriMatcher maps each URI path to a table, and a database helper is held in a static
 * field. Every operation opens the database, switches on the matched code and throws
 * IllegalArgumentException for any path it does not handle. On insert and update, the plain paths
 * mark rows as needing upload, while the "/init" sub-paths store rows as synced and, for inserts,
 * skip the notification on the table URI. Change notifications go to the URI itself, to the URI
 * with a row id appended, or to the URI with "update" or "delete" appended.
 */
package com.elrotro.mgarden.provider;

import static com.elrotro.mgarden.provider.DbConstants.*;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class LogContentProvider extends ContentProvider {

    /**
     * Built once when the class loads; match() returns NO_MATCH (-1) for any unregistered URI,
     * which each switch sends to its default branch.
     */
    static final UriMatcher uriMatcher;
    /**
     * Static, so every provider instance in the process shares one helper and its database;
     * assigned in onCreate before the other methods use it.
     */
    static SensorsDataHelper2 dbHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_REC_CLASS, MATCH_REC_CLASS);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_REC_CH, MATCH_REC_CH);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_REC_WRONG, MATCH_REC_WRONG);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_CH_COIN, MATCH_CH_COIN);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_ANALYZE_DATA, MATCH_ANALYZE_DATA);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_UPDATE_CLASS, MATCH_UPDATE_CLASS);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_UPDATE_CH, MATCH_UPDATE_CH);
        // The "/init" paths are separate entries, so "update_ch" and "update_ch/init" yield
        // different codes even though both reach the update_ch table.
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_UPDATE_CH+"/init", MATCH_UPDATE_CH_INIT);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_UPDATE_CLASS+"/init", MATCH_UPDATE_CLASS_INIT);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_BABY_INFO, MATCH_BABY_INFO);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_PROP_CONFIG, MATCH_PROP_CONFIG);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_PROP_LOG, MATCH_PROP_LOG);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_PROP_LOG+"/init", MATCH_PROP_LOG_INIT);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_REVIEW_LOG+"/init", MATCH_REVIEW_LOG_INIT);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_REVIEW_LOG, MATCH_REVIEW_LOG);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_WRITING_RECORD+"/init", MATCH_WRITING_RECORD_INIT);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_WRITING_RECORD, MATCH_WRITING_RECORD);
        uriMatcher.addURI(AUTHORITY, DbConstants.TABLE_FIRST_OPEN, MATCH_FIRST_OPEN);
    }

    @Override
    public boolean onCreate() {
        // The null check keeps a later instance from replacing the shared helper; the method
        // returns true whenever the helper is set.
        if (dbHelper == null) {
            dbHelper = new SensorsDataHelper2(getContext());
        }
        return dbHelper != null;
    }
    /**
     * Passes projection, selection, arguments and sort order unchanged to the matched table, with
     * no grouping. Only the plain table paths are handled; an "/init" path, like any unknown path,
     * throws.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case MATCH_BABY_INFO:
                c = db.query(DbConstants.TABLE_BABY_INFO, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case MATCH_REC_CLASS:
                c = db.query(DbConstants.TABLE_REC_CLASS, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case MATCH_REC_CH:
                c = db.query(DbConstants.TABLE_REC_CH, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case MATCH_REC_WRONG:
                c = db.query(DbConstants.TABLE_REC_WRONG, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case MATCH_CH_COIN:
                c = db.query(DbConstants.TABLE_CH_COIN, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case MATCH_ANALYZE_DATA:
                c = db.query(DbConstants.TABLE_ANALYZE_DATA, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case MATCH_UPDATE_CLASS:
                c = db.query(DbConstants.TABLE_UPDATE_CLASS, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case MATCH_UPDATE_CH:
                c = db.query(DbConstants.TABLE_UPDATE_CH, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case MATCH_PROP_CONFIG:
                c = db.query(DbConstants.TABLE_PROP_CONFIG, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case MATCH_PROP_LOG:
                c = db.query(DbConstants.TABLE_PROP_LOG, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case MATCH_REVIEW_LOG:
                c = db.query(DbConstants.TABLE_REVIEW_LOG, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case MATCH_WRITING_RECORD:
                c = db.query(DbConstants.TABLE_WRITING_RECORD, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case MATCH_FIRST_OPEN:
                c = db.query(DbConstants.TABLE_FIRST_OPEN, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Undefined URI: " + uri);
        }
        return c;
    }

    /**
     * Every handled path reports the same directory MIME type; the "/init" codes are not listed,
     * so asking for their type throws.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case MATCH_REC_CLASS:
            case MATCH_REC_CH:
            case MATCH_REC_WRONG:
            case MATCH_CH_COIN:
            case MATCH_ANALYZE_DATA:
            case MATCH_UPDATE_CLASS:
            case MATCH_UPDATE_CH:
            case MATCH_BABY_INFO:
            case MATCH_PROP_CONFIG:
            case MATCH_PROP_LOG:
            case MATCH_REVIEW_LOG:
            case MATCH_WRITING_RECORD:
            case MATCH_FIRST_OPEN:
            case MATCH_301:
                return "vnd.android.cursor.dir/com.elrotro.provider";
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    /**
     * Returns the URI with the new row id appended, or null when nothing was stored, either
     * because the database insert returned -1 or because a ch_coin row was rejected. Several
     * branches add defaults to the caller's ContentValues before inserting.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Set only by the init branches of update_class, update_ch, prop_log and review_log. It
        // suppresses the final notification on the plain URI, while the row-id URI is still
        // notified.
        boolean notify = false;
        long id = -1L;
        Uri returnUri = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case MATCH_REC_CLASS:
                // Each rec_* row gets a random play_id unless the caller supplied one.
                if( !values.containsKey("play_id") ) values.put("play_id", UUID.randomUUID().toString());
                id = db.insert(DbConstants.TABLE_REC_CLASS, null, values);
                break;
            case MATCH_REC_CH:
                if( !values.containsKey("play_id") ) values.put("play_id", UUID.randomUUID().toString());
                id = db.insert(DbConstants.TABLE_REC_CH, null, values);
                break;
            case MATCH_REC_WRONG:
                if( !values.containsKey("play_id") ) values.put("play_id", UUID.randomUUID().toString());
                id = db.insert(DbConstants.TABLE_REC_WRONG, null, values);
                break;
            case MATCH_CH_COIN:
                //仅当 u_ch_coin 大于 0 时才插入
                id = -1L;
                // A missing key, zero or a negative amount leaves id at -1, so the method returns
                // null and notifies nobody.
                if(values.containsKey("u_ch_coin") && values.getAsInteger("u_ch_coin")>0) {
                    id = db.insert(DbConstants.TABLE_CH_COIN, null, values);
                }
                break;
            case MATCH_ANALYZE_DATA:
                id = db.insert(DbConstants.TABLE_ANALYZE_DATA, null, values);
                break;
            case MATCH_UPDATE_CLASS:
                // Plain inserts always mark the row for upload and overwrite any caller
                // modification_time. On success, observers of ".../update_class/update" are told
                // as well as the generic notifications below.
                values.put("is_need_sync", 1);
                values.put("modification_time", System.currentTimeMillis());
                id = db.insert(DbConstants.TABLE_UPDATE_CLASS, null, values);
                if (-1L != id) {
                    getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(),null);
                }
                break;
            // Init inserts leave is_need_sync as the caller gave it and force only
            // modification_time.
            case MATCH_UPDATE_CLASS_INIT:
                notify = true;
                values.put("modification_time", System.currentTimeMillis());
                id = db.insert(DbConstants.TABLE_UPDATE_CLASS, null, values);
                break;
            case MATCH_UPDATE_CH:
                // Same rules as the plain update_class insert, applied to update_ch.
                values.put("is_need_sync", 1);
                values.put("modification_time", System.currentTimeMillis());
                id = db.insert(DbConstants.TABLE_UPDATE_CH, null, values);
                if (-1L != id) {
                    getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(),null);
                }
                break;
            case MATCH_UPDATE_CH_INIT:
                notify = true;
                values.put("modification_time", System.currentTimeMillis());
                id = db.insert(DbConstants.TABLE_UPDATE_CH, null, values);
                break;
            case MATCH_BABY_INFO:
                id = db.insert(DbConstants.TABLE_BABY_INFO, null, values);
                break;
            case MATCH_PROP_CONFIG:
                id = db.insert(DbConstants.TABLE_PROP_CONFIG, null, values);
                break;
            case MATCH_PROP_LOG:
                id = db.insert(DbConstants.TABLE_PROP_LOG, null, values);
                break;
            case MATCH_PROP_LOG_INIT:
                notify = true;
                // prop_log uses the column name isNeedSync, not the is_need_sync used by the other
                // tables; init inserts always store 0.
                values.put("isNeedSync", 0);
                id = db.insert(DbConstants.TABLE_PROP_LOG, null, values);
                break;
            case MATCH_REVIEW_LOG:{
                //兼容clzId、clzType字段
                if( !values.containsKey("createTime")) values.put("createTime", System.currentTimeMillis());
                // Missing createTime and updateTime default to now, while is_need_sync stays as
                // the caller gave it, unlike the plain update path, which forces it to 1.
                if( !values.containsKey("updateTime")) values.put("updateTime", System.currentTimeMillis());
                // clzId and clzType are kept in step: whichever is present is copied as text into
                // the other. For example, clzType 3 with no clzId also stores clzId "3"; when both
                // are given, neither changes.
                if( !values.containsKey("clzId") && values.containsKey("clzType")) values.put("clzId",values.get("clzType")+"");
                if( !values.containsKey("clzType") && values.containsKey("clzId")) values.put("clzType",values.get("clzId")+"");
                id = db.insert(DbConstants.TABLE_REVIEW_LOG,null,values);
                break;
            }
            case MATCH_REVIEW_LOG_INIT:{
                //兼容clzId、clzType字段
                notify = true;
                // Init review-log inserts always store is_need_sync 0 and, unlike the plain path,
                // do not default createTime or updateTime.
                values.put("is_need_sync",0);
                if( !values.containsKey("clzId") && values.containsKey("clzType")) values.put("clzId",values.get("clzType")+"");
                if( !values.containsKey("clzType") && values.containsKey("clzId")) values.put("clzType",values.get("clzId")+"");
                id = db.insert(DbConstants.TABLE_REVIEW_LOG,null,values);
                break;
            }
            // Fills the same defaults as the plain writing_record path but does not set notify, so
            // it still notifies the plain URI; it only skips the ".../update" notification.
            case MATCH_WRITING_RECORD_INIT:{
                if( !values.containsKey("endTime")) values.put("endTime", System.currentTimeMillis());
                if( !values.containsKey("pkgName")) values.put("pkgName", getContext().getPackageName());
                id = db.insert(DbConstants.TABLE_WRITING_RECORD, null, values);
                break;
            }
            case MATCH_WRITING_RECORD:{
                if( !values.containsKey("endTime")) values.put("endTime", System.currentTimeMillis());
                if( !values.containsKey("pkgName")) values.put("pkgName", getContext().getPackageName());
                id = db.insert(DbConstants.TABLE_WRITING_RECORD, null, values);
                if (-1L != id) {
                    getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(),null);
                }
                break;
            }
            case MATCH_FIRST_OPEN:{
                id = db.insert(DbConstants.TABLE_FIRST_OPEN, null, values);
                break;
            }
            default:
                throw new IllegalArgumentException("Undefined URI: " + uri);
        }
        // Runs only after a successful insert. For ".../rec_class" and new row id 42, observers of
        // both ".../rec_class" and ".../rec_class/42" are notified; the four init paths that set
        // notify reach only the id URI.
        if (-1L != id) {
            if (!notify) getContext().getContentResolver().notifyChange(uri,null);
            getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(uri, id),null);
            returnUri = ContentUris.withAppendedId(uri, id);
        }
        return returnUri;
    }

    /**
     * Deletes rows matching the caller's selection, from the plain table paths only; the "/init"
     * codes fall to default and throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case MATCH_REC_CLASS:
                count = db.delete(DbConstants.TABLE_REC_CLASS, selection, selectionArgs);
                break;
            case MATCH_REC_CH:
                count = db.delete(DbConstants.TABLE_REC_CH, selection, selectionArgs);
                break;
            case MATCH_REC_WRONG:
                count = db.delete(DbConstants.TABLE_REC_WRONG, selection, selectionArgs);
                break;
            case MATCH_CH_COIN:
                count = db.delete(DbConstants.TABLE_CH_COIN, selection, selectionArgs);
                break;
            case MATCH_ANALYZE_DATA:
                count = db.delete(DbConstants.TABLE_ANALYZE_DATA, selection, selectionArgs);
                break;
            case MATCH_UPDATE_CLASS:
                count = db.delete(DbConstants.TABLE_UPDATE_CLASS, selection, selectionArgs);
                break;
            case MATCH_UPDATE_CH:
                count = db.delete(DbConstants.TABLE_UPDATE_CH, selection, selectionArgs);
                break;
            case MATCH_BABY_INFO:
                count = db.delete(DbConstants.TABLE_BABY_INFO, selection, selectionArgs);
                break;
            case MATCH_PROP_CONFIG:
                count = db.delete(DbConstants.TABLE_PROP_CONFIG, selection, selectionArgs);
                break;
            case MATCH_PROP_LOG:
                count = db.delete(DbConstants.TABLE_PROP_LOG, selection, selectionArgs);
                break;
            case MATCH_REVIEW_LOG: {
                count = db.delete(DbConstants.TABLE_REVIEW_LOG,selection,selectionArgs);
                break;
            }
            case MATCH_WRITING_RECORD:
                count = db.delete(DbConstants.TABLE_WRITING_RECORD,selection,selectionArgs);
                break;
            case MATCH_FIRST_OPEN:
                count = db.delete(DbConstants.TABLE_FIRST_OPEN,selection,selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Undefined URI: " + uri);
        }
        // Observers are told on the URI with "delete" appended, e.g. ".../rec_ch/delete", and only
        // when at least one row was removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("delete").build(),null);
        }
        return count;
    }

    /**
     * Returns the number of rows changed. Most branches write stamps or flags into the values
     * before updating.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            // rec_* updates always refresh the time column with the current milliseconds.
            case MATCH_REC_CLASS:
                values.put("time", System.currentTimeMillis());
                count = db.update(DbConstants.TABLE_REC_CLASS, values, selection, selectionArgs);
                break;
            case MATCH_REC_CH:
                values.put("time", System.currentTimeMillis());
                count = db.update(DbConstants.TABLE_REC_CH, values, selection, selectionArgs);
                break;
            case MATCH_REC_WRONG:
                values.put("time", System.currentTimeMillis());
                count = db.update(DbConstants.TABLE_REC_WRONG, values, selection, selectionArgs);
                break;
            case MATCH_CH_COIN:
                count = db.update(DbConstants.TABLE_CH_COIN, values, selection, selectionArgs);
                break;
            case MATCH_ANALYZE_DATA:
                count = db.update(DbConstants.TABLE_ANALYZE_DATA, values, selection, selectionArgs);
                break;
            // The init path stamps modification_time but leaves is_need_sync as supplied, which is
            // how ResetSyncFlagsJob clears the flag; the plain path below forces it back to 1.
            case MATCH_UPDATE_CLASS_INIT:
                values.put("modification_time", System.currentTimeMillis());
                count = db.update(DbConstants.TABLE_UPDATE_CLASS, values, selection, selectionArgs);
                break;
            case MATCH_UPDATE_CLASS:
                values.put("is_need_sync", 1);
                values.put("modification_time", System.currentTimeMillis());
                count = db.update(DbConstants.TABLE_UPDATE_CLASS, values, selection, selectionArgs);
                break;
            case MATCH_UPDATE_CH_INIT:
                values.put("modification_time", System.currentTimeMillis());
                count = db.update(DbConstants.TABLE_UPDATE_CH, values, selection, selectionArgs);
                break;
            case MATCH_UPDATE_CH:
                values.put("is_need_sync", 1);
                values.put("modification_time", System.currentTimeMillis());
                count = db.update(DbConstants.TABLE_UPDATE_CH, values, selection, selectionArgs);
                break;
            case MATCH_BABY_INFO:
                count = db.update(DbConstants.TABLE_BABY_INFO, values, selection, selectionArgs);
                break;
            case MATCH_PROP_CONFIG:
                count = db.update(DbConstants.TABLE_PROP_CONFIG, values, selection, selectionArgs);
                break;
            case MATCH_PROP_LOG:
            // Both prop_log paths set isNeedSync to 1 only when the caller omitted it, so an
            // update that should keep a row marked as synced must pass isNeedSync explicitly.
            case MATCH_PROP_LOG_INIT:
                if( !values.containsKey("isNeedSync")) values.put("isNeedSync",1);
                count = db.update(DbConstants.TABLE_PROP_LOG, values, selection, selectionArgs);
                break;
            // Plain review-log updates always mark the row for upload, default a missing
            // updateTime to now and mirror clzId and clzType as insert does.
            case MATCH_REVIEW_LOG:{
                values.put("is_need_sync",1);
                if( !values.containsKey("updateTime")) values.put("updateTime", System.currentTimeMillis());
                if( !values.containsKey("clzId") && values.containsKey("clzType")) values.put("clzId",values.get("clzType")+"");
                if( !values.containsKey("clzType") && values.containsKey("clzId")) values.put("clzType",values.get("clzId")+"");
                count = db.update(DbConstants.TABLE_REVIEW_LOG, values, selection, selectionArgs);
                break;
            }
            // Init updates always clear the flag. When the values carry no updateTime, they also
            // move updateTime to the current time, as happens for ReviewLogSyncJob2.
            case MATCH_REVIEW_LOG_INIT:{
                values.put("is_need_sync",0);
                if( !values.containsKey("updateTime")) values.put("updateTime", System.currentTimeMillis());
                if( !values.containsKey("clzId") && values.containsKey("clzType")) values.put("clzId",values.get("clzType")+"");
                if( !values.containsKey("clzType") && values.containsKey("clzId")) values.put("clzType",values.get("clzId")+"");
                count = db.update(DbConstants.TABLE_REVIEW_LOG, values, selection, selectionArgs);
                break;
            }
            // Both writing_record paths only fill pkgName with this app's package name when
            // absent; unlike insert, endTime is not defaulted here.
            case MATCH_WRITING_RECORD:
            case MATCH_WRITING_RECORD_INIT:
                if( !values.containsKey("pkgName")) values.put("pkgName", getContext().getPackageName());
                count = db.update(DbConstants.TABLE_WRITING_RECORD, values, selection, selectionArgs);
                break;
            case MATCH_FIRST_OPEN:{
                count = db.update(DbConstants.TABLE_FIRST_OPEN, values, selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Undefined URI: " + uri);
        }
        // Every update that changes rows, init or not, notifies the URI with "update" appended,
        // e.g. ".../update_class/init/update" for an init path.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri.buildUpon().appendPath("update").build(),null);
        }
        return count;
    }

    /**
     * The inherited behaviour calls insert once per element, so each row gets the same defaults
     * and notifications as a single insert.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return super.bulkInsert(uri, values);
    }

    /**
     * Serves files packed in the app's assets: a URI path such as "/assets/sounds/a.mp3" opens the
     * asset "sounds/a.mp3" through AssetManager.openFd, and any other path goes to the inherited
     * implementation.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try{
            if(uri.getPath().startsWith("/assets/")){
                return getContext().getAssets().openFd(uri.getPath().replace("/assets/",""));
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return super.openAssetFile(uri,mode);
    }
    
}
