/*
 * Uploads locally recorded coin rows and then has them removed. The job first deletes ch_coin rows
 * whose u_ch_coin is zero or below and reads every remaining row into a "cls_coin" list. It posts
 * that list as JSON with the saved uid and token. On a success result it queues
 * RemoveHaveSyncCoinJob with the same map, so only the uploaded rows are deleted, matched by their
 * u_time.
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
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class CoinSyncJob extends Job {

    private String uid;

    /**
     * Protected, so only this package or subclasses create it; the single id per uid keeps one
     * pending upload for each user, and the job waits 600 ms and needs network.
     */
    protected CoinSyncJob(String uid) {
        super(new Params(Priority.LOW).requireNetwork().delayInMs(600).persist().addTags(uid,CoinSyncJob.class.getSimpleName(),CoinSyncJob.class.getSimpleName() + "@" + uid).setSingleId(CoinSyncJob.class.getSimpleName() + "@" + uid).persist());
        this.uid = uid;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // A job queued for another uid, or one that runs after the saved uid has changed, returns
        // without touching the table.
        String uid = PreferencesUtils.getString(getApplicationContext(), Constant.SP_UID_KEY);
        if (!TextUtils.equals(this.uid, uid)) {
            return;
        }
        Map<String, List<Map<String, String>>> data = queryNeedSyncExcitation();
        int count=0;
        for(List<Map<String, String>> maps:data.values()){
            count+=maps.size();
        }
        if(count>0) {
            Logger.i("开始同步麦币记录");
            Map<String, String> params = new HashMap<>();
            params.put("uid", PreferencesUtils.getString(getApplicationContext(), Constant.SP_UID_KEY));
            params.put("token", PreferencesUtils.getString(getApplicationContext(), Constant.SP_TOKEN_KEY));
            params.put("data", JSONObject.toJSONString(data));
            Response response = Network.doPostSync("https://api.garden.example:443/myt_wheat/wheatAction_uploadMarketWheat.do", params);
            // Non-2xx responses throw, so the job queue records a failure; a 2xx reply with a
            // non-success result is only logged, and the rows stay in the table.
            if (!response.isSuccessful()) {
                String responseS = response.body().string();
                Logger.i("返回：" + responseS);
                Logger.i("同步麦币记录失败：" + response.code() + ":" + response.message());
                throw new IOException("Unexpected code " + response);
            }
            String responseS = response.body().string();
            BResponceBean responceBean = JSONObject.parseObject(responseS, BResponceBean.class);
            Logger.i("返回：" + responseS);
            if (responceBean.getResult() == Constant.REQUEST_SUCCEED) {
                Logger.i("同步麦币记录成功");
                MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new RemoveHaveSyncCoinJob(data));
            }else {
                Logger.i("同步麦币记录："+responceBean.getDescription());
            }
        }else{
            Logger.i("无需要同步的麦币记录");
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    /**
     * Deletes rows with u_ch_coin <= 0 first, so zero or negative entries are never uploaded; for
     * example, of rows holding 0, -2 and 5, only the 5 row is returned. The query has no
     * selection, so it returns every remaining row whatever its uid.
     */
    private Cursor queryCoinGetRec(){
        ContentResolver mContentResolver=getApplicationContext().getContentResolver();
        mContentResolver.delete(Uri.parse("content://com.elrotro.appstore.en.provider/ch_coin")
                ,"u_ch_coin <= ?"
                , new String[]{"0"});
        return mContentResolver.query(Uri.parse("content://com.elrotro.appstore.en.provider/ch_coin")
                ,null
                ,null
                ,null
                , null);
    }


    /**
     * Always returns a map with the "cls_coin" key, which is empty when the cursor is null or has
     * no rows; empty column values are dropped from each row map.
     */
    private Map<String, List<Map<String, String>>> queryNeedSyncExcitation() {
        Map<String, List<Map<String, String>>> data = new HashMap<>(1);
        List<Map<String, String>> cls_coin = new ArrayList<>();
        data.put("cls_coin", cls_coin);
        Cursor cursor = queryCoinGetRec();
        if (cursor != null) {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, String> item = new HashMap<>(columns.length);
                cls_coin.add(item);
                for(String column:columns){
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    if(!TextUtils.isEmpty(value)){
                        item.put(column, value);
                    }
                }
            }
        }
        IOUtils.closeQuietly(cursor);
        return data;
    }
}
