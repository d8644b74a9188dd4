/*
 * Clears the upload flag on class and chapter progress rows that the caller has already sent, as a
 * persisted, low-priority background job. The caller hands in a map whose "cls" and "ch" lists
 * hold the key columns and modification_time of each sent row. onRun issues one provider update
 * per row through the "/init" URIs, whose branch in LogContentProvider.update keeps the supplied
 * is_need_sync of 0 instead of forcing it back to 1. Any throw cancels the job instead of retrying
 * it.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.provider.DbConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 将传入记录对应的同步标记 is_need_sync 设为 0（无需同步）
 */
public class ResetSyncFlagsJob extends Job {

    /**
     * Keyed by "cls" and "ch"; each list entry maps column names to the string values used as
     * selection arguments, and either key may be absent.
     */
    HashMap<String, ArrayList<HashMap<String,String>>> records;

    protected ResetSyncFlagsJob(HashMap<String, ArrayList<HashMap<String,String>>> records) {
        // A fresh random single id per instance means the queue never merges two of these jobs,
        // and persist() keeps a queued job across process restarts.
        super(new Params(Priority.LOW).persist().setSingleId(UUID.randomUUID().toString()));
        this.records = records;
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

        if(records!=null) {
            ContentResolver resolver = getApplicationContext().getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put("is_need_sync", 0);

            ArrayList<HashMap<String, String>> cls = records.get("cls");
            if(cls!=null && cls.size()>0) {
                for(Map<String,String> clsItem : cls) {
                    // The "modification_time <= ?" condition skips rows edited after the caller
                    // took its snapshot, so those newer changes keep is_need_sync at 1 for the
                    // next upload; the provider's init branch also stamps modification_time with
                    // the current time.
                    resolver.update(
                            Uri.parse("content://" + DbConstants.AUTHORITY + "/update_class/init"),
                            cv,
                            "uid = ? AND u_cls_id = ? AND modification_time <= ?",
                            new String[]{clsItem.get("uid"), clsItem.get("u_cls_id"), clsItem.get("modification_time")}
                    );
                }
            }
            ArrayList<HashMap<String, String>> chs = records.get("ch");
            if(chs!=null && chs.size()>0) {
                for(Map<String,String> chItem : chs) {
                    // Chapter rows are matched on u_ch_id as well as uid and u_cls_id, and reuse
                    // the same ContentValues as the class loop.
                    resolver.update(
                            Uri.parse("content://" + DbConstants.AUTHORITY + "/update_ch/init"),
                            cv,
                            "uid = ? AND u_cls_id = ? AND u_ch_id = ? AND modification_time <= ?",
                            new String[]{chItem.get("uid"), chItem.get("u_cls_id"), chItem.get("u_ch_id"), chItem.get("modification_time")}
                    );
                }
            }

        }
    }
}
