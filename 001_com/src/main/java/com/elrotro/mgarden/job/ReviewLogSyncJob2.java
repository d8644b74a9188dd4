/*
 * Marks review-log rows as already uploaded after a sync, as a persisted low-priority job. The
 * constructor stores JSON array text. onRun parses it with fastjson and, for each object element,
 * updates the matching row through "/review_log/init". That provider branch sets is_need_sync to 0
 * and, because these values carry no updateTime, also moves updateTime to the current time. As in
 * ResetSyncFlagsJob, any throw cancels the job without a retry.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.provider.DbConstants;

import java.util.UUID;

public class ReviewLogSyncJob2 extends Job {

    /**
     * Expected to hold objects carrying uid, clzType, levelId and updateTime; null makes onRun do
     * nothing.
     */
    String jsonData;

    protected ReviewLogSyncJob2(String jsonData) {
        super(new Params(Priority.LOW).persist().setSingleId(UUID.randomUUID().toString()));
        this.jsonData = jsonData;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    @Override
    protected int getRetryLimit() {
        return 1;
    }

    @Override
    public void onRun() throws Throwable{
        if(jsonData!=null){
            JSONArray jItemArray = JSONArray.parseArray(jsonData);
            if(jItemArray.size()>0){
                Uri uri = Uri.parse("content://" + DbConstants.AUTHORITY + "/review_log/init");
                ContentResolver resolver = getApplicationContext().getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put("is_need_sync", 0);
                // Elements that are not JSON objects are skipped. Each field becomes text by
                // string concatenation, so a missing key turns into "null". updateTime must match
                // exactly, so a row changed after the export keeps its flag.
                for(Object obj : jItemArray){
                    if(obj instanceof JSONObject){
                        JSONObject jItemObject=((JSONObject) obj);
                        resolver.update(
                                uri,
                                cv,
                                "uid = ? AND clzType = ? AND levelId = ? AND updateTime = ?",
                                new String[]{""+jItemObject.get("uid"),""+jItemObject.get("clzType"),""+jItemObject.get("levelId"),""+jItemObject.get("updateTime")}
                        );
                    }
                }
            }
        }

    }
}
