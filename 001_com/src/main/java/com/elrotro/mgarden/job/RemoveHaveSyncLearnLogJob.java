/*
 * Deletes local learning-record rows through the app's content provider as a background job. The
 * job receives a map keyed "cls", "ch" and "errs", each a list of row maps. onRun issues one
 * delete per entry against the rec_class, rec_ch and rec_wrong tables in that order, matching on
 * the entry's play_id.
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

public class RemoveHaveSyncLearnLogJob extends Job {
    Map<String, List<Map<String, String>>> data;

    protected RemoveHaveSyncLearnLogJob(Map<String, List<Map<String, String>>> data) {
        // The single id is a fresh random UUID, so no two instances share it and none are
        // collapsed. persist() keeps the job across process restarts.
        super(new Params(Priority.LOW).setSingleId(UUID.randomUUID().toString()).persist());
        this.data=data;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
       if (data!=null){
           ContentResolver mContentResolver = getApplicationContext().getContentResolver();
           List<Map<String, String>> cls = data.get("cls");
           // Deletes run one at a time without a transaction, so a throw part way through leaves
           // the earlier rows already removed.
           for (Map<String, String> cl : cls) {
               mContentResolver.delete(Uri.parse("content://com.elrotro.appstore.en.provider/rec_class"), "play_id = ?", new String[]{cl.get("play_id")});
           }

           List<Map<String, String>> chs = data.get("ch");
           for (Map<String, String> ch : chs) {
               mContentResolver.delete(Uri.parse("content://com.elrotro.appstore.en.provider/rec_ch"), "play_id = ?", new String[]{ch.get("play_id")});
           }

           List<Map<String, String>> errs = data.get("errs");
           for (Map<String, String> err : errs) {
               mContentResolver.delete(Uri.parse("content://com.elrotro.appstore.en.provider/rec_wrong"), "play_id = ?", new String[]{err.get("play_id")});
           }
       }
    }

    @Override
    protected int getRetryLimit() {
        // Caps the job at one run, so a failed delete pass is not tried again.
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
