/*
 * Uploads the signed-in user's study logs: class records, chapter records and wrong-answer
 * records, read from three content-provider tables and selected only by uid. It first checks that
 * a uid and token are saved and that the uid matches the one the job was queued for. It then posts
 * all three lists as one JSON field and, on a success result, queues RemoveHaveSyncLearnLogJob
 * with the same map. Nothing is sent when all three lists are empty.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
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

public class LearnLogSyncJob extends Job {
    private String uid;

    /**
     * Low priority, persisted across restarts, needs network and waits 600 ms; the single id per
     * uid collapses repeated requests for the same user.
     */
    public LearnLogSyncJob(String uid) {
        super(new Params(Priority.LOW)
                .setSingleId(LearnLogSyncJob.class.getSimpleName() + "@" + uid)
                .addTags(LearnLogSyncJob.class.getSimpleName(), uid, LearnLogSyncJob.class.getSimpleName() + "@" + uid)
                .persist()
                .delayInMs(600)
                .requireNetwork());
        this.uid = uid;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        String uid = PreferencesUtils.getString(getApplicationContext(), Constant.SP_UID_KEY);
        String token = PreferencesUtils.getString(getApplicationContext(), Constant.SP_TOKEN_KEY);
        // Returns quietly when either credential is missing, since the request would otherwise
        // carry an empty uid or token.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            return;
        }
        if (!TextUtils.equals(uid, this.uid)) {//不是同一人就放弃
            return;
        }
        Map<String, List<Map<String, String>>> data = queryNeedSyncLearnLog(uid);
        // The three get calls rely on queryNeedSyncLearnLog always putting all three keys; for
        // example, 0 class, 3 chapter and 1 wrong-answer rows sum to 4, so the upload goes ahead.
        if(data.get("cls").size()+data.get("ch").size()+data.get("errs").size()>0){//需要同步才同步
            Logger.i("开始同步学习日志！");
            Map<String, String> params = new HashMap<>();
            params.put("uid", PreferencesUtils.getString(getApplicationContext(), Constant.SP_UID_KEY));
            params.put("token", PreferencesUtils.getString(getApplicationContext(), Constant.SP_TOKEN_KEY));
            params.put("data", JSONObject.toJSONString(data));
            Response response = Network.doPostSync("https://api.garden.example:443/myt_das/gradeMarketAction_uploadClassStudyLog.do", params);
            // On a non-2xx status the response is closed before throwing, so the job queue sees
            // the failure; a 2xx reply with a failing result is only logged.
            if(!response.isSuccessful()){
                Logger.i("同步学习日志失败："+response.code()+" "+response.message());
                response.close();
                throw new IOException("Unexpected code: " + response.code() + " " + response.message());
            }
            BResponceBean bResponceBean = JSONObject.parseObject(response.body().string(), BResponceBean.class);
            // Only a confirmed result passes the map on to RemoveHaveSyncLearnLogJob; this job
            // never deletes rows itself, so after a failed upload the same rows are read again on
            // the next run.
            if(bResponceBean.getResult() == Constant.REQUEST_SUCCEED){
                Logger.i("同步学习日志成功！");
                MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new RemoveHaveSyncLearnLogJob(data));
            }else{
                Logger.i("同步学习日志失败："+bResponceBean.getDescription());
            }
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    /**
     * The three queries select by uid alone, with no sync flag, so every stored row of that user
     * is sent on each run until it is removed.
     */
    private Cursor queryRecClass(String uid){
        ContentResolver mContentResolver=getApplicationContext().getContentResolver();
        return mContentResolver.query(Uri.parse("content://com.elrotro.appstore.en.provider/rec_class"), null, "uid = ?", new String[]{uid}, null);
    }

    private Cursor queryRecCh(String uid) {
        ContentResolver mContentResolver = getApplicationContext().getContentResolver();
        return mContentResolver.query(Uri.parse("content://com.elrotro.appstore.en.provider/rec_ch"), null, "uid = ?",new String[]{uid}, null);
    }

    private Cursor queryRecErrs(String uid){
        ContentResolver mContentResolver=getApplicationContext().getContentResolver();
        return mContentResolver.query(Uri.parse("content://com.elrotro.appstore.en.provider/rec_wrong"),null,"uid = ?",new String[]{uid},null);
    }

    /**
     * Registers the three lists before any query, so each key exists even when a cursor is null;
     * the HashMap capacities 6, 12 and 7 are only sizing hints and do not limit the columns.
     */
    private Map<String, List<Map<String, String>>> queryNeedSyncLearnLog(String uid) {
        Map<String, List<Map<String, String>>> data = new HashMap<>(3);
        List<Map<String, String>> cls = new LinkedList<>();
        List<Map<String, String>> ch = new LinkedList<>();
        List<Map<String, String>> errs = new LinkedList<>();
        data.put("cls", cls);
        data.put("ch", ch);
        data.put("errs",errs);
        Cursor cursor = queryRecClass(uid);
        if (cursor != null) {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, String> item = new HashMap<>(6);
                cls.add(item);
                for (String column : columns) {
                    // Null or empty values are skipped, so such a column is absent from the row
                    // map rather than sent as an empty string.
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    if (!TextUtils.isEmpty(value)) {
                        item.put(column, value);
                    }
                }
            }
        }
        IOUtils.closeQuietly(cursor);
        cursor = queryRecCh(uid);
        if (cursor != null) {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, String> item = new HashMap<>(12);
                ch.add(item);
                for (String column : columns) {
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    if (!TextUtils.isEmpty(value)) {
                        item.put(column, value);
                    }
                }
            }
        }
        IOUtils.closeQuietly(cursor);
        cursor = queryRecErrs(uid);
        if(cursor!=null){
            while (cursor.moveToNext()){
                String[] columns = cursor.getColumnNames();
                Map<String, String> item =new HashMap<>(7);
                errs.add(item);
                for(String column:columns){
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    if(!TextUtils.isEmpty(value)){
                        item.put(column, value);
                        // the server expects the wrong-times count under the chapter key as well
                        if("u_study_wrong_times".equals(column)){
                            // A row with u_study_wrong_times "3" ends up with both that key and
                            // u_ch_wrong_times set to "3"; an empty count adds neither key.
                            item.put("u_ch_wrong_times",value);
                        }
                    }
                }
            }
        }
        // The last cursor is closed here; the earlier two are closed just before the variable is
        // reassigned.
        IOUtils.closeQuietly(cursor);
        return data;
    }
}
