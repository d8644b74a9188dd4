/*
 * Downloads a user's chapter and class progress with a blocking POST and merges it into two
 * content-provider tables on the job queue's worker thread. onRun sends uid and token, parses the
 * body into a StudyLogResponseBean and, when its result matches Constant.REQUEST_SUCCEED, passes
 * the "ch" and "cls" lists from its info map to saveProgress. saveProgress reads the local rows
 * for one uid into maps keyed by the row ids, then overwrites rows whose is_need_sync is 0, leaves
 * other existing rows alone, and bulk-inserts keys it did not find. Throwables that escape onRun
 * are retried with exponential backoff, up to three runs in all.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.bean.StudyLogResponseBean;
import com.elrotro.mgarden.constant.Constant;
import com.elrotro.mgarden.network.Network;
import com.elrotro.mgarden.utils.IOUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Fetches class and chapter progress for userId from the server and stores it locally with the
 * same upsert rules as UserDataSyncJob.
 */
public class ClassProgressJob extends Job {
    /**
     * Both values are sent as request parameters, and because the job is persisted they are stored
     * with it and survive an app restart.
     */
    private String userId;
    private String token;

    public ClassProgressJob(String userId, String token) {
        // Runs at MID priority, only while a network is available, and no sooner than 600 ms after
        // it is added. The tags let callers find or cancel jobs by user, by job type or by token.
        // The single id is the simple class name joined to the token with '@', so at most one
        // waiting job exists per token.
        super(new Params(Priority.MID)
                .requireNetwork()
                .delayInMs(600L)
                .persist()
                .addTags(userId, ClassProgressJob.class.getSimpleName(),
                        ClassProgressJob.class.getSimpleName() + "@" + token)
                .setSingleId(ClassProgressJob.class.getSimpleName() + "@" + token)
                .persist());
        this.userId = userId;
        this.token = token;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // Missing credentials end the run as a success, so no retry is scheduled.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("token", token);
        // Blocking call on the worker thread; anything it throws escapes onRun and goes through
        // shouldReRunOnThrowable.
        Response response = Network.doPostSync("https://api.example:7776/das/getClassProgress", params);
        // A non-2xx response, or a failure saving the rows, throws and triggers a retry; a 2xx
        // whose result is not 1 finishes without saving and without a retry.
        if (response.isSuccessful()) {
            // string() reads the whole body and closes it, so only the error branch needs close().
            // A body that parses to null, or a bean without an info map, throws a
            // NullPointerException here or just below, and that is retried like any other failure.
            StudyLogResponseBean bean = JSONObject.parseObject(response.body().string(), StudyLogResponseBean.class);
            Logger.i(JSONObject.toJSONString(bean));
            if (Constant.REQUEST_SUCCEED == bean.getResult()) {
                // Either list may be null or empty; saveProgress then skips that table.
                saveProgress(bean.getInfo().get("ch"),
                        bean.getInfo().get("cls"));
            }
        } else {
            response.close();
            throw new Exception("error");
        }
    }

