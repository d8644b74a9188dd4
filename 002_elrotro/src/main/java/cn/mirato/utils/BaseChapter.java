/*
 * Holds one chapter's ordered stage classes with their constructor arguments, and collects one
 * run's stage scores and per-item mistake counts until the run is written to the database.
 * BaseScreen drives it in order: begin resets the run, then for each index load queues the stage's
 * assets, createStage builds the stage once they are loaded, and addScore records the result when
 * the stage ends. Mistakes arrive through addWrong at any point in between. save reads all
 * collected values inside one write transaction, so begin must run before save for startTime and
 * playId to describe the current run.
 */
package cn.mirato.utils;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.ISqlJetTransaction;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

/**
 * 一章：按顺序的舞台类和各自的构造参数，以及这一遍学习的成绩和错题，章节结束时记入 garden.db。
 */
public class BaseChapter {
    /**
     * Identifies the chapter in every row save writes, and is the key used to find this chapter's
     * own row in update_ch.
     */
    private final String chapterId;
    /**
     * stages and stageArgs are parallel lists: entry i of one always belongs to entry i of the
     * other, because addStage is the only method that appends to them.
     */
    private final List<Class<? extends BaseStage>> stages = new ArrayList<Class<? extends BaseStage>>();
    private final List<Object[]> stageArgs = new ArrayList<Object[]>();
    private final List<Integer> scores = new ArrayList<Integer>();
    /**
     * Mistake count per study id; LinkedHashMap keeps first-mistake order, which is the order the
     * rec_wrong rows are inserted in.
     */
    private final Map<String, Integer> wrongs = new LinkedHashMap<String, Integer>();
    private long startTime;
    /**
     * A fresh random id per run, written into the rec_ch row and every rec_wrong row of that run
     * so they can be matched up later.
     */
    private String playId;

