/*
 * Writes chapter and class progress lists passed in with the job into the local content-provider
 * tables, then moves rows left under an earlier user id to the current one. onRun calls
 * syncChapters, syncClasses and migrateUserData in that order, so the migration sees the rows just
 * stored for userId and moves an old row only where userId has none for the same ids. Each sync
 * step reads the local rows for one uid into maps keyed by the row ids, then updates, skips or
 * inserts each server entry by that key. A change notification is sent however the steps end, and
 * the job never runs more than once.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.utils.IOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Stores server chapter and class progress for userId in the local provider, then moves rows left
 * under previousUserId over to userId. Local rows with pending changes are never overwritten.
 */
public class UserDataSyncJob extends Job {
    String                        userId;
    String                        previousUserId;
    /**
     * channels holds the chapter rows and classes the class rows, each a map from column name to
     * string value. Because the job is persisted, these lists are stored with it and must stay
     * serializable.
     */
    ArrayList<HashMap<String, String>> channels;
    ArrayList<HashMap<String, String>> classes;

    /**
     * It makes no network call, so it has no network requirement or delay. Since the single id
     * contains userId, at most one waiting sync exists per user.
     */
    public UserDataSyncJob(String userId, String previousUserId, ArrayList<HashMap<String, String>> chapters, ArrayList<HashMap<String, String>> classes) {
        // Priority is 1000. The second string is the class name joined to userId with no
        // separator, e.g. "com.elrotro.mgarden.job.UserDataSyncJob42" for userId "42".
        super(new Params(Priority.HIGH).persist().setSingleId(UserDataSyncJob.class.getName() + userId));
        this.userId = userId;
        this.previousUserId = previousUserId;
        this.channels = chapters;
        this.classes = classes;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Each step catches its own exceptions, so a failed chapter sync does not skip the class
        // sync or the migration.
        try{
        	syncChapters();
        	syncClasses();
        	migrateUserData();
        }finally{
            // Sent even when a step threw, so observers of the update_class/update URI always hear
            // that a sync attempt ended. Passing null names no originating observer.
            getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://com.elrotro.appstore.en.provider/update_class").buildUpon().appendPath("update").build(), null);
        }
    }

    /**
     * Upserts chapter rows keyed by uid + u_cls_id + u_ch_id. Only rows with is_need_sync 0 are
     * updated, rows with another value are left alone, and unknown keys are inserted. A null or
     * empty list does nothing.
     */
    private void syncChapters() {
        // The check also guards the channels.get(0) call in the query below.
        if(channels != null && channels.size()>0){
            Cursor cursor = null;
            try {
                ContentResolver cr = getApplicationContext().getContentResolver();
                // Only rows for the first entry's uid are read, so a server entry with a different
                // uid never matches and is inserted. A null cursor throws at moveToNext, and the
                // catch ends the step with nothing stored.
                cursor = cr.query(Uri.parse("content://com.elrotro.appstore.en.provider/update_ch"), null,
                        "uid = ?", new String[]{channels.get(0).get("uid")}, null);
                HashMap<String, Integer> localChs = new HashMap<String, Integer>();
                HashMap<String, Integer> localIds = new HashMap<String, Integer>();
                // Keys join the ids with '|', e.g. uid "7", class "12" and chapter "3" give
                // "7|12|3"; the server entries below are keyed the same way.
                StringBuilder key = new StringBuilder();
                while(cursor.moveToNext()){
                    // One builder is reset and reused for every cursor row and then for every
                    // server entry.
                    key.delete(0, key.length());
                    key.append(cursor.getString(cursor
                            .getColumnIndex("uid"))).append('|');
                    key.append(cursor.getString(cursor
                            .getColumnIndex("u_cls_id"))).append('|');
                    key.append(cursor.getString(cursor
                            .getColumnIndex("u_ch_id")));
                    String keyStr = key.toString();
                    localChs.put(keyStr, cursor.getInt(cursor.getColumnIndex("is_need_sync")));
                    localIds.put(keyStr, cursor.getInt(cursor.getColumnIndex("_id")));
                }
                // Column names are read before the early close on the next line; after that the
                // method needs only these names and the two maps.
                String[] columns = cursor.getColumnNames();
                IOUtils.closeQuietly(cursor);

                ContentValues values = new ContentValues();
                ArrayList<ContentValues> initValues = new ArrayList<ContentValues>();
                Uri chInit = Uri.parse("content://com.elrotro.appstore.en.provider/update_ch/init");
                for (HashMap<String, String> map : channels) {
                    key.delete(0, key.length());
                    key.append(map.get("uid")).append('|');
                    key.append(map.get("u_cls_id")).append('|');
                    key.append(map.get("u_ch_id"));
                    String keyStr = key.toString();
                    // Three outcomes: a local row with is_need_sync 0 is overwritten, a local row
                    // with any other value is neither updated nor duplicated, and a key not found
                    // locally is queued for insert.
                    if(localChs.containsKey(keyStr)){
                        if(localChs.get(keyStr) == 0){
                            // 此类已经存在，并needsync==0  更新
                            values.clear();
                            for(String column : columns){
                                if(map.containsKey(column)){
                                    values.put(column, map.get(column));
                                }
                            }

                            try {
                                // A failed update is dropped and the loop continues, so that row
                                // keeps its old values.
                                cr.update(chInit, values, "_id = ?", new String[]{localIds.get(keyStr) + ""});
                            } catch (Exception e) {
                            }
                            continue;
                        }

                    }else{
                        // 此类不存在，直接insert;
                        ContentValues insertValues = new ContentValues();
                        // Put first, so a server field named is_need_sync that matches a column
                        // overrides this 0.
                        insertValues.put("is_need_sync", 0);
                        for(String column : columns){
                            if(map.containsKey(column)){
                                insertValues.put(column, map.get(column));
                            }
                        }
                        initValues.add(insertValues);
                    }
                }
                // If the bulk insert throws, the catch below drops the error, and rows already
                // updated by the loop stay updated.
                if(initValues.size() > 0){
                    ContentValues[] v = new ContentValues[initValues.size()];
                    initValues.toArray(v);
                    cr.bulkInsert(chInit, v);
                }
            } catch (Exception e) {
            }finally {
                IOUtils.closeQuietly(cursor);
            }
        }
    }