    /**
     * Upserts chapters, then classes. Rows with nonzero is_need_sync are left untouched, unknown
     * keys are inserted with is_need_sync 0, and only fields matching local columns are copied.
     * Each list is queried by the uid of its first entry.
     */
    public void saveProgress(ArrayList<HashMap<String, String>> chapters, ArrayList<HashMap<String, String>> classes) {
        // One cursor variable serves both queries, so the finally block can close whichever one is
        // open when an exception hits.
        ContentResolver cr = getApplicationContext().getContentResolver();
        Cursor cursor = null;
        try {
            if (chapters != null && chapters.size() > 0) {
                // Only the first entry's uid is queried, so an entry with a different uid never
                // matches a local key and is always inserted. A null cursor makes moveToNext
                // throw, and the outer catch turns that into a failed run.
                cursor = cr.query(Uri.parse("content://com.elrotro.appstore.en.provider/update_ch"), null,
                        "uid = ?", new String[]{chapters.get(0).get("uid")}, null);
                // Both maps use the same key: localChs holds is_need_sync for the skip check, and
                // localIds holds _id for the update's selection.
                HashMap<String, Integer> localChs = new HashMap<String, Integer>();
                HashMap<String, Integer> localIds = new HashMap<String, Integer>();
                while (cursor.moveToNext()) {
                    String keyStr = cursor.getString(cursor
                            .getColumnIndex("uid"))
                            + "|" + cursor.getString(cursor
                            .getColumnIndex("u_cls_id"))
                            + "|" + cursor.getString(cursor
                            .getColumnIndex("u_ch_id"));
                    localChs.put(keyStr, cursor.getInt(cursor.getColumnIndex("is_need_sync")));
                    localIds.put(keyStr, cursor.getInt(cursor.getColumnIndex("_id")));
                }
                // The null projection returns every column of the table, so only server fields
                // whose names match a column are copied and any other fields are dropped.
                String[] columns = cursor.getColumnNames();

                // One ContentValues is cleared and reused for each update, while each insert gets
                // its own because inserts are kept until the bulk insert.
                ContentValues values = new ContentValues();
                ArrayList<ContentValues> initValues = new ArrayList<ContentValues>();
                Uri chInit = Uri.parse("content://com.elrotro.appstore.en.provider/update_ch/init");
                for (HashMap<String, String> map : chapters) {
                    // Built like the cursor key, e.g. "7", "12" and "3" give "7|12|3".
                    String keyStr = map.get("uid") + "|" + map.get("u_cls_id") + "|" + map.get("u_ch_id");
                    // Duplicate server entries for a key that exists locally update the same row
                    // twice, and the last one wins; duplicates of a new key are both queued and
                    // both inserted.
                    if (localChs.containsKey(keyStr)) {
                        if (localChs.get(keyStr) == 0) {
                            // 此类已经存在，并needsync==0  更新
                            values.clear();
                            for (String column : columns) {
                                if (map.containsKey(column)) {
                                    values.put(column, map.get(column));
                                }
                            }

                            // An exception from this update is dropped; the row keeps its old
                            // values and the loop moves on.
                            try {
                                cr.update(chInit, values, "_id = ?", new String[]{localIds.get(keyStr) + ""});
                            } catch (Exception e) {
                            }
                            continue;
                        }

                    } else {
                        // 此类不存在，直接insert;
                        ContentValues insertValues = new ContentValues();
                        // Put first, so a server field named is_need_sync that is also a column
                        // replaces this 0.
                        insertValues.put("is_need_sync", 0);
                        for (String column : columns) {
                            if (map.containsKey(column)) {
                                insertValues.put(column, map.get(column));
                            }
                        }
                        initValues.add(insertValues);
                    }
                }
                // All new chapter rows go in one bulkInsert after the loop; if it throws, the
                // error is dropped and the class pass still runs.
                try {
                    if (initValues.size() > 0) {
                        ContentValues[] v = new ContentValues[initValues.size()];
                        initValues.toArray(v);
                        cr.bulkInsert(chInit, v);
                    }
                } catch (Exception e) {
                }
                // Closed here before the class query reuses the variable.
                IOUtils.closeQuietly(cursor);
            }
            if (classes != null && classes.size() > 0) {
                cursor = cr.query(Uri.parse("content://com.elrotro.appstore.en.provider/update_class"), null,
                        "uid = ?", new String[]{classes.get(0).get("uid")}, null);
                // Class keys join uid and u_cls_id with no separator, e.g. uid "7" and class "12"
                // give "712", and the server entries below are keyed the same way.
                HashMap<String, Integer> localCs = new HashMap<String, Integer>();
                HashMap<String, Integer> localIds = new HashMap<String, Integer>();
                while (cursor.moveToNext()) {
                    String keyStr = cursor.getString(cursor
                            .getColumnIndex("uid"))
                            + cursor.getString(cursor
                            .getColumnIndex("u_cls_id"));
                    localCs.put(keyStr, cursor.getInt(cursor.getColumnIndex("is_need_sync")));
                    localIds.put(keyStr, cursor.getInt(cursor.getColumnIndex("_id")));
                }
                String[] columns = cursor.getColumnNames();

                ContentValues values = new ContentValues();
                ArrayList<ContentValues> initValues = new ArrayList<ContentValues>();
                for (HashMap<String, String> map : classes) {
                    String keyStr = map.get("uid") + map.get("u_cls_id");
                    if (localCs.containsKey(keyStr)) {
                        if (localCs.get(keyStr) == 0) {
                            // 此类已经存在，并needsync==0 更新
                            values.clear();
                            for (String column : columns) {
                                if (map.containsKey(column)) {
                                    values.put(column, map.get(column));
                                }
                            }
                            try {
                                // As with chapters, a failed update is dropped and the loop
                                // continues with the next entry.
                                cr.update(Uri.parse("content://com.elrotro.appstore.en.provider/update_class/init"), values, "_id = ?", new String[]{localIds.get(keyStr) + ""});
                            } catch (Exception e) {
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
                try {
                    if (initValues.size() > 0) {
                        ContentValues[] v = new ContentValues[initValues.size()];
                        initValues.toArray(v);
                        cr.bulkInsert(Uri.parse("content://com.elrotro.appstore.en.provider/update_class/init"), v);
                    }
                } catch (Exception e) {
                }
                IOUtils.closeQuietly(cursor);
            }
        } catch (Exception e) {
            // a failure while reading the local rows stops the remaining work and fails the run,
            // so the queue retries it
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Every throwable gets another run; the delay starts at 10 seconds and doubles with the
        // run count, e.g. 10 s after the first failure and 20 s after the second.
        return RetryConstraint.createExponentialBackoff(runCount, 10000L);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected int getRetryLimit() {
        // Allows at most three runs; after the third failure the job is cancelled and the empty
        // onCancel is called.
        return 3;
    }
}
