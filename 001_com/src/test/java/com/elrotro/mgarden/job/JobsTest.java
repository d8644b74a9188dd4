/*
 * Runs three local sync jobs on the fresh provider database and job queue that JobTestBase sets
 * up. Their effects are checked by polling the provider. Uploaded rows are flagged synced unless
 * their modification time has moved. A user-data merge keeps pending rows and takes over the
 * previous user's rows. Review logs named by the server are flagged, and chosen writing records
 * are deleted. The jobs run on the queue's threads, so every check is a waitCount with a timeout
 * rather than an immediate read.
 */
package com.elrotro.mgarden.job;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JobsTest extends JobTestBase {

    /**
     * Builds a map from alternating keys and values; an odd count of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static HashMap<String, String> row(String... kv) {
        HashMap<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void uploadedRowsAreFlaggedSyncedUnlessChangedSince() throws Exception {
        insert("update_class", "uid", "7", "u_cls_id", "a");
        insert("update_class", "uid", "7", "u_cls_id", "b");
        // The provider stamps modification_time on insert, and reading it back lets the uploaded
        // copy carry exactly the stored time for a and one less for b.
        long ta = longOf("update_class", "modification_time", "u_cls_id = 'a'");
        long tb = longOf("update_class", "modification_time", "u_cls_id = 'b'");
        ArrayList<Map<String, String>> cls = new ArrayList<Map<String, String>>();
        cls.add(row("uid", "7", "u_cls_id", "a", "modification_time", "" + ta));
        cls.add(row("uid", "7", "u_cls_id", "b", "modification_time", "" + (tb - 1)));   // b changed after upload
        Map<String, ArrayList<Map<String, String>>> data = new HashMap<String, ArrayList<Map<String, String>>>();
        data.put("cls", cls);
        MTJobManager.getInstance(app).addJobInBackground(new UpdateClsAndChSyncStatusJob(data));
        // Only a's sent time equals the stored one, so exactly one row drops to is_need_sync = 0
        // and b keeps 1.
        waitCount("update_class", "is_need_sync = 0", null, 1);
        waitCount("update_class", "is_need_sync = 1 AND u_cls_id = 'b'", null, 1);
    }

    @Test
    public void userDataMergeKeepsPendingRowsAndMovesThePreviousUsersRows() throws Exception {
        // The /init path stores the given is_need_sync 0, as for rows that came from the server;
        // the plain path on the next line flags the row for upload.
        insert("update_class/init", "uid", "7", "u_cls_id", "a", "u_cls_score_avg", "10", "is_need_sync", "0");
        insert("update_class", "uid", "7", "u_cls_id", "b", "u_cls_score_avg", "50");   // not yet uploaded: kept
        // Rows of the previous user 6: a also exists under user 7, while d does not.
        insert("update_class/init", "uid", "6", "u_cls_id", "a", "u_cls_score_avg", "1", "is_need_sync", "0");
        insert("update_class/init", "uid", "6", "u_cls_id", "d", "u_cls_score_avg", "2", "is_need_sync", "0");
        ArrayList<HashMap<String, String>> classes = new ArrayList<HashMap<String, String>>();
        // The unknown key not_a_column must not stop this row from merging; it still lands with
        // score 80.
        classes.add(row("uid", "7", "u_cls_id", "a", "u_cls_score_avg", "80", "not_a_column", "x"));
        classes.add(row("uid", "7", "u_cls_id", "b", "u_cls_score_avg", "90"));
        classes.add(row("uid", "7", "u_cls_id", "c", "u_cls_score_avg", "70"));
        // Class 12 chapter 3 from the server is not the local class 1 chapter 23.
        insert("update_ch/init", "uid", "7", "u_cls_id", "1", "u_ch_id", "23", "u_ch_score_highest", "10", "is_need_sync", "0");
        ArrayList<HashMap<String, String>> channels = new ArrayList<HashMap<String, String>>();
        channels.add(row("uid", "7", "u_cls_id", "12", "u_ch_id", "3", "u_ch_score_highest", "90"));
        // Arguments in order: the new uid 7, the previous uid 6, the server's chapters, then its
        // classes.
        MTJobManager.getInstance(app).addJobInBackground(new UserDataSyncJob("7", "6", channels, classes));
        // Expected user 7 classes: a takes the server's 80 over the local 10, b keeps its pending
        // 50 over 90, c arrives synced, and d is moved from user 6 and flagged, giving 4 rows.
        // User 6 keeps its own a with score 1. Chapters come to 2: the local one plus the
        // server's.
        waitCount("update_class", "uid = '7'", null, 4);
        waitCount("update_ch", "uid = '7'", null, 2);
        assertEquals(10, longOf("update_ch", "u_ch_score_highest", "u_cls_id = '1' AND u_ch_id = '23'"));
        assertEquals(80, longOf("update_class", "u_cls_score_avg", "uid = '7' AND u_cls_id = 'a'"));
        assertEquals(50, longOf("update_class", "u_cls_score_avg", "uid = '7' AND u_cls_id = 'b'"));
        assertEquals(0, longOf("update_class", "is_need_sync", "uid = '7' AND u_cls_id = 'c'"));
        assertEquals(1, longOf("update_class", "is_need_sync", "uid = '7' AND u_cls_id = 'd'"));  // moved: upload under 7
        assertEquals(1, longOf("update_class", "u_cls_score_avg", "uid = '6' AND u_cls_id = 'a'"));
    }

    @Test
    public void reviewLogsAreFlaggedAndWritingRecordsDeleted() throws Exception {
        insert("review_log", "uid", "7", "clzType", "101", "levelId", "3", "updateTime", "1000");
        insert("review_log", "uid", "7", "clzType", "101", "levelId", "4", "updateTime", "1000");
        // An insert with no values still creates a row, and the last segment of the returned uri
        // is its id; only that id goes to the delete job.
        String id = insert("writing_record").getLastPathSegment();
        insert("writing_record");
        MTJobManager jobs = MTJobManager.getInstance(app);
        // The JSON names only the levelId 3 row, so that row should drop to flag 0 while the
        // levelId 4 row keeps 1.
        jobs.addJobInBackground(new ReviewLogSyncJob2("[{\"uid\":\"7\",\"clzType\":101,\"levelId\":\"3\",\"updateTime\":1000}]"));
        jobs.addJobInBackground(new DeleteWritingRecordsJob(new HashSet<String>(Arrays.asList(id))));
        waitCount("review_log", "is_need_sync = 0 AND levelId = '3'", null, 1);
        waitCount("review_log", "is_need_sync = 1", null, 1);
        // Of the two writing records, only the one not passed to the job remains.
        waitCount("writing_record", null, null, 1);
    }
}
