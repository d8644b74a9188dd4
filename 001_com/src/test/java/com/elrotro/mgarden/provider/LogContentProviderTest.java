/*
 * Exercises LogContentProvider through a ContentResolver on a fresh database for each test. One
 * test covers how the table path and the /init path set is_need_sync on insert, bulk insert and
 * update. Another covers how the added tables fill their own columns, refuse some rows, and exist
 * at all. A third checks that asset files are served through the provider. reset is public and
 * static so that JobTestBase can give the job tests the same fresh database.
 */
package com.elrotro.mgarden.provider;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogContentProviderTest {
    static final Uri CLS = Uri.parse("content://" + DbConstants.AUTHORITY + "/update_class");
    static final Uri CLS_INIT = Uri.parse("content://" + DbConstants.AUTHORITY + "/update_class/init");
    ContentResolver cr;

    /** The provider keeps its helper in a static field; each test gets a fresh database. */
    public static void reset() {
        // Clearing the static helper before registering the provider again makes it build a new
        // one for this test.
        LogContentProvider.dbHelper = null;
        Robolectric.setupContentProvider(LogContentProvider.class, DbConstants.AUTHORITY);
    }

    @Before
    public void setUp() {
        reset();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * A class row for the given user and class id, with the sync flag set as passed.
     */
    static ContentValues cls(String uid, String clsId, int needSync) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("u_cls_id", clsId);
        v.put("is_need_sync", needSync);
        return v;
    }

    /**
     * Reads the flag of the row with that class id; the test fails if no such row exists.
     */
    long needSync(String clsId) {
        Cursor c = cr.query(CLS, new String[]{"is_need_sync"}, "u_cls_id = ?", new String[]{clsId}, null);
        assertTrue(c.moveToFirst());
        long v = c.getLong(0);
        c.close();
        return v;
    }

    @Test
    public void tableAndInitPathsSetTheSyncFlag() {
        // The existing comment's rule: the table path ignores the given 0 and stores 1.
        assertNotNull(cr.insert(CLS, cls("7", "a", 0)));          // app writes: flagged for upload
        // The /init bulk insert keeps the given 0 and reports 2 rows inserted.
        assertEquals(2, cr.bulkInsert(CLS_INIT, new ContentValues[]{cls("7", "b", 0), cls("7", "c", 0)}));
        assertEquals(1, needSync("a"));
        assertEquals(0, needSync("b"));

        ContentValues done = new ContentValues();
        done.put("is_need_sync", 0);
        // Updating through /init sets the flag as given, so a goes from 1 to 0; updating b through
        // the table path raises its flag from 0 to 1 even though only the score changed.
        assertEquals(1, cr.update(CLS_INIT, done, "u_cls_id = ?", new String[]{"a"}));
        assertEquals(0, needSync("a"));
        ContentValues score = new ContentValues();
        score.put("u_cls_score_avg", 90);
        assertEquals(1, cr.update(CLS, score, "u_cls_id = ?", new String[]{"b"}));
        assertEquals(1, needSync("b"));

        // uid 7 with an id other than c matches a and b, so 2 rows go and 1 is left.
        assertEquals(2, cr.delete(CLS, "uid = ? AND u_cls_id != ?", new String[]{"7", "c"}));
        Cursor c = cr.query(CLS, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void addedTablesTakeTheirCallersColumns() {
        ContentValues review = new ContentValues();
        review.put("uid", "7");
        review.put("clzType", "101");
        review.put("levelId", "3");
        cr.insert(Uri.parse("content://" + DbConstants.AUTHORITY + "/review_log"), review);
        Cursor c = cr.query(Uri.parse("content://" + DbConstants.AUTHORITY + "/review_log"), null, null, null, null);
        assertTrue(c.moveToFirst());
        // clzType 101 is copied into clzId, updateTime is stamped when absent, and the flag is set
        // to 1.
        assertEquals("101", c.getString(c.getColumnIndex("clzId")));
        assertTrue(c.getLong(c.getColumnIndex("updateTime")) > 0);
        assertEquals(1, c.getInt(c.getColumnIndex("is_need_sync")));
        c.close();

        ContentValues coin = new ContentValues();
        coin.put("uid", "7");
        coin.put("u_cls_id", "a");
        coin.put("u_ch_id", "1");
        coin.put("u_ch_coin", 0);
        // A coin row with u_ch_coin 0 is refused, so insert returns null.
        assertNull(cr.insert(Uri.parse("content://" + DbConstants.AUTHORITY + "/ch_coin"), coin));
        // writing_record accepts an empty row.
        assertNotNull(cr.insert(Uri.parse("content://" + DbConstants.AUTHORITY + "/writing_record"), new ContentValues()));
        // These tables only need to exist: if a table is missing, the query or the close throws
        // and fails the test.
        for (String t : new String[]{"prop_config", "prop_log", "first_open"}) {
            cr.query(Uri.parse("content://" + DbConstants.AUTHORITY + "/" + t), null, null, null, null).close();
        }
    }

    @Test
    public void assetsAreServedAsFiles() throws Exception {
        // A path under assets/ is answered with a descriptor of the app's asset file; a positive
        // length shows it was found and opened.
        android.content.res.AssetFileDescriptor fd = cr.openAssetFileDescriptor(
                Uri.parse("content://" + DbConstants.AUTHORITY + "/assets/classes/enlish/anims/anniu.png"), "r");
        assertTrue(fd.getLength() > 0);
        fd.close();
    }
}
