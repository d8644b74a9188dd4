/*
 * A persisted low-priority job that deletes from the ch_coin provider table each coin row listed
 * under the cls_coin key, matching rows by their u_time value.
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

public class DeleteCoinRecordsJob extends Job {
	Map<String, List<Map<String, String>>> coinRecords;
	protected DeleteCoinRecordsJob(Map<String, List<Map<String,String>>> records) {
		// Each instance gets a fresh random single id, so the queue never merges two of these
		// jobs; persist keeps the queued job across restarts.
		super(new Params(Priority.LOW).setSingleId(UUID.randomUUID().toString()).persist());
		this.coinRecords = records;
	}
	@Override
	public void onAdded() {

	}
	@Override
	public void onRun() throws Throwable {
		// A null map, or one without cls_coin, deletes nothing.
		if(coinRecords!=null && coinRecords.containsKey("cls_coin")){
			ContentResolver resolver = getApplicationContext().getContentResolver();
			for (Map<String,String> record : coinRecords.get("cls_coin")) {
				resolver.delete(Uri.parse("content://com.elrotro.appstore.en.provider/ch_coin"), "u_time = ?", new String[]{record.get("u_time")});
			}
		}
	}
	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		// Any throwable cancels the job with no rerun.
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
