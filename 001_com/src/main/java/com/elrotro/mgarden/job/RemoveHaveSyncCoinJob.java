/*
 * Deletes the coin rows that CoinSyncJob has just uploaded, matching each one in ch_coin by its
 * u_time value.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RemoveHaveSyncCoinJob extends Job {

    Map<String, List<Map<String, String>>> data;

    protected RemoveHaveSyncCoinJob(Map<String, List<Map<String, String>>> data) {
        // A fresh random single id keeps every instance distinct, so successive cleanups never
        // collapse into one; no network is needed.
        super(new Params(Priority.LOW).setSingleId(UUID.randomUUID().toString()).persist());
        this.data = data;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        if(this.data==null||!this.data.containsKey("cls_coin"))
            return;
        ContentResolver mCR = getApplicationContext().getContentResolver();
        List<Map<String,String>> coins = data.get("cls_coin");
        // Only rows whose u_time equals that of an uploaded row are removed, so coin rows recorded
        // after the upload survive.
        for(Map<String,String> coin:coins){
            mCR.delete(Uri.parse("content://com.elrotro.appstore.en.provider/ch_coin"),"u_time = ?",new String[]{coin.get("u_time")});
        }
    }

    @Override
    protected int getRetryLimit() {
        // Limits the job to a single run attempt, so a failed delete is not retried.
        return 1;
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
