/*
 * Uploads one user's study logs and queues their deletion once the server accepts them. onRun
 * needs a saved uid and token, and the saved uid must equal the job's uid. collectStudyLogs then
 * reads that user's rows from rec_class, rec_ch and rec_wrong into the cls, ch and errs lists. If
 * any list is non-empty, the lists are posted as JSON with the uid and token. An HTTP failure
 * throws so the queue retries with exponential backoff, while a success result passes the same
 * records to DeleteSyncedRecordsJob, which deletes them by play_id.
 */
package com.elrotro.mgarden.job;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.constant.Constant;
import com.elrotro.mgarden.network.Network;
import com.elrotro.mgarden.utils.IOUtils;
import com.elrotro.mgarden.utils.PreferencesUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 同步学习日志工作
 *
 */
public class UploadStudyLogJob extends Job {
    private String uid;

    public UploadStudyLogJob(String uid) {
        // The single id UploadStudyLogJob@uid lets the queue keep one waiting upload per user; the
        // job needs network, waits at least 600 ms and is persisted.
        super(new Params(Priority.LOW)
                .setSingleId(UploadStudyLogJob.class.getSimpleName() + "@" + uid)
                .addTags(UploadStudyLogJob.class.getSimpleName(),
                        uid, UploadStudyLogJob.class.getSimpleName() + "@" + uid)
                .persist().setDelayMs(600).requireNetwork());
        this.uid = uid;

    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String uid = PreferencesUtils.getString(getApplicationContext(), "SP_UID_KEY");
        String token = PreferencesUtils.getString(getApplicationContext(), "SP_TOKEN_KEY");
        // Without a saved login nothing is uploaded and nothing is retried.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            return;
        }
        if (!TextUtils.equals(uid, this.uid)) {
            return;
        }
        Map<String, List<Map<String, String>>> records = collectStudyLogs(uid);
        // All three keys are always present from collectStudyLogs; for example, 2 class rows, no
        // ch rows and 1 wrong row give 3, so the upload goes ahead.
        int recordSize = records.get("cls").size() + records.get("ch").size() + records.get("errs")
                .size();
        if (recordSize > 0) {
            Logger.i("开始同步学习日志！");

            Map<String, String> params = new HashMap<>();
            // Equal to the job's uid here, because of the check above.
            params.put("uid", PreferencesUtils.getString(getApplicationContext(), "SP_UID_KEY"));
            params.put("token", PreferencesUtils.getString(getApplicationContext(), "SP_TOKEN_KEY"));
            params.put("data", JSONObject.toJSONString(records));

            Response response = Network.doPostSync("https://server.example:443/myt_das/gradeMarketAction_uploadClassStudyLog.do", params);
            if (!response.isSuccessful()) {
                Logger.i("同步学习日志失败：" + response.code() + " " + response.message());
                // The response is closed before throwing so its connection is released; the throw
                // leads to shouldReRunOnThrowable and up to 3 runs.
                response.close();
                throw new IOException("Unexpected code: " + response.code() + " " + response
                        .message());
            }
            BResponceBean responceBean = JSONObject.parseObject(response.body().string(),
                    BResponceBean.class);
            // Any other result is only logged and does not throw, so the rows stay for a later
            // run.
            if (responceBean.getResult() == Constant.REQUEST_SUCCEED) {
                Logger.i("同步学习日志成功！");
 				MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new DeleteSyncedRecordsJob(records));
            } else {
                Logger.i("同步学习日志失败：" + responceBean.getDescription());
            }
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable,
                                                     int runCount, int maxRunCount) {

        return RetryConstraint.createExponentialBackoff(runCount, 10000);
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }

    /**
     * 通过uid检索关卡记录
     */
    private Cursor queryClassCursor(String uid) {
        // A null projection returns all columns, which become the record's keys.
        return getApplicationContext().getContentResolver().query(Uri.parse(
                "content://com.elrotro.appstore.en.provider/rec_class"), null, "uid = ?", new String[]{uid}, null);
    }

    /**
     * 通过uid检索闯关记录
     */
    private Cursor queryChCursor(String uid) {
        return getApplicationContext().getContentResolver().query(Uri.parse(
                "content://com.elrotro.appstore.en.provider/rec_ch"), null, "uid = ?", new String[]{uid}, null);
    }

    /**
     * Reads that user's rows from rec_wrong, which fill the errs list.
     */
    private Cursor queryWrongCursor(String uid) {
        return getApplicationContext().getContentResolver().query(Uri.parse(
                "content://com.elrotro.appstore.en.provider/rec_wrong"), null, "uid = ?", new String[]{uid}, null);
    }

    private Map<String, List<Map<String, String>>> collectStudyLogs(String uid) {
        // The three lists are put before any query, so they exist even when a cursor is null.
        Map<String, List<Map<String, String>>> logs = new HashMap<>(3);
        List<Map<String, String>> cls = new LinkedList<>();
        List<Map<String, String>> chs = new LinkedList<>();
        List<Map<String, String>> errs = new LinkedList<>();
        logs.put("cls", cls);
        logs.put("ch", chs);
        logs.put("errs", errs);
        Cursor cursor = queryClassCursor(uid);
        if (cursor != null) {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                // The capacity hints 6, 12 and 7 only size the maps; rows with more columns still
                // fit.
                Map<String, String> cl = new HashMap<>(6);
                cls.add(cl);
                for (String column : columns) {
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    // Null or empty values are left out of the record.
                    if (!TextUtils.isEmpty(value)) {
                        cl.put(column, value);
                    }
                }
            }
        }
        // Each cursor is closed before the next query reuses the variable.
        IOUtils.closeQuietly(cursor);

        cursor = queryChCursor(uid);
        if (cursor != null) {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, String> ch = new HashMap<>(12);
                chs.add(ch);
                for (String column : columns) {
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    if (!TextUtils.isEmpty(value)) {
                        ch.put(column, value);
                    }
                }
            }
        }
        IOUtils.closeQuietly(cursor);

        cursor = queryWrongCursor(uid);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column names are read per row here; the result matches reading them once.
                String[] columns = cursor.getColumnNames();
                Map<String, String> err = new HashMap<>(7);
                errs.add(err);
                for (String column : columns) {
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    if (!TextUtils.isEmpty(value)) {
                        err.put(column, value);
                        // A non-empty u_study_wrong_times value is also stored under
                        // u_ch_wrong_times, so each error record carries it under both names.
                        if ("u_study_wrong_times".equals(column)) {
                            err.put("u_ch_wrong_times", value);
                        }
                    }
                }
            }
        }
        IOUtils.closeQuietly(cursor);
        return logs;
    }

}
