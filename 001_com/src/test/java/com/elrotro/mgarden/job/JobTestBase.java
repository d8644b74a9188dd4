package com.elrotro.mgarden.job;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elrotro.mgarden.provider.DbConstants;
import com.elrotro.mgarden.provider.LogContentProviderTest;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.List;

import stubs.server.GardenServer;

/** A fresh provider database and job queue per test; jobs run on the queue's own threads. */
public abstract class JobTestBase {
    static final String P = "content://" + DbConstants.AUTHORITY + "/";
    Context app;
    ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        resetJobs();
        LogContentProviderTest.reset();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        resetJobs();
    }

    /** Starts the server stand-in; other builds on the same machine may hold its ports for a while. */
    public static GardenServer startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return GardenServer.start();
            } catch (BindException e) {
                if (i == 100) throw e;
                Thread.sleep(300);
            }
        }
    }

    /** Leaves the server stand-in listening over TLS alone, so that a request sent in plain HTTP fails. */
    public static void plainHttpOff(GardenServer server) throws Exception {
        Field f = GardenServer.class.getDeclaredField("servers");
        f.setAccessible(true);
        for (HttpServer s : (List<HttpServer>) f.get(server)) {
            if (!(s instanceof HttpsServer)) s.stop(0);
        }
    }

    /** Stops the queue: the next getInstance makes one for the current test's application. */
    public static void resetJobs() throws Exception {
        Field f = MTJobManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        MTJobManager jobs = (MTJobManager) f.get(null);
        if (jobs != null) {
            jobs.stop();
            f.set(null, null);
        }
    }

    /** Polls the provider until the query has the given count. */
    void waitCount(String table, String sel, String[] args, int count) throws InterruptedException {
        int n = -1;
        for (int i = 0; i < 200 && n != count; i++) {
            Thread.sleep(50);
            Cursor c = cr.query(Uri.parse(P + table), null, sel, args, null);
            n = c.getCount();
            c.close();
        }
        assertEquals(table + " " + sel, count, n);
    }

    Uri insert(String table, String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        return cr.insert(Uri.parse(P + table), v);
    }

    long longOf(String table, String column, String sel) {
        Cursor c = cr.query(Uri.parse(P + table), new String[]{column}, sel, null, null);
        long v = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return v;
    }
}
