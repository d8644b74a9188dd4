/*
 * Uploads coin records kept in the local ch_coin table to the wheat-upload endpoint and deletes
 * the uploaded rows once the server accepts them. getData runs in a write transaction because,
 * while collecting rows with a positive coin count, it deletes the rest. sync needs a stored uid
 * and token, posts the collected list as JSON, and blocks on a latch until a callback releases it
 * or 60 seconds pass. Rows are not filtered by user, and the map is returned even when its list is
 * empty.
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

public class CoinSyncTask implements SyncTask {
    /**
     * Returns a map with the single key cls_coin. It lists uid, u_cls_id, u_ch_id, u_time and
     * u_ch_coin as strings for each row whose coin count is above 0. Rows with 0 or fewer coins
     * are deleted in the same pass: rows holding 3, 0 and 5 coins yield two entries, and the 0 row
     * is removed.
     */
    @Override
    public Map<String, ArrayList<Map<String, String>>> getData() {
        Map<String, ArrayList<Map<String, String>>> data = new HashMap<String, ArrayList<Map<String, String>>>(1);
        ArrayList<Map<String, String>> cls_coin = new ArrayList<Map<String, String>>();
        data.put("cls_coin", cls_coin);
        SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
        try {
            // WRITE mode is needed because the scan below may delete rows.
            db.beginTransaction(SqlJetTransactionMode.WRITE);
            ISqlJetTable table = db.getTable("ch_coin");
            ISqlJetCursor cursor = table.open();
            if (!cursor.eof()) {
                boolean deleted;
                do {
                    deleted = false;
                    if (cursor.getInteger("u_ch_coin") > 0) {
                        Map<String, String> item = new HashMap<String, String>();
                        cls_coin.add(item);
                        item.put("uid", cursor.getString("uid"));
                        item.put("u_cls_id", cursor.getString("u_cls_id"));
                        item.put("u_ch_id", cursor.getString("u_ch_id"));
                        item.put("u_time", cursor.getString("u_time"));
                        item.put("u_ch_coin", cursor.getString("u_ch_coin"));
                    } else {
                        // 清理无麦子的数据
                        cursor.delete();
                        deleted = true;
                    }
                } while (deleted ? !cursor.eof() : cursor.next());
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
        return data;
    }

    @Override
    public void sync() {
        // Empty-string defaults make a missing uid or token fail the length check below instead of
        // leaving a null.
        final String uid = Gdx.app.getPreferences("user").getString("uid", "");
        final String token = Gdx.app.getPreferences("user").getString("token", "");
        if (uid.length() > 0 && token.length() > 0) {
            final Map<String, ArrayList<Map<String, String>>> data = getData();
            if (null != data) {
                final CountDownLatch latch = new CountDownLatch(1);
                Map<String, String> params = new HashMap<String, String>(6);
                params.put("uid", uid);
                params.put("client_type", "2");
                params.put("token", token);
                // The data parameter holds the JSON map. Its cls_coin list is empty when no row
                // had coins.
                params.put("data", JSONObject.toJSONString(data));
                NetAction.doPost("myt_wheat/wheatAction_uploadMarketWheat.do", params, new NetAction.Callback<NetResult>() {
                    @Override
                    public void success(NetResult result) {
                        Gdx.app.log("MT", "同步成功！");
                        // Deletes each ch_coin row whose u_time equals that of an uploaded entry.
                        // Rows written after getData with other times stay for the next run.
                        SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
                        ISqlJetCursor cursor = null;
                        try {
                            db.beginTransaction(SqlJetTransactionMode.WRITE);
                            List<Map<String, String>> cls = data.get("cls_coin");
                            // With nothing uploaded there is nothing to delete, so the table is
                            // not opened and cursor stays null for the finally block.
                            if (cls.size() > 0) {
                                ISqlJetTable table = db.getTable("ch_coin");
                                cursor = table.open();
                                if (!cursor.eof()) {
                                    boolean deleted;
                                    do {
                                        deleted = false;
                                        // 只删除已上传的记录
                                        for (Map<String, String> clsEntry : cls) {
                                            // u_time alone identifies an uploaded record here. On
                                            // a match the row is deleted and break stops comparing
                                            // it with further entries.
                                            if (cursor.getString("u_time").equals(clsEntry.get("u_time"))) {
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
                            if (cursor != null) {
                                try {
                                    cursor.close();
                                } catch (SqlJetException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                db.commit();
                            } catch (SqlJetException e) {
                                e.printStackTrace();
                            }
                            // Counted down after the commit, so sync returns only once the
                            // deletions are written, unless its 60-second wait has already ended.
                            latch.countDown();
                        }
                    }

                    @Override
                    public void error(NetResult result) {
                        // On this and the other failure paths nothing is deleted, so the same coin
                        // rows are uploaded again next time.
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
                    // The result of await is ignored. After a timeout, sync returns while a late
                    // success callback may still delete rows.
                    latch.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Gdx.app.log("MT", "没有需要同步的麦子信息！");
        }
    }

    @Override
    public void run() {
        // Runs the upload on the calling thread, blocking it for up to 60 seconds.
        sync();
    }
}