    /**
     * Same rules as syncChapters, with rows keyed by uid + u_cls_id only.
     */
    private void syncClasses() {
        // The check also guards the classes.get(0) call in the query below.
        if(classes != null && classes.size()>0){
            Cursor cursor = null;
            try {
                ContentResolver cr = getApplicationContext().getContentResolver();
                cursor = cr.query(Uri.parse("content://com.elrotro.appstore.en.provider/update_class"), null,
                        "uid = ?", new String[]{classes.get(0).get("uid")}, null);
                HashMap<String, Integer> localCs = new HashMap<String, Integer>();
                HashMap<String, Integer> localIds = new HashMap<String, Integer>();
                StringBuilder key = new StringBuilder();
                while (cursor.moveToNext()) {
                    // Keys join uid and u_cls_id directly, e.g. "7" and "12" give "712", and the
                    // server entries are built the same way.
                    key.delete(0, key.length());
                    key.append(cursor.getString(cursor
                            .getColumnIndex("uid")));
                    key.append(cursor.getString(cursor
                            .getColumnIndex("u_cls_id")));
                    String keyStr = key.toString();
                    localCs.put(keyStr, cursor.getInt(cursor.getColumnIndex("is_need_sync")));
                    localIds.put(keyStr, cursor.getInt(cursor.getColumnIndex("_id")));
                }
                String[] columns = cursor.getColumnNames();
                IOUtils.closeQuietly(cursor);

                ContentValues values = new ContentValues();
                ArrayList<ContentValues> initValues = new ArrayList<ContentValues>();
                Uri clsInit = Uri.parse("content://com.elrotro.appstore.en.provider/update_class/init");
                for (HashMap<String, String> map : classes) {
                    key.delete(0, key.length());
                    key.append(map.get("uid"));
                    key.append(map.get("u_cls_id"));
                    String keyStr = key.toString();
                    if (localCs.containsKey(keyStr)) {
                        // Only rows with is_need_sync 0 are written; rows with any other value
                        // fall through, and nothing is written for them.
                        if (localCs.get(keyStr) == 0) {
                            // 此类已经存在，并needsync==0 更新
                            values.clear();
                            for (String column : columns) {
                                if (map.containsKey(column)) {
                                    values.put(column, map.get(column));
                                }
                                try {
                                    cr.update(clsInit, values, "_id = ?", new String[]{localIds.get(keyStr) + ""});
                                } catch (Exception e) {
                                }
                            }
                            continue;
                        }

                    } else {
                        // 此类不存在，直接insert;
                        ContentValues insertValues = new ContentValues();
                        insertValues.put("is_need_sync", 0);
                        for (String column : columns) {
                            if (map.containsKey(column)) {
                                insertValues.put(column, map.get(column));
                            }
                        }
                        initValues.add(insertValues);
                    }
                }
                // All class keys not found locally go in a single bulk insert after the loop.
                if(initValues.size() > 0){
                    ContentValues[] v = new ContentValues[initValues.size()];
                    initValues.toArray(v);
                    cr.bulkInsert(clsInit, v);
                }
            } catch (Exception e) {
            }finally {
                IOUtils.closeQuietly(cursor);
            }
        }
    }



