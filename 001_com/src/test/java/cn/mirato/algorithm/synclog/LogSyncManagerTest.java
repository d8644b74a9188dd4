/*
 * Drives the log sync end to end. It logs in against GardenServer, stores the session and starts
 * the launcher, then writes lesson rows straight into garden.db. It wakes the sync the way the
 * engine does and pumps frames until LogSyncManager's executor has worked through the resulting
 * tasks. It finally counts what is left in each table. The finally block stops the sync, resets
 * jobs and closes the server even when an assertion fails.
 */
package cn.mirato.algorithm.synclog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.AndroidLauncher;
import com.elrotro.mgarden.ShadowSoLoader;
import com.elrotro.mgarden.job.JobTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.ISqlJetTransaction;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.device.Screen;
import stubs.server.GardenServer;

/** garden.db rows that the lesson engine writes reach the server stand-in, then are deleted or flagged. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")
public class LogSyncManagerTest {

    /**
     * Builds a column map from alternating name and value arguments; e.g. row("uid", "u1",
     * "u_time", 1L) maps two columns. An odd argument count throws ArrayIndexOutOfBoundsException
     * on the last name.
     */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Counts the rows of a table inside a read transaction. With a null column every row counts;
     * otherwise only rows whose integer value in that column is 1 count. An empty table starts at
     * eof and returns 0.
     */
    static long count(SqlJetDb db, final String table, final String where) throws SqlJetException {
        return (Long) db.runReadTransaction(new ISqlJetTransaction() {
            @Override
            public Object run(SqlJetDb db) throws SqlJetException {
                long n = 0;
                ISqlJetCursor c = db.getTable(table).open();
                // Reads each row once: next() returns false after the last row.
                for (boolean more = !c.eof(); more; more = c.next()) {
                    if (where == null || c.getInteger(where) == 1) n++;
                }
                c.close();
                return n;
            }
        });
    }

    @Test
    public void savedSessionSyncsGardenDb() throws Exception {
        GardenServer server = GardenServer.start();
        try {
            FormBody form = new FormBody.Builder().add("thirdPath", "test").add("openId", "garden").build();
            // The login answer's "info" object supplies the uid and token used below.
            JSONObject info = JSON.parseObject(new OkHttpClient().newCall(new Request.Builder()
                    .url("http://www.server.example/myt_user/userAction_thirdPathLogin.do").post(form).build())
                    .execute().body().string()).getJSONObject("info");
            final String uid = info.getString("uid");
            // libGDX on Android backs getPreferences("user") with the SharedPreferences of that
            // name, so this is the store UserInfo.init(null) restores from.
            RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                    .putString("uid", uid).putString("token", info.getString("token")).commit();
            JobTestBase.plainHttpOff(server);   // the uploads send the token, so they go over TLS
            AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
            // Advances the main looper's clock by as long as the current System.nanoTime value, so
            // tasks posted with any delay up to that length run now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime()));
            Screen screen = new Screen(launcher);
            screen.frame(100);

            SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
            db.runWriteTransaction(new ISqlJetTransaction() {
                @Override
                public Object run(SqlJetDb db) throws SqlJetException {
                    for (int i = 1; i <= 3; i++) {      // two rows without coins, then one with
                        // The third row alone carries coins (5); rows 1 and 2 have 0, and all
                        // three must still be gone afterwards.
                        db.getTable("ch_coin").insertByFieldNames(row("uid", uid, "u_cls_id", "l00en001", "u_ch_id", "" + i, "u_time", (long) i, "u_ch_coin", i == 3 ? 5L : 0L));
                        // Play ids p1 to p3 with start times 10, 20 and 30.
                        db.getTable("rec_class").insertByFieldNames(row("uid", uid, "play_id", "p" + i, "u_cls_id", "l00en001", "u_be_start_time", 10L * i));
                    }
                    db.getTable("rec_ch").insertByFieldNames(row("uid", uid, "play_id", "p1", "u_cls_id", "l00en001", "u_ch_id", "1", "u_be_start_time", 10L));
                    db.getTable("rec_wrong").insertByFieldNames(row("uid", uid, "play_id", "p1", "u_cls_id", "l00en001", "u_ch_id", "1", "study_id", "s1"));
                    // Flagged with is_need_sync 1, so count(..., "is_need_sync") is 1 before the
                    // sync and must drop to 0.
                    db.getTable("update_class").insertByFieldNames(row("uid", uid, "u_cls_id", "l00en001", "is_need_sync", 1L, "u_cls_score_avg", 80L));
                    return null;
                }
            });
            SqljetDatabaseOpenHelper.getInstance().notifyObservers(null);   // as the engine does after a lesson
            // An empty marker task submitted after the notification's tasks; the loop below waits
            // until the executor has run it.
            Future<?> done = LogSyncManager.mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                }
            });
            // At most 600 rounds of a 50 ms frame plus a 20 ms sleep, so the wait lasts at least
            // 12 s in real time.
            for (int i = 0; i < 600 && !done.isDone(); i++) {
                screen.frame(50);   // the tasks' answers are handled on the render thread
                Thread.sleep(20);
            }
            assertTrue(done.isDone());
            // Every row is deleted from the log tables, while update_class only loses its sync
            // flag.
            assertEquals(0, count(db, "ch_coin", null));
            assertEquals(0, count(db, "rec_class", null));
            assertEquals(0, count(db, "rec_ch", null));
            assertEquals(0, count(db, "rec_wrong", null));
            assertEquals(0, count(db, "update_class", "is_need_sync"));
        } finally {
            LogSyncManager.getInstance().stop();
            JobTestBase.resetJobs();
            server.close();
        }
    }
}
