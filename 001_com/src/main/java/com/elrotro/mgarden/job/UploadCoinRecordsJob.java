/*
 * Uploads one user's coin records and queues their deletion once the server reports success. onRun
 * first checks that the uid saved in preferences still matches the job's uid. collectCoinRecords
 * then drops ch_coin rows whose u_ch_coin is 0 or less and reads the rest into maps under
 * cls_coin. These go to the server as JSON with the stored uid and token. An HTTP failure throws
 * so the queue retries with backoff, while a success result hands the same maps to
 * DeleteCoinRecordsJob.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class UploadCoinRecordsJob extends Job {
    private String uid;

    protected UploadCoinRecordsJob(String uid) {
        // Runs only with network, at least 600 ms after being added, and is persisted; the single
        // id UploadCoinRecordsJob@uid lets the queue keep one waiting upload per user.
        super(new Params(Priority.LOW).requireNetwork().setDelayMs(600).persist().addTags(uid, UploadCoinRecordsJob
                .class.getSimpleName(), UploadCoinRecordsJob.class.getSimpleName() + "@" + uid).setSingleId(UploadCoinRecordsJob
                .class.getSimpleName() +
                "@" + uid).persist());
        this.uid = uid;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String contrastUid = PreferencesUtils.getString(getApplicationContext(), "SP_UID_KEY");
        // A job queued for a user who is no longer the saved one ends without uploading.
        if (!TextUtils.equals(uid, contrastUid)) {
            return;
        }
        Map<String, List<Map<String, String>>> records = collectCoinRecords();
        int recordSize = 0;
        // Only the cls_coin list exists, so this is its row count.
        for (List<Map<String, String>> value : records.values()) {
            recordSize += value.size();
        }
        if (recordSize > 0) {
            Logger.i("开始同步麦币记录");
            final Map<String, String> params = new HashMap<>();
            params.put("uid", PreferencesUtils.getString(getApplicationContext(), "SP_UID_KEY"));
            params.put("token", PreferencesUtils.getString(getApplicationContext(), "SP_TOKEN_KEY"));
            params.put("data", JSONObject.toJSONString(records));
            Response response = Network.doPostSync("https://server.example:443/myt_wheat/wheatAction_uploadMarketWheat.do", params);
            // Throwing sends the failure to shouldReRunOnThrowable, giving up to 3 runs with
            // exponential backoff.
            if (!response.isSuccessful()) {
                Logger.i("返回：" + response.body().string());
                Logger.i("同步麦币记录失败：" + response.code() + ":" + response
                        .message());
                throw new IOException("Unexpected code " + response);
            }
            String bodyText = response.body().string();
            BResponceBean responceBean = JSONObject.parseObject(bodyText, BResponceBean.class);
            Logger.i("返回：" + bodyText);
            // Only a success result queues the delete job; any other result is logged and the rows
            // stay in ch_coin for a later run.
            if (responceBean.getResult() == Constant.REQUEST_SUCCEED) {
                Logger.i("同步麦币记录成功");
				MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new DeleteCoinRecordsJob(records));
            }else{
                Logger.i("同步麦币记录：" + responceBean.getDescription());
            }
        } else {
            Logger.i("无需要同步的麦币记录");
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {

        return RetryConstraint.createExponentialBackoff(runCount, 10000);
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }

    private Cursor queryCoinCursor() {
        ContentResolver resolver = getApplicationContext().getContentResolver();
        // Rows with u_ch_coin of 0 or less are removed before the query, so they are never
        // uploaded.
        resolver.delete(Uri.parse("content://com.elrotro.appstore.en.provider/ch_coin"), "u_ch_coin <= ?", new
                String[]{"0"});
        return resolver.query(Uri
                .parse("content://com.elrotro.appstore.en.provider/ch_coin"), null, null, null, null);
    }

    private Map<String, List<Map<String, String>>> collectCoinRecords() {
        Map<String, List<Map<String, String>>> records = new HashMap<>(1);
        List<Map<String, String>> coinList = new ArrayList<>();
        records.put("cls_coin", coinList);
        Cursor cursor = queryCoinCursor();
        if (cursor != null) {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, String> item = new HashMap<>(columns.length);
                coinList.add(item);
                for (String column : columns) {
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    // Null or empty column values are left out, so such a column is absent from
                    // that record's JSON.
                    if (!TextUtils.isEmpty(value)) {
                        item.put(column, value);
                    }
                }
            }
        }
        // Reached also when the query returned null.
        IOUtils.closeQuietly(cursor);
        return records;
    }

}
