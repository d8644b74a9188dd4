package com.elrotro.mgarden.job;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

/**
 * The app's one job queue (jobqueue JobManager); persisted jobs are resumed when it is created.
 */
public class MTJobManager extends JobManager {

    private static MTJobManager instance;

    private MTJobManager(Context context) {
        super(new Configuration.Builder(context).build());
    }

    public static synchronized MTJobManager getInstance(Context context) {
        if (instance == null) {
            instance = new MTJobManager(context.getApplicationContext());
        }
        return instance;
    }
}
