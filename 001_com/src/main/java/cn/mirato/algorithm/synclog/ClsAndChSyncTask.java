/*
 * Collects one user's class and chapter progress rows that are flagged for sync from the local
 * update_class and update_ch tables, posts them as JSON to the class-progress endpoint, and on
 * success sets their is_need_sync flag back to 0. getData reads under a read-only transaction.
 * sync checks the stored login, calls getData, sends the request and then blocks on a one-count
 * latch until a callback releases it or 60 seconds pass. The success callback reuses the same data
 * map to decide which rows to clear, so rows flagged after getData ran keep their flag for a later
 * run.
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

public class ClsAndChSyncTask implements SyncTask {
    /**
     * Owner of the rows to send; compared both with the stored login in sync and with each row's
     * uid column in getData.
     */
    final String uid;

    public ClsAndChSyncTask(String uid) {
        this.uid = uid;
    }

    /**
     * Builds a map with keys cls and ch, each a list of string maps with one map per row whose uid
     * equals the field and whose is_need_sync is 1. Integer columns are turned into strings, so 30
     * becomes "30". Returns null when both lists are empty, which sync reads as nothing to send.
     */
    @Override
    public Map<String, ArrayList<Map<String, String>>> getData() {
        Map<String, ArrayList<Map<String, String>>> data = new HashMap<String, ArrayList<Map<String, String>>>(2);
        SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
        try {
            ArrayList<Map<String, String>> cls = new ArrayList<Map<String, String>>();
            // Both lists are put in the map before any read, so a SqlJetException partway through
            // still leaves both keys present for the size check at the end.
            data.put("cls", cls);
            ArrayList<Map<String, String>> ch = new ArrayList<Map<String, String>>();
            data.put("ch", ch);
            // The read transaction is ended by the commit in finally, which runs even when a read
            // throws.
            db.beginTransaction(SqlJetTransactionMode.READ_ONLY);
            ISqlJetTable table = db.getTable("update_class");
            ISqlJetCursor cursor = table.open();
            // An empty table is already at eof right after open; checking first keeps the do-while
            // from reading a row that does not exist.
            if (!cursor.eof()) {
                do {
                    // Both filters must pass: rows of other users and rows whose flag is not 1 are
                    // skipped.
                    if (uid.equals(cursor.getString("uid")) && 1 == (cursor.getInteger("is_need_sync"))) {
                        Map<String, String> item = new HashMap<String, String>();
                        cls.add(item);
                        item.put("uid", cursor.getString("uid"));
                        item.put("u_cls_id", cursor.getString("u_cls_id"));
                        item.put("u_cls_is_comp", cursor.getInteger("u_cls_is_comp") + "");
                        item.put("u_cls_total_time", cursor.getInteger("u_cls_total_time") + "");
                        item.put("u_cls_total_times", cursor.getInteger("u_cls_total_times") + "");
                        item.put("u_cls_current_total_exp", cursor.getInteger("u_cls_current_total_exp") + "");
                        item.put("u_cls_unlock_exp", cursor.getInteger("u_cls_unlock_exp") + "");
                        item.put("u_cls_medal_exp", cursor.getInteger("u_cls_medal_exp") + "");
                        item.put("u_cls_coin_can_get", cursor.getInteger("u_cls_coin_can_get") + "");
                        item.put("u_cls_score_avg", cursor.getInteger("u_cls_score_avg") + "");
                        item.put("modification_time", cursor.getInteger("modification_time") + "");
                    }
                } while (cursor.next());
            }
            cursor.close();

            // The chapter table is read in the same transaction; chapter rows also carry u_cls_id,
            // which the success callback uses when matching.
            table = db.getTable("update_ch");
            cursor = table.open();
            if (!cursor.eof()) {
                do {
                    if (uid.equals(cursor.getString("uid")) && 1 == (cursor.getInteger("is_need_sync"))) {
                        Map<String, String> item = new HashMap<String, String>();
                        ch.add(item);
                        item.put("uid", cursor.getString("uid"));
                        item.put("u_cls_id", cursor.getString("u_cls_id"));
                        item.put("u_ch_id", cursor.getString("u_ch_id"));
                        item.put("u_ch_is_comp", cursor.getInteger("u_ch_is_comp") + "");
                        item.put("u_ch_total_time", cursor.getInteger("u_ch_total_time") + "");
                        item.put("u_ch_total_times", cursor.getInteger("u_ch_total_times") + "");
                        item.put("u_ch_coin_can_get", cursor.getInteger("u_ch_coin_can_get") + "");
                        item.put("u_ch_score_highest", cursor.getInteger("u_ch_score_highest") + "");
                        item.put("modification_time", cursor.getInteger("modification_time") + "");
                    }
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
        // For example, 0 class rows and 0 chapter rows sum to 0, so null is returned; 2 and 0 sum
        // to 2, and the map is returned with an empty ch list.
        if (data.get("cls").size() + data.get("ch").size() <= 0) {
            data = null;
        }
        return data;
    }

    /**
     * Does nothing unless the stored uid equals this task's uid, ignoring case, and a non-empty
     * token is stored. Otherwise it posts uid, token, client_type 2 and the JSON data, then waits
     * at most 60 seconds for a callback.
     */
    @Override
    public void sync() {
        final String uid = Gdx.app.getPreferences("user").getString("uid");
        final String token = Gdx.app.getPreferences("user").getString("token");
        if (!uid.equalsIgnoreCase(this.uid) || null == token || 0 >= token.length()) {
            Gdx.app.log("MT", "无需要同步的课程关卡记录！");
            return;
        }
        // A null result means no flagged rows, so no request is made and no latch is created.
        final Map<String, ArrayList<Map<String, String>>> data = getData();
        if (null != data) {
            // One count: each callback below counts it down once, which lets await return before
            // the timeout.
            final CountDownLatch latch = new CountDownLatch(1);
            Map<String, String> params = new HashMap<String, String>(6);
            params.put("uid", uid);
            params.put("token", token);
            params.put("client_type", "2");
            // The whole map, including an empty list if one table had no flagged rows, is
            // serialized into a single string under the data parameter.
            params.put("data", JSONObject.toJSONString(data));

            NetAction.doPost("myt_das/gradeMarketAction_updateClassProgress.do", params, new NetAction.Callback<NetResult>() {
                @Override
                public void success(NetResult result) {
                    Gdx.app.log("MT", "同步成功！");

                    // Success only clears flags; no row is deleted, so the progress data stays in
                    // the local tables.
                    SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
                    ISqlJetCursor cursor = null;
                    try {
                        db.beginTransaction(SqlJetTransactionMode.WRITE);
                        List<Map<String, String>> cls = data.get("cls");
                        ISqlJetTable table = db.getTable("update_class");
                        cursor = table.open();
                        // This one-field map makes updateByFieldNames set is_need_sync to 0 and
                        // leave the other columns as they are.
                        Map<String, Object> map = new HashMap<String, Object>(1);
                        map.put("is_need_sync", 0);
                        if (!cursor.eof()) {
                            do {
                                // Each table row is compared with every uploaded entry, so the
                                // work grows as rows times entries. A class row matches on uid and
                                // u_cls_id.
                                for (Map<String, String> clsEntry : cls) {
                                    if (cursor.getString("uid").equals(clsEntry.get("uid"))
                                            && cursor.getString("u_cls_id").equals(clsEntry.get("u_cls_id"))) {
                                        cursor.updateByFieldNames(map);
                                    }
                                }
                            } while (cursor.next());
                        }
                        cursor.close();
                        cursor = db.getTable("update_ch").open();
                        List<Map<String, String>> chs = data.get("ch");
                        if (!cursor.eof()) {
                            do {
                                for (Map<String, String> chEntry : chs) {
                                    // A chapter row matches only when uid, u_ch_id and u_cls_id
                                    // all equal those of one uploaded entry.
                                    if (cursor.getString("uid").equals(chEntry.get("uid"))
                                            && cursor.getString("u_ch_id").equals(chEntry.get("u_ch_id"))
                                            && cursor.getString("u_cls_id").equals(chEntry.get("u_cls_id"))) {
                                        cursor.updateByFieldNames(map);
                                    }
                                }
                            } while (cursor.next());
                        }
                        cursor.close();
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
                        // Released only after the commit: the next task's transaction must not
                        // overlap this one.
                        latch.countDown();
                    }
                }

                @Override
                public void error(NetResult result) {
                    // Error and failure callbacks leave the flags at 1, so the same rows are sent
                    // again on the next sync.
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + result.getDescription());
                }

                @Override
                public void fail(NetResult result) {
                    super.fail(result);
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + result.getDescription());
                }

                @Override
                public void cancelled() {
                    super.cancelled();
                    latch.countDown();
                }

                @Override
                public void failed(Throwable t) {
                    super.failed(t);
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + t.getMessage());
                }
            });
            try {
                // The boolean from await is ignored. After a timeout, sync returns while a late
                // success callback can still clear flags.
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        // Runs the whole sync on the calling thread, which may block there for up to 60 seconds.
        sync();
    }
}
