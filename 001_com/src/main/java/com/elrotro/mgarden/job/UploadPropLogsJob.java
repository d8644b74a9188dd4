/*
 * Clears the isNeedSync flag on prop_log rows that match the given log entries; when the batch
 * held exactly 20 entries, it then queues a PropLogSyncJob for the saved uid.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * 同步道具记录工作，同步的参数保存在持久化队列中。
 *
 */
public class UploadPropLogsJob extends Job {
    /**
     * Expected to hold the entries under the propLogs key, each a map with propCount, uid, propId
     * and clzId.
     */
    private Map<String, ArrayList<Map<String, String>>> propLogs;
    public UploadPropLogsJob(Map<String, ArrayList<Map<String, String>>> propLogs) {
        super(new Params(Priority.LOW).persist().setSingleId(UUID.randomUUID().toString()));
        this.propLogs = propLogs;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // A null map, a missing key or an empty list ends the run with nothing updated and no
        // follow-up job.
        if (propLogs == null || !propLogs.containsKey("propLogs")) {
            return;
        }
        ArrayList<Map<String,String>> propLogLists = propLogs.get("propLogs");

        if (propLogLists == null || propLogLists.size() == 0) {
            return;
        }

        ContentResolver resolver = getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put("isNeedSync", "0");
        //更新prop日志需要同步的状态改为0
        if (resolver != null){
            Uri uri = Uri.parse("content://com.elrotro.appstore.en.provider/prop_log/init");
            for (Map<String, String> map : propLogLists) {
                // A failing update is skipped, so the remaining entries are still updated and the
                // job does not reach the cancel rule.
                try {
                    resolver.update(uri, values, "propCount = ? AND uid = ? AND propId = ? AND clzId = ?",
                            new String[]{map.get("propCount"),
                                    map.get("uid"),
                                    map.get("propId"),
                                    map.get("clzId")});
                }catch (Exception e){
                    continue;
                }
            }

        }

        //本次的日志记录正好为20条时，再启动一次道具日志同步工作
        if (20 == propLogLists.size()) {
			// Any other batch size ends the chain here.
			MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new PropLogSyncJob(PrefUtils.getString(getApplicationContext(), "SP_UID_KEY")));
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable cancels the job without rerun.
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
