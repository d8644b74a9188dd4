/*
 * Clears the pending-sync flag on local class and chapter rows once they have been synced. The job
 * takes a map with optional "cls" and "ch" lists. onRun sets is_need_sync to 0 through the app's
 * content provider for each listed row, identified by uid and u_cls_id, plus u_ch_id for chapters.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class UpdateClsAndChSyncStatusJob extends Job {
    Map<String,ArrayList<Map<String,String>>> data;

    protected UpdateClsAndChSyncStatusJob(Map<String,ArrayList<Map<String,String>>> data) {
        super(new Params(Priority.LOW).persist().setSingleId(UUID.randomUUID().toString()));
        this.data=data;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        if (data!=null){
            ContentResolver mContentResolver = getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            // One ContentValues object is shared by every update below, since each one writes the
            // same single column.
            values.put("is_need_sync", 0);
            ArrayList<Map<String, String>> clazz = data.get("cls");
            // A missing or empty list is skipped, so a map holding only "ch" still works.
            if (clazz!=null&&clazz.size()>0){
                for (Map<String, String> item : clazz) {
                    // The modification_time <= ? condition leaves rows edited after the synced
                    // copy still flagged. If the item carries 1000 and the row now holds 1200, the
                    // row is not updated.
                    mContentResolver.update(Uri.parse("content://com.elrotro.appstore.en.provider/update_class/init"),
                            values, "uid = ? AND u_cls_id = ? AND modification_time <= ?",
                            new String[]{item.get("uid"), item.get("u_cls_id"), item.get("modification_time")});
                }
            }

            ArrayList<Map<String, String>> chs = data.get("ch");
            if (chs!=null&&chs.size()>0){
                for (Map<String, String> item : chs) {
                    mContentResolver.update(Uri.parse("content://com.elrotro.appstore.en.provider/update_ch/init"),
                            values, "uid = ? AND u_cls_id = ? AND u_ch_id = ? AND modification_time <= ?",
                            new String[]{item.get("uid"), item.get("u_cls_id"), item.get("u_ch_id"), item.get("modification_time")});

                }
            }
        }
    }

    @Override
    protected int getRetryLimit() {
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
