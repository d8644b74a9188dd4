package com.elrotro.mgarden.job;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.elrotro.mgarden.ShadowSoLoader;
import com.elrotro.mgarden.constant.Constant;
import com.elrotro.mgarden.utils.AppManagerAndroid;
import com.elrotro.mgarden.utils.PreferencesUtils;
import com.elrotro.mgarden.utils.platform.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.mirato.algorithm.synclog.LogSyncManager;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.GardenServer;

/** The upload and download jobs against the server stand-in, as the app queues them at login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")
public class SyncJobsTest extends JobTestBase {
    GardenServer server;
    String uid, token;

    @Before
    public void setUp() throws Exception {
        super.setUp();
        server = GardenServer.start();
        Gdx.app = Robolectric.buildActivity(AndroidApplication.class).create().get();   // the host AppManagerAndroid reads
        Platform.get().setAppManager(new AppManagerAndroid());
        // An openId taken from nanoTime makes each test log in as a new user.
        JSONObject info = post("myt_user/userAction_thirdPathLogin.do", "thirdPath", "test", "openId", "" + System.nanoTime()).getJSONObject("info");
        uid = info.getString("uid");
        token = info.getString("token");
        // These keys hold the session the jobs send; aStaleTokenKeepsEverything overwrites the
        // token under the same key.
        PreferencesUtils.putString(app, Constant.SP_UID_KEY, uid);
        PreferencesUtils.putString(app, Constant.SP_TOKEN_KEY, token);
        plainHttpOff(server);   // the jobs send the token, so they go over TLS
    }

    public static JSONObject post(String path, String... kv) throws java.io.IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        return JSON.parseObject(new OkHttpClient().newCall(new Request.Builder()
                .url("https://www.server.example/" + path).post(form.build()).build()).execute().body().string());
    }

    @After
    public void tearDown() throws Exception {
        // LogSyncManager is reached through getInstance and outlives the test, so it is stopped
        // before the queue is reset.
        LogSyncManager.getInstance().stop();
        super.tearDown();
        // server is null here when aServerThatIsDownLosesNothing has already closed it.
        if (server != null) server.close();
    }

    /**
     * One row in each of six tables for lesson l00en001, chapter 1, under the logged-in uid; they
     * go through the plain table paths, so each is flagged for upload.
     */
    void addStudyRows() {
        insert("update_class", "uid", uid, "u_cls_id", "l00en001", "u_cls_score_avg", "77");
        insert("update_ch", "uid", uid, "u_cls_id", "l00en001", "u_ch_id", "1", "u_ch_score_highest", "90");
        insert("ch_coin", "uid", uid, "u_cls_id", "l00en001", "u_ch_id", "1", "u_time", "1000", "u_ch_coin", "3");
        insert("rec_class", "uid", uid, "u_cls_id", "l00en001", "u_be_start_time", "1000");
        insert("rec_ch", "uid", uid, "u_cls_id", "l00en001", "u_ch_id", "1", "u_be_start_time", "1000");
        insert("rec_wrong", "uid", uid, "u_cls_id", "l00en001", "u_ch_id", "1", "study_id", "s1");
    }

    @Test
    public void loginSyncUploadsThenProgressComesBack() throws Exception {
        addStudyRows();
        // After the login sync, the update tables keep their rows but flag them 0, while the coin
        // and record tables are emptied once sent.
        MTJobManager.startSync(app, uid);
        waitCount("update_class", "is_need_sync = 0", null, 1);
        waitCount("update_ch", "is_need_sync = 0", null, 1);
        waitCount("ch_coin", null, null, 0);
        waitCount("rec_class", null, null, 0);
        waitCount("rec_ch", null, null, 0);
        waitCount("rec_wrong", null, null, 0);

        // With the local class table wiped, ClassProgressJob must bring score 77 back from the
        // server, stored already flagged as synced.
        cr.delete(android.net.Uri.parse(P + "update_class"), null, null);
        MTJobManager.getInstance(app).addJobInBackground(new ClassProgressJob(uid, token));
        waitCount("update_class", "is_need_sync = 0 AND u_cls_score_avg = 77", null, 1);
    }

    @Test
    public void tlsUploadsDeleteWhatTheySent() throws Exception {
        addStudyRows();
        MTJobManager jobs = MTJobManager.getInstance(app);
        jobs.addJobInBackground(new UploadCoinRecordsJob(uid));
        jobs.addJobInBackground(new UploadStudyLogJob(uid));
        waitCount("ch_coin", null, null, 0);
        waitCount("rec_class", null, null, 0);
        waitCount("rec_wrong", null, null, 0);
    }

    @Test
    public void aStaleTokenKeepsEverything() throws Exception {
        addStudyRows();
        // With the token overwritten the server refuses it: one row stays in each table, and
        // update_class stays flagged for upload.
        PreferencesUtils.putString(app, Constant.SP_TOKEN_KEY, "stale");
        runAll(new ClsAndChInfoSyncJob(uid), new CoinSyncJob(uid), new LearnLogSyncJob(uid));
        waitCount("update_class", "is_need_sync = 1", null, 1);
        waitCount("ch_coin", null, null, 1);
        waitCount("rec_ch", null, null, 1);
    }

    /** Queues the jobs, waits until each is done and answers how many runs they took. */
    int runAll(Job... queued) throws InterruptedException {
        // The latch counts one onDone per queued job, while runs counts every onJobRun, retries
        // included; the await fails the test after 10 seconds.
        final CountDownLatch done = new CountDownLatch(queued.length);
        final java.util.concurrent.atomic.AtomicInteger runs = new java.util.concurrent.atomic.AtomicInteger();
        MTJobManager jobs = MTJobManager.getInstance(app);
        jobs.addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onJobRun(Job job, int resultCode) {
                runs.incrementAndGet();
            }

            @Override
            public void onDone(Job job) {
                done.countDown();
            }
        });
        for (Job job : queued) jobs.addJobInBackground(job);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return runs.get();
    }

    @Test
    public void shareIsPostedForTheLoggedInUserOnly() throws Exception {
        // Two shares go out for the logged-in uid and one for uid 10999; the direct fourth share
        // below is expected to report 3, so the job for the other uid added none.
        runAll(new SyncShareJob(uid, "o1"), new SyncShareJob(uid, "o2"), new SyncShareJob("10999", "o3"));
        assertEquals(3, post("activity/activityAction_shareActivitySuccess.do", "uid", uid, "token", token, "orderId", "o4").getIntValue("shareTimes"));
    }

    @Test
    public void aServerThatIsDownLosesNothing() throws Exception {
        addStudyRows();
        server.close();
        server = null;
        assertEquals(20, runAll(new CoinSyncJob(uid)));   // retried up to the queue's limit, then given up
        // After the failed runs, the coin row is still there to be sent later.
        waitCount("ch_coin", null, null, 1);
    }
}