    public BaseChapter(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void addStage(Class<? extends BaseStage> stageClass, Object[] args) {
        stages.add(stageClass);
        stageArgs.add(args);
    }

    int size() {
        return stages.size();
    }

    void begin() {
        // Called at the start of every run so a replayed chapter does not carry over the previous
        // run's scores, mistakes or start time.
        startTime = System.currentTimeMillis();
        playId = UUID.randomUUID().toString();
        scores.clear();
        wrongs.clear();
    }

    /**
     * 排入第 i 个舞台的资源：参数里的文件，或参数名的整个目录（如 "ch2"）。
     */
    void load(int i) {
        for (Object arg : stageArgs.get(i)) {
            // Only non-empty String arguments are treated as asset paths; numbers, booleans and
            // other objects are constructor arguments only and are skipped here.
            if (arg instanceof String && ((String) arg).length() > 0) {
                Resource.load((String) arg);
            }
        }
    }

    /**
     * 用参数找到相符的公有构造方法（int 等基本类型接受装箱后的值）来构造第 i 个舞台。
     */
    BaseStage createStage(int i) {
        Object[] args = stageArgs.get(i);
        // Only public constructors are tried, and the first one whose arity and argument types all
        // fit is used.
        for (Constructor<?> constructor : stages.get(i).getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean fits = true;
            for (int j = 0; j < types.length && fits; j++) {
                // A null argument fits any reference parameter but no primitive one; a non-null
                // argument is checked against the boxed parameter type, so an Integer 3 fits an
                // int parameter while a Float 3f does not.
                fits = args[j] == null ? !types[j].isPrimitive() : box(types[j]).isInstance(args[j]);
            }
            if (fits) {
                try {
                    return (BaseStage) constructor.newInstance(args);
                } catch (Exception e) {
                    // Reflection failures, including an exception thrown inside the stage
                    // constructor, are wrapped unchecked with the stage class name.
                    throw new RuntimeException("无法构造 " + stages.get(i).getName(), e);
                }
            }
        }
        throw new IllegalArgumentException("没有与参数相符的构造方法: " + stages.get(i).getName());
    }

    /**
     * Maps int, float, boolean, long and double to their wrappers and returns every other type
     * unchanged; Class.isInstance is false for a primitive class, so short, byte or char
     * parameters never match an argument.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == double.class) {
            return Double.class;
        }
        return type;
    }

    void addWrong(String studyId) {
        Integer times = wrongs.get(studyId);
        // Repeated mistakes on the same id add up: two calls with en_wrd001 leave a count of 2.
        wrongs.put(studyId, times == null ? 1 : times + 1);
    }

    /**
     * 有 getScore() 的舞台是计分的，记下它的得分。
     */
    void addScore(BaseStage stage) {
        try {
            // getMethod finds a public getScore declared on the stage class or inherited by it; an
            // int result arrives boxed from invoke, which is what the Integer cast expects.
            Method getScore = stage.getClass().getMethod("getScore");
            scores.add((Integer) getScore.invoke(stage));
        } catch (NoSuchMethodException e) {
            // 片头、视频等不计分
        } catch (Exception e) {
            // Any other reflection failure, including an exception thrown by getScore itself, is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * 章节得分：计分舞台的平均分；没有计分舞台时，完成为 100，否则为 0。
     */
    int getScore(boolean complete) {
        if (scores.isEmpty()) {
            return complete ? 100 : 0;
        }
        int sum = 0;
        for (int score : scores) {
            sum += score;
        }
        // Integer division truncates: scores 90, 85 and 70 give 245 / 3 = 81.
        return sum / scores.size();
    }

    /**
     * 记入 garden.db：rec_ch 一行（中途退出时 u_be_ch_is_exist 为 1）、每个错题 rec_wrong 一行；
     * 完成时更新 update_ch 与 update_class（章节全部完成时整课完成），然后通知观察者去同步。
     */
    void save(final boolean complete, final int chapterCount) {
        SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
        // With no open database the run is not recorded and observers are not notified.
        if (db == null) {
            return;
        }
        // The user id comes from the "user" preferences, or is an empty string when none is
        // stored.
        final String uid = Gdx.app.getPreferences("user").getString("uid", "");
        // The class id is the last folder name of Resource.root, e.g. "assets/l00en001/" gives
        // "l00en001".
        final String clsId = new File(Resource.root).getName();
        final long endTime = System.currentTimeMillis();
        // Play time in milliseconds; it is added to the chapter and class totals only when the run
        // is complete.
        final long studyTime = endTime - startTime;
        final int score = getScore(complete);
        int wrongTimes = 0;
        for (int times : wrongs.values()) {
            wrongTimes += times;
        }
        // Sum of all mistake counts, e.g. {a: 2, b: 1} gives 3; it is copied into a final variable
        // so the anonymous transaction can read it.
        final int totalWrong = wrongTimes;
        try {
            // All inserts and progress updates below run inside this one write transaction.
            db.runWriteTransaction(new ISqlJetTransaction() {
                @Override
                public Object run(SqlJetDb db) throws SqlJetException {
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.put("uid", uid);
                    row.put("play_id", playId);
                    row.put("u_cls_id", clsId);
                    row.put("u_ch_id", chapterId);
                    row.put("u_be_start_time", startTime);
                    row.put("u_be_end_time", endTime);
                    row.put("u_be_ch_is_exist", complete ? 0 : 1);
                    row.put("u_ch_wrong_times", totalWrong);
                    row.put("u_ch_score", score);
                    row.put("time", endTime);
                    db.getTable("rec_ch").insertByFieldNames(row);
                    for (Map.Entry<String, Integer> wrong : wrongs.entrySet()) {
                        // The map is reused for each mistake row, so it is cleared to keep keys
                        // from the previous row out.
                        row.clear();
                        row.put("uid", uid);
                        row.put("play_id", playId);
                        row.put("u_cls_id", clsId);
                        row.put("u_ch_id", chapterId);
                        row.put("study_id", wrong.getKey());
                        row.put("u_study_wrong_times", wrong.getValue());
                        row.put("time", endTime);
                        db.getTable("rec_wrong").insertByFieldNames(row);
                    }
                    // Only a completed run updates chapter and class progress; an abandoned run
                    // leaves only its rec_ch and rec_wrong rows.
                    if (complete) {
                        saveProgress(db, uid, clsId, studyTime, score, endTime, chapterCount);
                    }
                    return null;
                }
            });
        } catch (SqlJetException e) {
            // On failure the error is logged and the method returns before notifying, so observers
            // hear only about runs that were written.
            Gdx.app.error("BaseChapter", "记录学习结果失败", e);
            return;
        }
        SqljetDatabaseOpenHelper.getInstance().notifyObservers(chapterId);
    }

    /**
     * Scans every update_ch row of this user and class, updating this chapter's row and tallying
     * completed chapters with their best scores, inserts the chapter row if none existed, then
     * writes the class totals to update_class the same way.
     */
    private void saveProgress(SqlJetDb db, String uid, String clsId, long studyTime, int score, long now, int chapterCount) throws SqlJetException {
        int completed = 0, scoreSum = 0;
        boolean found = false;
        ISqlJetCursor cursor = db.getTable("update_ch").open();
        if (!cursor.eof()) {
            do {
                // The tables are scanned in full and filtered by user and class id here, not
                // looked up by key.
                if (uid.equals(cursor.getString("uid")) && clsId.equals(cursor.getString("u_cls_id"))) {
                    if (chapterId.equals(cursor.getString("u_ch_id"))) {
                        found = true;
                        Map<String, Object> values = new HashMap<String, Object>();
                        values.put("u_ch_is_comp", 1);
                        // Total time and number of completed plays accumulate across runs.
                        values.put("u_ch_total_time", cursor.getInteger("u_ch_total_time") + studyTime);
                        values.put("u_ch_total_times", cursor.getInteger("u_ch_total_times") + 1);
                        // The best score is kept, e.g. a stored 80 and a new 65 leave 80; the kept
                        // best, not this run's score, goes into the class average.
                        int highest = Math.max((int) cursor.getInteger("u_ch_score_highest"), score);
                        values.put("u_ch_score_highest", highest);
                        values.put("is_need_sync", 1);
                        values.put("modification_time", now);
                        cursor.updateByFieldNames(values);
                        completed++;
                        scoreSum += highest;
                    } else if (cursor.getInteger("u_ch_is_comp") == 1) {
                        completed++;
                        scoreSum += cursor.getInteger("u_ch_score_highest");
                    }
                }
            } while (cursor.next());
        }
        cursor.close();
        // First completion of this chapter: a new row starts the totals at this run.
        if (!found) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("uid", uid);
            row.put("u_cls_id", clsId);
            row.put("u_ch_id", chapterId);
            row.put("u_ch_is_comp", 1);
            row.put("u_ch_total_time", studyTime);
            row.put("u_ch_total_times", 1);
            row.put("u_ch_score_highest", score);
            row.put("is_need_sync", 1);
            row.put("modification_time", now);
            db.getTable("update_ch").insertByFieldNames(row);
            completed++;
            scoreSum += score;
        }

        Map<String, Object> values = new HashMap<String, Object>();
        // The class counts as complete once the completed chapters reach chapterCount, e.g. 3 of 4
        // gives 0 and 4 of 4 gives 1.
        values.put("u_cls_is_comp", completed >= chapterCount ? 1 : 0);
        // completed is at least 1 here, since this chapter's row was either updated or inserted
        // above; the average truncates, e.g. bests 90 and 75 give 82.
        values.put("u_cls_score_avg", scoreSum / completed);
        values.put("is_need_sync", 1);
        values.put("modification_time", now);
        // The same values map is written to every matching row, with play count, time and
        // experience recomputed from that row's own totals.
        cursor = db.getTable("update_class").open();
        found = false;
        if (!cursor.eof()) {
            do {
                if (uid.equals(cursor.getString("uid")) && clsId.equals(cursor.getString("u_cls_id"))) {
                    found = true;
                    putPlays(values, cursor.getInteger("u_cls_total_times") + 1, cursor.getInteger("u_cls_total_time") + studyTime);
                    cursor.updateByFieldNames(values);
                }
            } while (cursor.next());
        }
        cursor.close();
        if (!found) {
            // A new class row also needs its key columns, which the update path leaves untouched.
            values.put("uid", uid);
            values.put("u_cls_id", clsId);
            putPlays(values, 1, studyTime);
            db.getTable("update_class").insertByFieldNames(values);
        }
    }

    /** A class's plays, time and experience, by the app's rule for a played class: 50 a play + 1000 + 10 a minute. */
    private static void putPlays(Map<String, Object> values, long times, long totalTime) {
        values.put("u_cls_total_times", times);
        values.put("u_cls_total_time", totalTime);
        // Example: 3 plays and 720000 ms (12 minutes) give 150 + 1000 + 120 = 1270; the
        // multiplication by 10 comes first, so a partial minute truncates only at the end.
        long exp = times * 50 + 1000 + 10 * totalTime / 1000 / 60;
        // Unlock experience is capped at 2500, while the current total keeps the uncapped value.
        values.put("u_cls_unlock_exp", Math.min(exp, 2500));
        values.put("u_cls_max_exp", 3200);
        values.put("u_cls_current_total_exp", exp);
    }
}
