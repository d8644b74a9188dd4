/*
 * Runs three sync jobs (CoinSyncTask, ClsAndChSyncTask and LearnLogSyncTask) on one shared
 * single-thread executor, so they execute one at a time in the order queued. The last two get the
 * "uid" read from PrefManager when they are queued. start() creates a timer that queues the three
 * jobs repeatedly, or queues them once right away if a timer already exists. stop() cancels that
 * timer, and update() queues the same three jobs when a SqljetDatabaseOpenHelper notifies this
 * observer.
 */
package cn.mirato.algorithm.synclog;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.elrotro.mgarden.utils.datautil.PrefManager;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>提供统一的接口，来管理同步数据任务</p>
 */
public class LogSyncManager implements Observer{
    /**
     * With one worker, a job queued while another runs waits its turn, so sync jobs never overlap.
     */
    static final ExecutorService mExecutorService = Executors.newSingleThreadExecutor(); // 仅维护一条线程来同步数据

    private Timer mTimer;

    private static LogSyncManager instance;

    public static LogSyncManager getInstance(){
        synchronized (LogSyncManager.class) {
            if (instance == null) {
                instance = new LogSyncManager();
            }
        }
        return instance;
    }

    private LogSyncManager() {

    }

    public void start(){
        if(mTimer == null) {
            mTimer = new Timer("Log_sync_Timer");
            // The first run comes after 10 * 1000 = 10,000 ms, then repeats every 300,000 ms (5
            // minutes).
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mExecutorService.execute(new CoinSyncTask());
                    mExecutorService.execute(new ClsAndChSyncTask(PrefManager.get().prefUser.getString("uid")));
                    mExecutorService.execute(new LearnLogSyncTask(PrefManager.get().prefUser.getString("uid")));
                }
            }, 10 * 1000, 300000L);
        }else{
            mExecutorService.execute(new CoinSyncTask());
            mExecutorService.execute(new ClsAndChSyncTask(PrefManager.get().prefUser.getString("uid")));
            mExecutorService.execute(new LearnLogSyncTask(PrefManager.get().prefUser.getString("uid")));
        }
    }

    public void stop(){
        if(mTimer != null) {
            mTimer.cancel();
            // A cancelled Timer cannot schedule again, so clearing the field lets the next start()
            // build a fresh one.
            mTimer = null;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable type are ignored.
        if(observable instanceof SqljetDatabaseOpenHelper){
            mExecutorService.execute(new CoinSyncTask());
            mExecutorService.execute(new ClsAndChSyncTask(PrefManager.get().prefUser.getString("uid")));
            mExecutorService.execute(new LearnLogSyncTask(PrefManager.get().prefUser.getString("uid")));
        }
    }
}