    /**
     * Moves class rows, then chapter rows, from previousUserId to userId. Skipped when
     * previousUserId is empty or equals userId. A row moves only if userId has no row for the same
     * class (or class and chapter); otherwise it stays under the old id.
     */
    private void migrateUserData() {
        if(!TextUtils.isEmpty(previousUserId) && !TextUtils.equals(previousUserId, userId)){
            //需要迁移
            String oldId = previousUserId;
            Cursor cursor = null;
            try {
                ContentResolver cr = getApplicationContext().getContentResolver();
                // Maps each of the old user's class ids to its row _id. If the old user has two
                // rows with the same u_cls_id, only the last one read is kept and moved.
                cursor = cr.query(Uri.parse("content://com.elrotro.appstore.en.provider/update_class"), new String[]{"_id", "u_cls_id"}, "uid = ?", new String[]{oldId}, null);

                HashMap<String, Integer> classIds = new HashMap<String, Integer>();
                // A null cursor leaves the map empty, so no class rows move.
                if(cursor != null){
                    while(cursor.moveToNext()){
                        classIds.put(cursor.getString(1), cursor.getInt(0));
                    }
                }
                // Closed before the next query reuses the variable.
                IOUtils.closeQuietly(cursor);

                if(classIds.size()>0){
                    // Collects the class ids userId already owns, including rows that syncClasses
                    // has just inserted.
                    cursor = cr.query(Uri.parse("content://com.elrotro.appstore.en.provider/update_class"), new String[]{"u_cls_id"}, "uid = ?", new String[]{userId}, null);
                    // A null cursor here moves no class rows; the chapter pass still runs.
                    if(cursor!=null){
                        HashSet<String> currentIds = new HashSet<String>();
                        while(cursor.moveToNext()){
                            currentIds.add(cursor.getString(0));
                        }

                        ContentValues values = new ContentValues();
                        // Only uid is rewritten, one row at a time by _id, so each moved row keeps
                        // its _id and its other values.
                        values.put("uid", userId);
                        Uri uri = Uri.parse("content://com.elrotro.appstore.en.provider/update_class");
                        for(String s: classIds.keySet()){
                            if(!currentIds.contains(s)){
                                cr.update(uri, values, "_id=?", new String[]{classIds.get(s)+""});
                            }
                        }
                    }
                }

                // Reused for chapters, keyed by u_cls_id + u_ch_id; uid is already fixed by the
                // query.
                classIds.clear();
                IOUtils.closeQuietly(cursor);
                cursor = cr.query(Uri.parse("content://com.elrotro.appstore.en.provider/update_ch"), new String[]{"_id", "u_cls_id", "u_ch_id"}, "uid = ?", new String[]{oldId}, null);

                if(cursor!=null){
                    while(cursor.moveToNext()){
                        // Chapter keys join u_cls_id and u_ch_id with no separator, e.g. class
                        // "12" and chapter "3" give "123"; the uid is already fixed by the query.
                        classIds.put(cursor.getString(1) + cursor.getString(2), cursor.getInt(0));
                    }
                    IOUtils.closeQuietly(cursor);
                    if(classIds.size() > 0){
                        // Chapter keys that userId already has, including rows syncChapters has
                        // just stored.
                        cursor = cr.query(Uri.parse("content://com.elrotro.appstore.en.provider/update_ch"), new String[]{"u_cls_id", "u_ch_id"}, "uid = ?", new String[]{userId}, null);
                        if(cursor!=null){
                            HashSet<String> currentIds = new HashSet<String>();
                            while(cursor.moveToNext()){
                                currentIds.add(cursor.getString(0)+cursor.getString(1));
                            }

                            ContentValues values = new ContentValues();
                            values.put("uid", userId);
                            Uri uri = Uri.parse("content://com.elrotro.appstore.en.provider/update_ch");
                            // An old chapter whose key is already present for userId stays under
                            // previousUserId.
                            for(String s: classIds.keySet()){
                                if(!currentIds.contains(s)){
                                    // Each row is updated on its own, with no transaction. An
                                    // exception stops the migration, and rows moved before it stay
                                    // moved.
                                    cr.update(uri, values, "_id=?", new String[]{classIds.get(s)+""});
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }finally {
                IOUtils.closeQuietly(cursor);
            }
        }
    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable that escapes onRun cancels the job instead of scheduling another run.
        return RetryConstraint.CANCEL;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected int getRetryLimit() {
        // Together with CANCEL above, this gives the job a single run.
        return 1;
    }
}
