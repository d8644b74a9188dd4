/*
 * A persisted low-priority job that UploadStudyLogJob queues once the server accepts an upload. It
 * deletes the uploaded rows by play_id: cls entries from rec_class, ch entries from rec_ch and
 * errs entries from rec_wrong.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 同步后删除记录的工作。
 *
 */
public class DeleteSyncedRecordsJob extends Job {

    /**
     * Built by UploadStudyLogJob.collectStudyLogs, which always puts all three keys, each mapped
     * to a list of column-to-value maps.
     */
    Map<String, List<Map<String, String>>> records;

    protected DeleteSyncedRecordsJob( Map<String, List<Map<String, String>>> records) {
        super(new Params(Priority.LOW).setSingleId(UUID.randomUUID().toString()).persist());
        this.records = records;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // A null map deletes nothing; rows are deleted one call at a time, so a throw part way
        // leaves the earlier deletes done.
        if (records != null) {
            ContentResolver resolver = getApplicationContext().getContentResolver();
            for (Map<String, String> record : records.get("cls")) {
                resolver.delete(Uri.parse("content://com.elrotro.appstore.en.provider/rec_class"), "play_id = ?", new String[]{record.get("play_id")});
            }
            for (Map<String, String> record : records.get("ch")) {
                resolver.delete(Uri.parse("content://com.elrotro.appstore.en.provider/rec_ch"), "play_id = ?", new String[]{record.get("play_id")});
            }
            for (Map<String, String> record : records.get("errs")) {
                resolver.delete(Uri.parse("content://com.elrotro.appstore.en.provider/rec_wrong"), "play_id = ?", new String[]{record.get("play_id")});
            }
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Failures cancel the job rather than retry, and rows left behind stay in their tables.
        return RetryConstraint.CANCEL;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }


    @Override
    protected int getRetryLimit() {
        return 1;
    }
}
