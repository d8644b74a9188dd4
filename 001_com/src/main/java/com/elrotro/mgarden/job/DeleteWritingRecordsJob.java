/*
 * A persisted low-priority job that deletes rows from the writing_record provider table whose _id
 * is in the given set, one delete per id.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.HashSet;
import java.util.UUID;

/**
 * 删除提笔记录工作
 *
 */
public class DeleteWritingRecordsJob extends Job {

    /**
     * Values of the _id column of the writing_record rows to remove.
     */
    private HashSet<String> ids;

    protected DeleteWritingRecordsJob( HashSet<String> ids) {
        super(new Params(Priority.LOW).setSingleId(UUID.randomUUID().toString()).persist());
        this.ids = ids;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        ContentResolver resolver = getApplicationContext().getContentResolver();
        // With no resolver the job ends having deleted nothing.
        if (resolver != null) {
            Uri uri = Uri.parse("content://com.elrotro.appstore.en.provider/writing_record");
            for (String id : ids) {
                resolver.delete(uri, "_id = ?", new String[]{id});
            }
        }

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // A failed run is retried after a delay that grows exponentially from a 10000 ms base, up
        // to the retry limit of 3 runs.
        return RetryConstraint.createExponentialBackoff(runCount, 10000);
    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }


    @Override
    protected int getRetryLimit() {
        return 3;
    }
}
