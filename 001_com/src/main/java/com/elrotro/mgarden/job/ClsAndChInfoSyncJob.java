/*
 * Uploads a user's class and chapter progress rows that are marked as needing sync. A persisted
 * background job reads them from two content-provider tables and posts them as one JSON field
 * along with the saved uid and token. When the server reports success, it queues
 * UpdateClsAndChSyncStatusJob with the same map, so that job receives exactly the rows that were
 * sent. The job acts only while the uid it was created for is still the one saved in preferences.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ClsAndChInfoSyncJob extends Job {

    /**
     * The uid the job was queued for; it is compared with the saved uid at run time, so a job left
     * over from another account does nothing.
     */
    private String uid;

    public ClsAndChInfoSyncJob(String uid) {
        // Needs network, waits 600 ms and survives restarts; one single id per uid collapses
        // repeated requests for the same user into one queued job, and the tags allow cancelling
        // by uid or by job type.
        super(new Params(Priority.MID)
                .requireNetwork()
                .delayInMs(600)
                .persist()
                .addTags(uid,ClsAndChInfoSyncJob.class.getSimpleName(),ClsAndChInfoSyncJob.class.getSimpleName() + "@" + uid)
                .setSingleId(ClsAndChInfoSyncJob.class.getSimpleName() + "@" + uid)
                .persist());
        this.uid = uid;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String uid = PreferencesUtils.getString(getApplicationContext(), Constant.SP_UID_KEY);
        if (!TextUtils.equals(this.uid, uid)) {
            return;
        }
        Map<String, ArrayList<Map<String, String>>> data = queryNeedSyncClsAndCh(uid);
        // Sums rows across both lists; for example, 2 class rows and 0 chapter rows give 2, which
        // is enough to upload.
        int count=0;
        for(ArrayList<Map<String, String>> maps:data.values()){
            count+=maps.size();
        }
        if(count>0) {//有需要上传的数据才上传
            Logger.i("开始同步课程、关卡记录信息！");
            Map<String, String> params = new HashMap<>();
            params.put("uid", PreferencesUtils.getString(getApplicationContext(), Constant.SP_UID_KEY));
            params.put("token", PreferencesUtils.getString(getApplicationContext(), Constant.SP_TOKEN_KEY));
            params.put("data", JSONObject.toJSONString(data));
            Response response = Network.doPostSync("https://api.garden.example:443/myt_das/gradeMarketAction_updateClassProgress.do", params);
            // A non-2xx status throws, so the job queue sees a failure, while a 2xx reply with a
            // failing result code is only logged and the job ends normally.
            if (!response.isSuccessful()) {
                String responseS = response.body().string();
                Logger.i("返回：" + responseS);
                Logger.i("同步课程、关卡记录失败：" + response.code() + ":" + response.message());
                throw new IOException("Unexpected code " + response);
            }
            String responseS = response.body().string();
            BResponceBean responceBean = JSONObject.parseObject(responseS, BResponceBean.class);
            Logger.i("返回：" + responseS);
            // Only a confirmed result hands the same map to UpdateClsAndChSyncStatusJob; this job
            // itself never changes the rows.
            if (responceBean.getResult() == Constant.REQUEST_SUCCEED) {
                Logger.i("同步课程、关卡记录成功！");
                MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new UpdateClsAndChSyncStatusJob(data));
            } else {
                Logger.i("同步课程、关卡记录失败："+responceBean.getDescription());
            }
        }else {
            Logger.i("无需要同步的课程、关卡记录信息！");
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
     * Builds {"cls": [...], "ch": [...]} from update_class and update_ch rows whose is_need_sync
     * is not "0" and whose uid matches. Both keys are always present, so a null cursor just leaves
     * an empty list.
     */
    private Map<String, ArrayList<Map<String, String>>> queryNeedSyncClsAndCh(@NonNull String uid) {
        Map<String, ArrayList<Map<String, String>>> data = new HashMap<>(2);
        ContentResolver mContentResolver = getApplicationContext().getContentResolver();
        Cursor cursor = null;
        String[] columns = null;
        try {
            cursor = mContentResolver.query(Uri.parse("content://com.elrotro.appstore.en.provider/update_class")
                    , null
                    , "is_need_sync != ? AND uid = ?"
                    , new String[]{"0", uid}
                    , null);
            ArrayList<Map<String, String>> cls = new ArrayList<>();
            data.put("cls", cls);
            if (cursor != null) {
                columns = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    Map<String, String> item = new HashMap<>(columns.length);
                    cls.add(item);
                    for(String column:columns){
                        // A null or empty value is left out of the map rather than sent as an
                        // empty string; for example, the row (uid="7", is_need_sync="1",
                        // note=null) becomes a two-entry map.
                        String value = cursor.getString(cursor.getColumnIndex(column));
                        if(!TextUtils.isEmpty(value)){
                            item.put(column, value);
                        }
                    }
                }
            }
            // The class cursor is closed before the variable is reused for the chapter query; the
            // finally block covers a query or a read that throws part way.
            IOUtils.closeQuietly(cursor);
            cursor = mContentResolver.query(Uri.parse("content://com.elrotro.appstore.en.provider/update_ch")
                    , null
                    , "is_need_sync != ? AND uid = ?"
                    , new String[]{"0", uid}
                    , null);
            ArrayList<Map<String, String>> ch = new ArrayList<>();
            data.put("ch", ch);
            if (cursor != null) {
                columns = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    Map<String, String> item = new HashMap<>(columns.length);
                    ch.add(item);
                    for(String column:columns){
                        String value = cursor.getString(cursor.getColumnIndex(column));
                        if(!TextUtils.isEmpty(value)){
                            item.put(column, value);
                        }
                    }
                }
            }
            IOUtils.closeQuietly(cursor);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return data;
    }
}
