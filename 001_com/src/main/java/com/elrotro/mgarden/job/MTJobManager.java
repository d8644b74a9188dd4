package com.elrotro.mgarden.job;

import android.content.Context;
import android.text.TextUtils;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.elrotro.mgarden.constant.Constant;
import com.elrotro.mgarden.utils.PreferencesUtils;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;
import cn.mirato.algorithm.synclog.LogSyncManager;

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

    /**
     * Starts the sync for the logged-in user (a saved session at start, and each login), after
     * the session is saved (SP_UID_KEY/SP_TOKEN_KEY): uploads of progress, coins and study logs,
     * the server's progress, and LogSyncManager for garden.db.
     */
    public static void startSync(Context context, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        MTJobManager jobManager = getInstance(context);
        jobManager.addJobInBackground(new ClsAndChInfoSyncJob(uid));
        jobManager.addJobInBackground(new CoinSyncJob(uid));
        jobManager.addJobInBackground(new LearnLogSyncJob(uid));
        jobManager.addJobInBackground(new ClassProgressJob(uid, PreferencesUtils.getString(context, Constant.SP_TOKEN_KEY)));
        SqljetDatabaseOpenHelper.getInstance().addObserver(LogSyncManager.getInstance());
        LogSyncManager.getInstance().start();
    }
}
