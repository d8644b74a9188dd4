package com.elrotro.mgarden.job;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elrotro.mgarden.provider.DbConstants;
import com.elrotro.mgarden.provider.LogContentProviderTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JobsTest {
    static final String P = "content://" + DbConstants.AUTHORITY + "/";
    Application app;
    ContentResolver cr;

    @Before
    public void setUp() {
        LogContentProviderTest.reset();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        MTJobManager.getInstance(app).stop();
        Field f = MTJobManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Polls the provider until the query has the given count (jobs run on the queue's threads). */
    void waitCount(String table, String sel, String[] args, int count) throws InterruptedException {
        int n = -1;
        for (int i = 0; i < 100 && n != count; i++) {
            Thread.sleep(50);
            Cursor c = cr.query(Uri.parse(P + table), null, sel, args, null);
            n = c.getCount();
            c.close();
        }
        assertEquals(table, count, n);
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    long insertCls(String clsId) {
        ContentValues v = new ContentValues();
        v.put("uid", "7");
        v.put("u_cls_id", clsId);
        cr.insert(Uri.parse(P + "update_class"), v);
        Cursor c = cr.query(Uri.parse(P + "update_class"), new String[]{"modification_time"}, "u_cls_id = ?", new String[]{clsId}, null);
        c.moveToFirst();
        long t = c.getLong(0);
        c.close();
        return t;
    }

    @Test
    public void uploadedRowsAreFlaggedSyncedUnlessChangedSince() throws Exception {
        long ta = insertCls("a");
        long tb = insertCls("b");
        ArrayList<Map<String, String>> cls = new ArrayList<Map<String, String>>();
        cls.add(row("uid", "7", "u_cls_id", "a", "modification_time", "" + ta));
        cls.add(row("uid", "7", "u_cls_id", "b", "modification_time", "" + (tb - 1)));   // b changed after upload
        Map<String, ArrayList<Map<String, String>>> data = new HashMap<String, ArrayList<Map<String, String>>>();
        data.put("cls", cls);
        MTJobManager.getInstance(app).addJobInBackground(new UpdateClsAndChSyncStatusJob(data));
        waitCount("update_class", "is_need_sync = 0", null, 1);
        waitCount("update_class", "is_need_sync = 1 AND u_cls_id = 'b'", null, 1);
    }

    @Test
    public void reviewLogsAreFlaggedAndWritingRecordsDeleted() throws Exception {
        ContentValues v = new ContentValues();
        v.put("uid", "7");
        v.put("clzType", "101");
        v.put("levelId", "3");
        v.put("updateTime", 1000L);
        cr.insert(Uri.parse(P + "review_log"), v);
        v.put("levelId", "4");
        cr.insert(Uri.parse(P + "review_log"), v);
        String id = cr.insert(Uri.parse(P + "writing_record"), new ContentValues()).getLastPathSegment();
        cr.insert(Uri.parse(P + "writing_record"), new ContentValues());

        MTJobManager jobs = MTJobManager.getInstance(app);
        jobs.addJobInBackground(new ReviewLogSyncJob2("[{\"uid\":\"7\",\"clzType\":101,\"levelId\":\"3\",\"updateTime\":1000}]"));
        jobs.addJobInBackground(new DeleteWritingRecordsJob(new java.util.HashSet<String>(java.util.Arrays.asList(id))));
        waitCount("review_log", "is_need_sync = 0 AND levelId = '3'", null, 1);
        waitCount("review_log", "is_need_sync = 1", null, 1);
        waitCount("writing_record", null, null, 1);
    }
}
