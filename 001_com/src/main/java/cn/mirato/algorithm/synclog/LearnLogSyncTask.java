/*
 * Uploads the study logs held in three local tables, rec_class, rec_ch and rec_wrong, as one JSON
 * request and deletes the uploaded rows when the server accepts it. getData reads every row of
 * each table in a read-only transaction and stamps each entry with the uid given to the
 * constructor. sync runs only when that uid matches the stored login and a token exists. The
 * success callback removes matching rows in one write transaction, matching class and chapter logs
 * by u_be_start_time and wrong-answer logs by play_id, while sync waits on a one-count latch for
 * at most 60 seconds.
 */
package cn.mirato.algorithm.synclog;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.ISqlJetTable;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

public class LearnLogSyncTask implements SyncTask {

    /**
     * User id written into every uploaded entry. The table rows themselves are not filtered by it,
     * so every row is sent under this uid.
     */
    String uid;

    public LearnLogSyncTask(String uid) {
        this.uid = uid;
        System.out.println("uid:"+uid);
    }

    /**
     * Builds the keys cls, ch and errs, holding one string map per row of rec_class, rec_ch and
     * rec_wrong, and returns null only when all three lists are empty.
     */
    @Override
    public Map<String, ArrayList<Map<String, String>>> getData() {
        Map<String, ArrayList<Map<String, String>>> data = new HashMap<String, ArrayList<Map<String, String>>>(3);
        ArrayList<Map<String, String>> cls = new ArrayList<Map<String, String>>();
        ArrayList<Map<String, String>> ch = new ArrayList<Map<String, String>>();
        ArrayList<Map<String, String>> errs = new ArrayList<Map<String, String>>();
        // The keys are added before any read, so an exception partway through still leaves three
        // lists for the size sum below.
        data.put("cls", cls);
        data.put("ch", ch);
        data.put("errs", errs);
        SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
        try {
            db.beginTransaction(SqlJetTransactionMode.READ_ONLY);
            ISqlJetTable table = db.getTable("rec_class");
            ISqlJetCursor cursor = table.open();
            if (!cursor.eof()) {
                do {
                    Map<String, String> item = new HashMap<String, String>(6);
                    cls.add(item);
                    // The uid comes from the field, not from a column of rec_class.
                    item.put("uid", uid);
                    item.put("u_cls_id", cursor.getString("u_cls_id"));
                    // time is read as an integer and turned into a string; the other class columns
                    // are read directly as strings.
                    item.put("time", cursor.getInteger("time") + "");
                    item.put("u_be_start_time", cursor.getString("u_be_start_time"));
                    item.put("u_be_end_time", cursor.getString("u_be_end_time"));
                    item.put("u_cls_study_time", cursor.getString("u_cls_study_time"));
                } while (cursor.next());
            }
            cursor.close();

            table = db.getTable("rec_ch");
            cursor = table.open();
            if (!cursor.eof()) {
                do {
                    Map<String, String> item = new HashMap<String, String>(12);
                    ch.add(item);
                    item.put("uid", uid);
                    item.put("u_cls_id", cursor.getString("u_cls_id"));
                    item.put("u_ch_id", cursor.getString("u_ch_id"));
                    item.put("u_be_start_time", cursor.getString("u_be_start_time"));
                    item.put("u_be_end_time", cursor.getString("u_be_end_time"));
                    item.put("u_be_ch_is_exist", cursor.getString("u_be_ch_is_exist"));
                    item.put("u_ch_score", cursor.getString("u_ch_score"));
                    item.put("u_ch_coin", cursor.getString("u_ch_coin"));
                    item.put("u_ch_wrong_times", cursor.getString("u_ch_wrong_times"));
                    item.put("u_ch_wrong_time", cursor.getString("u_ch_wrong_time"));
                    item.put("play_id", cursor.getString("play_id"));
                    item.put("time", cursor.getString("time"));
                } while (cursor.next());
            }
            cursor.close();

            table = db.getTable("rec_wrong");
            cursor = table.open();
            if (!cursor.eof()) {
                do {
                    Map<String, String> item = new HashMap<String, String>(7);
                    errs.add(item);
                    item.put("uid", uid);
                    item.put("time", cursor.getString("time") + "");
                    item.put("u_cls_id", cursor.getString("u_cls_id"));
                    item.put("u_ch_id", cursor.getString("u_ch_id"));
                    item.put("play_id", cursor.getString("play_id"));
                    // The rec_wrong column u_study_wrong_times is sent under the key
                    // u_ch_wrong_times, the same key the chapter entries use.
                    item.put("u_ch_wrong_times", cursor.getString("u_study_wrong_times"));
                    item.put("study_id", cursor.getString("study_id"));
                } while (cursor.next());
            }
            cursor.close();
        } catch (SqlJetException e) {
            e.printStackTrace();
        } finally {
            try {
                db.commit();
            } catch (SqlJetException e) {
                e.printStackTrace();
            }
        }
        // For example, 0 class, 0 chapter and 2 wrong-answer rows give a size of 2, so the map is
        // returned with two empty lists; 0, 0 and 0 give null.
        int size = cls.size() + ch.size() + errs.size();
        if (size <= 0) {
            data = null;
        }
        return data;
    }

    @Override
    public void sync() {
        // Empty-string defaults let a missing uid or token fail the checks below without a null
        // value.
        final String uid = Gdx.app.getPreferences("user").getString("uid", "");
        final String token = Gdx.app.getPreferences("user").getString("token", "");
        // The uid comparison ignores case. An empty token skips the upload and only logs.
        if (uid.equalsIgnoreCase(this.uid) && token.length() > 0) {
            final Map<String, ArrayList<Map<String, String>>> data = getData();
            // Null from getData means all three tables were empty, so no request is made.
            if (null != data) {
                final CountDownLatch latch = new CountDownLatch(1);
                Map<String, String> params = new HashMap<String, String>(6);
                params.put("uid", uid);
                params.put("client_type", "2");
                params.put("token", token);
                params.put("data", JSONObject.toJSONString(data));
                NetAction.doPost("myt_das/gradeMarketAction_uploadClassStudyLog.do", params, new NetAction.Callback<NetResult>() {
                    @Override
                    public void success(NetResult result) {
                        Gdx.app.log("MT", "同步成功！");
                        SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
                        ISqlJetCursor cursor = null;
                        try {
                            // All three deletions share one write transaction, which is committed
                            // in finally even if a delete throws partway through.
                            db.beginTransaction(SqlJetTransactionMode.WRITE);
                            List<Map<String, String>> cls = data.get("cls");
                            // 如果同步的记录为空，则直接跳过
                            if (cls.size() > 0) {
                                ISqlJetTable table = db.getTable("rec_class");
                                cursor = table.open();
                                if (!cursor.eof()) {
                                    boolean deleted;
                                    do {
                                        deleted = false;
                                        for (Map<String, String> clsEntry : cls) {
                                            // 只删除已同步的记录
                                            if (cursor.getString("u_be_start_time").equals(clsEntry.get("u_be_start_time"))) {
                                                cursor.delete();
                                                deleted = true;
                                                break;
                                            }
                                        }
                                    } while (deleted ? !cursor.eof() : cursor.next());
                                }
                                cursor.close();
                            }
                            List<Map<String, String>> chs = data.get("ch");
                            if (chs.size() > 0) {
                                ISqlJetTable table = db.getTable("rec_ch");
                                cursor = table.open();
                                if (!cursor.eof()) {
                                    boolean deleted;
                                    do {
                                        deleted = false;
                                        for (Map<String, String> chEntry : chs) {
                                            // Chapter rows are matched on u_be_start_time alone,
                                            // so any row sharing a start time with an uploaded
                                            // entry is removed.
                                            if (cursor.getString("u_be_start_time").equals(chEntry.get("u_be_start_time"))) {
                                                cursor.delete();
                                                deleted = true;
                                                break;
                                            }
                                        }
                                    } while (deleted ? !cursor.eof() : cursor.next());
                                }
                                cursor.close();
                            }
                            List<Map<String, String>> errs = data.get("errs");
                            if (errs.size() > 0) {
                                ISqlJetTable table = db.getTable("rec_wrong");
                                cursor = table.open();
                                if (!cursor.eof()) {
                                    boolean deleted;
                                    do {
                                        deleted = false;
                                        for (Map<String, String> err : errs) {
                                            // Wrong-answer rows are matched on play_id alone.
                                            // Every row with that play_id is deleted, including
                                            // rows written after getData ran.
                                            if (cursor.getString("play_id").equals(err.get("play_id"))) {
                                                cursor.delete();
                                                deleted = true;
                                                break;
                                            }
                                        }
                                    } while (deleted ? !cursor.eof() : cursor.next());
                                }
                                cursor.close();
                            }
                        } catch (SqlJetException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (cursor != null) cursor.close();
                            } catch (SqlJetException e) {
                                e.printStackTrace();
                            }
                            try {
                                db.commit();
                            } catch (SqlJetException e) {
                                e.printStackTrace();
                            }
                            // Released after the commit so that sync does not return before the
                            // deletions are written, unless its wait has already timed out.
                            latch.countDown();
                        }
                    }

                    @Override
                    public void error(NetResult result) {
                        // The failure callbacks only release the latch and log. The rows stay in
                        // their tables and are uploaded again on the next sync.
                        latch.countDown();
                        Gdx.app.log("MT", "同步失败:" + result.getDescription());
                    }

                    @Override
                    public void failed(Throwable t) {
                        super.failed(t);
                        latch.countDown();
                        Gdx.app.log("MT", "同步失败:" + t.getMessage());
                    }

                    @Override
                    public void cancelled() {
                        latch.countDown();
                    }

                    @Override
                    public void fail(NetResult result) {
                        latch.countDown();
                        Gdx.app.log("MT", "同步失败:" + result.getDescription());
                    }
                });
                try {
                    // The boolean from await is ignored. A late success callback can still delete
                    // rows after sync has returned.
                    latch.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Gdx.app.log("MT", "没有需要同步的学习日志！");
        }
    }

    @Override
    public void run() {
        // Blocks the calling thread for up to 60 seconds while the upload is pending.
        sync();
    }
}
