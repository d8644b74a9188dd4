/*
 * Implements the platform AppManager on Android for a libGDX game. It reads the install channel,
 * keeps the screen on and sets brightness, shows a native date picker, opens web course and
 * message pages with the user's credentials, launches class activities, and stores class and
 * chapter progress in the app's content provider. UI work is posted to the Android UI thread with
 * runOnUiThread, and dialog results go back to the game thread through Gdx.app.postRunnable.
 * Progress lives in the update_ch, update_class, rec_ch, rec_class and ch_coin tables, reached
 * through content URIs built from getPackageName. saveClsAndCh and getClsAndChProgress move rows
 * to and from lists of string maps, and videoClsCompletion writes all five tables after a video
 * class ends.
 */
package com.elrotro.mgarden.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.ui.MessageCenterActivity;
import com.elrotro.mgarden.utils.libgdxutil.VideoPlayer;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.AppManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AppManagerAndroid implements AppManager {
    private static final String deviceType = "android";
    /**
     * Taken from Gdx.app when the object is built, so the libGDX Android application must already
     * exist. It serves as both the context and the window owner for the methods below.
     */
    private Activity activity = (AndroidApplication) Gdx.app;
    /**
     * Both paths are resolved once, at construction, and end with a slash, so callers can append
     * names directly, as startClass does with "classes/".
     */
    private String absPath = activity.getExternalFilesDir("").getAbsolutePath() + "/";
    private String cachePath = activity.getExternalCacheDir().getAbsolutePath() + "/";
    /**
     * Channel name from the manifest meta-data. It stays null if the package lookup fails, and
     * getChannel reports that as an empty string.
     */
    private String channel;

    public AppManagerAndroid() {
        try {
            ApplicationInfo info = MGardenApplication.instance.getPackageManager()
                    .getApplicationInfo(MGardenApplication.instance.getPackageName(), PackageManager.GET_META_DATA);
            // Falls back to "garden" when the meta-data key is absent.
            channel = info.metaData.getString("UMENG_CHANNEL", "garden");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void wake(final boolean on) {
        // Window changes belong on the UI thread, so the flag change is posted there. true keeps
        // the screen on while this window is shown, and false lets it sleep again.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (on) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @Override
    public VideoPlayer createVideo() {
        return new VideoPlayerAndroid();
    }

    /**
     * Shows a native date picker seeded from dateString in the 年/月/日 pattern. The chosen date, or
     * the cancel, is reported to listener on the libGDX thread.
     */
    @Override
    public void showDateSelector(final String title, final String dateString, final Input.TextInputListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle(title);

                final DatePicker picker = new DatePicker(activity);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                // These defaults are used when dateString is null or does not parse. The picker
                // takes a zero-based month.
                int year = 2016;
                int month = 1;
                int day = 1;
                try {
                    // For example "2016年03月05日" gives year 2016, month 2 (Calendar months start at
                    // 0) and day 5, which is the form DatePicker.init expects.
                    Date date = dateFormat.parse(dateString);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No change listener is set, so the date is only read when OK is pressed.
                picker.init(year, month, day, null);
                b.setView(picker);

                b.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The listener is game-side code, so its call is posted to the libGDX
                        // thread instead of running on the UI thread that delivers the click.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // The month is shifted back to one-based and not zero-padded, so 5
                                // March 2016 comes back as "2016年3月5日". The parser above accepts
                                // this form too.
                                listener.input(picker.getYear() + "年" + (picker.getMonth() + 1) + "月" + picker.getDayOfMonth() + "日");
                            }
                        });
                    }
                });

                b.setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                listener.canceled();
                            }
                        });
                    }
                });

                // Back press, or a touch outside the dialog, lands here instead of on the cancel
                // button. Both paths report canceled to the listener.
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                listener.canceled();
                            }
                        });
                    }
                });

                b.show();
            }
        });
    }


    /**
     * Hard-coded. The client_version query parameter sent to the web pages below repeats this
     * number as a string.
     */
    @Override
    public int versionCode() {
        return 30;
    }

    @Override
    public String versionName() {
        return "2.1.0";
    }

    @Override
    public String deviceType() {
        return deviceType;
    }

    /**
     * Opens a web page in CourseCenterActivity. fromType "1" (any case) picks the course home
     * page, "2" picks the course center page, and any other value does nothing, as does an app
     * that is not an Activity. fromType must not be null, since equalsIgnoreCase is called on it.
     */
    @Override
    public void gotoCourseCenter(Application app, String fromType) {
        if (app!=null && app instanceof Activity)
        {
            if (fromType.equalsIgnoreCase("1"))
            {
                ((Activity) app).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri baseUri = Uri.parse("https://www.garden.example/market/CourseCenter/CourseHome.html");
                        // Uri.Builder URL-encodes each value. UserInfo is read when the runnable
                        // runs on the UI thread, not when the method is called. The query carries
                        // uid, token, client version, package name and channel.
                        Uri requestUri = baseUri.buildUpon().appendQueryParameter("uid", UserInfo.get().getUid())
                                .appendQueryParameter("token", UserInfo.get().getToken())
                                .appendQueryParameter("client_version", "30")
                                .appendQueryParameter("package_name", "com.elrotro.appstore.en")
                                .appendQueryParameter("channel",channel).build();

                        CourseCenterActivity.launcher((Activity) app, requestUri.toString(), CourseCenterActivity.class);
                    }
                });
            }
            else if (fromType.equalsIgnoreCase("2")){
                ((Activity) app).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri baseUri = Uri.parse("https://www.garden.example/market/CourseCenter/CourseCenter.html");
                        Uri requestUri = baseUri.buildUpon().appendQueryParameter("uid", UserInfo.get().getUid())
                                .appendQueryParameter("token", UserInfo.get().getToken())
                                .appendQueryParameter("client_version", "30")
                                .appendQueryParameter("package_name", "com.elrotro.appstore.en")
                                .appendQueryParameter("channel",channel).build();

                        CourseCenterActivity.launcher((Activity) app, requestUri.toString(), CourseCenterActivity.class);
                    }
                });
            }
        }
    }

    /**
     * Behaves like gotoCourseCenter with fromType "1" and always opens the course home page.
     */
    @Override
    public void gotoCourseCenter(Application app) {
        if (app!=null && app instanceof Activity)
        {
            ((Activity) app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri baseUri = Uri.parse("https://www.garden.example/market/CourseCenter/CourseHome.html");
                    Uri requestUri = baseUri.buildUpon().appendQueryParameter("uid", UserInfo.get().getUid())
                            .appendQueryParameter("token", UserInfo.get().getToken())
                            .appendQueryParameter("client_version", "30")
                            .appendQueryParameter("package_name", "com.elrotro.appstore.en")
                            .appendQueryParameter("channel",channel).build();

                    CourseCenterActivity.launcher((Activity) app, requestUri.toString(), CourseCenterActivity.class);
                }
            });
        }
    }

    /**
     * Builds the same query parameters as the course pages, but opens the message page in
     * MessageCenterActivity.
     */
    @Override
    public void gotoMessageCenter(Application app) {
        if (app!=null && app instanceof Activity)
        {
            ((Activity) app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri baseUri = Uri.parse("https://www.garden.example/market/CourseCenter/MessageCenter.html");
                    Uri requestUri = baseUri.buildUpon().appendQueryParameter("uid", UserInfo.get().getUid())
                            .appendQueryParameter("token", UserInfo.get().getToken())
                            .appendQueryParameter("client_version", "30")
                            .appendQueryParameter("package_name", "com.elrotro.appstore.en")
                            .appendQueryParameter("channel",channel).build();

                    MessageCenterActivity.launcher((Activity) app, requestUri.toString(), MessageCenterActivity.class);
                }
            });
        }
    }

    /**
     * Opens the favorable page in CourseCenterActivity with the same query parameters as the other
     * pages.
     */
    @Override
    public void gotoActivityCenter(Application app) {
        if (app!=null && app instanceof Activity)
        {
            ((Activity) app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri baseUri = Uri.parse("https://www.garden.example/market/CourseCenter/html/favorable.html");
                    Uri requestUri = baseUri.buildUpon().appendQueryParameter("uid", UserInfo.get().getUid())
                            .appendQueryParameter("token", UserInfo.get().getToken())
                            .appendQueryParameter("client_version", "30")
                            .appendQueryParameter("package_name", "com.elrotro.appstore.en")
                            .appendQueryParameter("channel",channel).build();

                    CourseCenterActivity.launcher((Activity) app, requestUri.toString(), CourseCenterActivity.class);
                }
            });
        }
    }

    //应用外部文件目录的路径
    @Override
    public String getAbsPath() {
        return absPath;
    }

    @Override
    public String getCachePath() {
        return cachePath;
    }

    @Override
    public void syncIOSUserInfo(UserInfo userInfo) {
        // Stores the current uid and token under fixed preference keys, which the sync jobs read,
        // then starts syncing that user's records (nothing when no one is logged in).
        PreferencesUtils.putString(MGardenApplication.instance, "SP_UID_KEY", userInfo.getUid());
        PreferencesUtils.putString(MGardenApplication.instance, "SP_TOKEN_KEY", userInfo.getToken());
        MTJobManager.startSync(MGardenApplication.instance, userInfo.getUid());
    }

    //启动课时
    @Override
    public void startClass(final String classId) {
        // The intent is built on the calling thread and only started on the UI thread.
        // GameActivity receives the user id, the classes folder under the external files path, and
        // the class id as extras.
        final Intent intent = new Intent(activity, GameActivity.class);
        intent.putExtra("uid", UserInfo.get().getUid());
        intent.putExtra("classPath", getAbsPath() + "classes/");
        intent.putExtra("classId", classId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }

    //判断是否是WiFi连接
    @Override
    public boolean isWifi() {
        // Returns true only when the active network is Wi-Fi and fully connected. A missing
        // connectivity service, no active network, or a Wi-Fi network that is still connecting all
        // give false.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                && activeNetwork.getState() == NetworkInfo.State.CONNECTED)
            return true;
        return false;
    }

    @Override
    public void installApp(File file) {
        // Hands the file to the system package installer through a file URI and the APK MIME type.
        // startActivity runs on whichever thread calls this.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * Changes only this window's brightness, not the system setting. The change is posted to the
     * UI thread of Gdx.app's window.
     */
    @Override
    public void brightnessAdjustment(Application app, final int value) {
        ((AndroidApplication)Gdx.app).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = ((AndroidApplication)Gdx.app).getWindow().getAttributes();
                // value is on a 0–255 scale and is divided by 255, so 128 becomes about 0.50.
                lp.screenBrightness = value / 255.0f;
                ((AndroidApplication)Gdx.app).getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Reads the system-wide brightness setting, which is not affected by a window override from
     * brightnessAdjustment. Returns 0 when the setting is not found.
     */
    @Override
    public int getScreenBrightness(Application app) {
        int value = 0;
        ContentResolver cr = MGardenApplication.instance.getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {

        }
        return value;
    }



    @Override
    public String getPackageName() {
        return "com.elrotro.appstore.en";
    }

    @Override
    public String getChannel() {
        // A null or empty channel is reported as an empty string.
        return TextUtils.isEmpty(channel) ? "" : channel;
    }

    @Override
    public String getDeviceId() {
        // Reads the id stored in the device_id preferences file. Returns an empty string if
        // nothing has been stored there.
        return MGardenApplication.instance.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", "");
    }

    @Override
    public String getAddr() {
        return LocationUtils.getcAddr();
    }

    /**
     * Merges incoming chapter rows (chs) and class rows (cls) into the local update_ch and
     * update_class tables. Each map is matched by uid and u_cls_id, plus u_ch_id for chapters.
     * Only keys that are column names of the queried table are copied; other keys are dropped.
     */
    @Override
    public void saveClsAndCh(List<Map<String, String>> chs, List<Map<String, String>> cls) {
        ContentResolver cr = MGardenApplication.instance.getContentResolver();
        Cursor cursor = null;
        try {
            if(chs != null && chs.size() > 0) {
                for(Map<String, String> ch: chs) {
                    // Looks up the row for this chapter. The cursor's column names also tell which
                    // map keys the table accepts, even when no row matches.
                    cursor = cr.query(Uri.parse("content://"+ getPackageName() +".provider/update_ch"), null, "uid = ? AND u_cls_id = ? AND u_ch_id = ?", new String[]{ch.get("uid"), ch.get("u_cls_id"), ch.get("u_ch_id")}, null);
                    ContentValues values;
                    if(cursor.moveToNext()) {
                        String[] columnNames = cursor.getColumnNames();
                        int is_need_sync = cursor.getInt(cursor.getColumnIndex("is_need_sync"));
                        // A row whose is_need_sync is not 0 is left untouched and keeps its local
                        // values. Only rows with the flag at 0 are overwritten from the map.
                        if(is_need_sync == 0) {
                            values = new ContentValues();
                            for(String columnName: columnNames) {
                                if(ch.containsKey(columnName)) {
                                    values.put(columnName, ch.get(columnName));
                                }
                            }
                            // Writes go through the /init path, while reads use the plain table
                            // path.
                            cr.update(Uri.parse("content://"+ getPackageName() +".provider/update_ch/init"), values, "uid = ? AND u_cls_id = ? AND u_ch_id = ?", new String[]{ch.get("uid"), ch.get("u_cls_id"), ch.get("u_ch_id")});
                        }
                    } else {
                        // With no matching row, a new one is inserted with is_need_sync set to 0,
                        // then the map values for known columns. For example {uid, u_cls_id,
                        // u_ch_id, extra} stores the three id columns and drops extra.
                        String[] columnNames = cursor.getColumnNames();
                        values = new ContentValues();
                        values.put("is_need_sync", 0);
                        for(String columnName: columnNames) {
                            if(ch.containsKey(columnName)) {
                                values.put(columnName, ch.get(columnName));
                            }
                        }
                        cr.insert(Uri.parse("content://"+ getPackageName() +".provider/update_ch/init"), values);
                    }
                    // Closed after each item, so each query's cursor is released before the next
                    // one opens. The finally block covers a failure part-way through.
                    IOUtils.closeQuietly(cursor);
                }
            }
            if(cls != null && cls.size() > 0) {
                for(Map<String, String> cl: cls) {
                    // Same merge for classes, matched only by uid and u_cls_id.
                    cursor = cr.query(Uri.parse("content://"+ getPackageName() +".provider/update_class"), null, "uid = ? AND u_cls_id = ?",  new String[]{cl.get("uid"), cl.get("u_cls_id")}, null);
                    ContentValues values;
                    if(cursor.moveToNext()) {
                        int is_need_sync = cursor.getInt(cursor.getColumnIndex("is_need_sync"));
                        String[] columnNames = cursor.getColumnNames();
                        if(is_need_sync == 0) {
                            values = new ContentValues();
                            for(String columnName: columnNames) {
                                if(cl.containsKey(columnName)) {
                                    values.put(columnName, cl.get(columnName));
                                }
                            }
                            cr.update(Uri.parse("content://"+ getPackageName() +".provider/update_class/init"), values, "uid = ? AND u_cls_id = ?",  new String[]{cl.get("uid"), cl.get("u_cls_id")});
                        }
                    } else {
                        String[] columnNames = cursor.getColumnNames();
                        values = new ContentValues();
                        values.put("is_need_sync", 0);
                        for(String columnName: columnNames) {
                            if(cl.containsKey(columnName)) {
                                values.put(columnName, cl.get(columnName));
                            }
                        }
                        cr.insert(Uri.parse("content://"+ getPackageName() +".provider/update_class/init"), values);
                    }
                    IOUtils.closeQuietly(cursor);
                }
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Returns a map with two keys: "cls" holds the user's update_class rows and "chs" holds the
     * update_ch rows. Each row becomes a column-to-string map. Columns that are null or empty are
     * left out, so callers must treat a missing key as no value.
     */
    @Override
    public Map<String, List<Map<String, String>>> getClsAndChProgress(String uid) {
        ContentResolver cr = MGardenApplication.instance.getContentResolver();
        Cursor cursor = null;
        Map<String, List<Map<String, String>>> data = new HashMap<String, List<Map<String, String>>>(2);
        try {
            List<Map<String, String>> cls = new LinkedList<>();
            data.put("cls", cls);
            // Column names are read once and reused for every row of this cursor.
            cursor = cr.query(Uri.parse("content://"+ getPackageName() +".provider/update_class"), null, "uid = ?", new String[]{uid}, null);
            String[] columnNames = cursor.getColumnNames();

            Map<String, String> clsM;
            String value;
            while(cursor.moveToNext()) {
                clsM = new HashMap<>(columnNames.length);
                cls.add(clsM);
                for (String columnName: columnNames) {
                    // Each column is read as a string, whatever its stored type.
                    value = cursor.getString(cursor.getColumnIndex(columnName));
                    if(!TextUtils.isEmpty(value)) {
                        clsM.put(columnName, value);
                    }
                }
            }
            IOUtils.closeQuietly(cursor);

            List<Map<String, String>> chs = new LinkedList<>();
            data.put("chs", chs);
            cursor = cr.query(Uri.parse("content://"+ getPackageName() +".provider/update_ch"), null, "uid = ?", new String[]{uid}, null);
            String[] chColumnNames = cursor.getColumnNames();

            Map<String, String> chM;
            while(cursor.moveToNext()) {
                chM = new HashMap<>(chColumnNames.length);
                chs.add(chM);
                for (String columnName: chColumnNames) {
                    value = cursor.getString(cursor.getColumnIndex(columnName));
                    if(!TextUtils.isEmpty(value)) {
                        chM.put(columnName, value);
                    }
                }
            }
            IOUtils.closeQuietly(cursor);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return data;
    }

    /**
     * Records that a video class finished, treating chapter "ch1" of class clsId as completed with
     * score 100. It updates or creates the progress rows in update_ch and update_class, then
     * appends history rows to rec_ch and rec_class and a coin row to ch_coin.
     */
    @Override
    public void videoClsCompletion(String uid, String clsId, long beginTime, long duration) {
        ContentResolver cr = MGardenApplication.instance.getContentResolver();
        // Captured once, so both progress tables add the same elapsed time from beginTime. The
        // history rows below take fresh timestamps for u_be_end_time.
        long endTime = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            cursor = cr.query(Uri.parse("content://"+ getPackageName() +".provider/update_ch"), null, "uid=? AND u_cls_id = ? AND u_ch_id = ?", new String[] {uid, clsId, "ch1"}, null);
            ContentValues values = new ContentValues();
            if(cursor.moveToNext()) {
                // For an existing chapter row, the play count goes up by 1 and the elapsed time is
                // added. The remaining coin reward is cut to 90%, truncated, and never goes below
                // 3: 90 becomes 81, and 3 stays 3.
                values.put("u_ch_total_times", cursor.getInt(cursor.getColumnIndex("u_ch_total_times"))+1);
                values.put("u_ch_total_time", cursor.getInt(cursor.getColumnIndex("u_ch_total_time")) + (endTime - beginTime));
                values.put("u_ch_coin_can_get", Math.max((int)(cursor.getInt(cursor.getColumnIndex("u_ch_coin_can_get"))*0.9f), 3));
                cr.update(Uri.parse("content://"+ getPackageName() +".provider/update_ch"), values, "uid=? AND u_cls_id = ? AND u_ch_id = ?", new String[] {uid, clsId, "ch1"});
            } else {
                // On a first play the chapter is created as complete with top score 100 and a coin
                // reward of 90, which is 100 cut by the same 90% rule.
                values.put("uid", uid);
                values.put("u_cls_id", clsId);
                values.put("u_ch_id", "ch1");
                values.put("uid", uid);
                values.put("u_ch_is_comp", 1);
                values.put("u_ch_score_highest", 100);
                values.put("u_ch_coin_can_get", Math.max((int)(100 * 0.9f), 3));
                values.put("u_ch_total_times", 1);
                values.put("u_ch_total_time", endTime - beginTime);
                cr.insert(Uri.parse("content://"+ getPackageName() +".provider/update_ch"), values);
            }
            IOUtils.closeQuietly(cursor);

            // The new coin reward is saved before values is cleared and reused. It goes into the
            // rec_ch row and sets the ch_coin amount below.
            int u_ch_coin = (int)values.get("u_ch_coin_can_get");
            values.clear();

            // The class row follows the same pattern: count up by 1, time added, and coin reward
            // cut to 90% with a floor of 3.
            cursor = cr.query(Uri.parse("content://"+ getPackageName() +".provider/update_class"), null, "uid=? AND u_cls_id = ?", new String[]{uid, clsId}, null);
            if(cursor.moveToNext()) {
                values.put("u_cls_total_times", cursor.getInt(cursor.getColumnIndex("u_cls_total_times"))+1);
                values.put("u_cls_total_time", endTime - beginTime + cursor.getInt(cursor.getColumnIndex("u_cls_total_time")));
                values.put("u_cls_coin_can_get", Math.max((int)(cursor.getInt(cursor.getColumnIndex("u_cls_coin_can_get"))*0.9f), 3));
                // Worked number: exp = times*50 + 1000 + 10 per minute of duration, capped at 2500.
                // Example: 3 plays with duration 120000 ms give 150 + 1000 + 20 = 1170. The capped
                // value is stored as both unlock and current exp.
                int totalExp = (int)((int) values.get("u_cls_total_times")* 50 + 1000 + 10 * (duration / 60.0f / 1000.0f));
                if(totalExp > 2500)
                    totalExp = 2500;
                values.put("u_cls_unlock_exp", totalExp);
                // Maximum exp is a fixed 3200 in both branches.
                values.put("u_cls_max_exp", 3200);
                values.put("u_cls_is_comp", 1);
                values.put("u_cls_current_total_exp", totalExp);
                values.put("u_cls_id", clsId);
                cr.update(Uri.parse("content://"+ getPackageName() +".provider/update_class"), values, "uid = ? AND u_cls_id = ?", new String[] {uid, clsId});
            } else {
                // A new class row starts with one play, average score 100 and coin reward 90.
                values.put("uid", uid);
                values.put("u_cls_id", clsId);
                values.put("u_cls_is_comp", 1);
                values.put("u_cls_score_avg", 100);
                values.put("u_cls_total_times", 1);
                values.put("u_cls_total_time", endTime - beginTime);
                values.put("u_cls_coin_can_get", Math.max((int)(100 * 0.9f), 3));

                // This branch takes exp from the measured elapsed time, not duration, in whole
                // minutes: 300000 ms gives 50 + 1000 + 50 = 1100. The 2500 cap applies only to
                // u_cls_unlock_exp; u_cls_current_total_exp stores the uncapped value.
                int totalExp = (int)((int) values.get("u_cls_total_times")* 50 + 1000 + 10 * (long)values.get("u_cls_total_time") / 1000 / 60);
                if(totalExp <= 2500) {
                    values.put("u_cls_unlock_exp", totalExp);
                } else {
                    values.put("u_cls_unlock_exp", 2500);
                }
                values.put("u_cls_max_exp", 3200);
                values.put("u_cls_current_total_exp", totalExp);
                cr.insert(Uri.parse("content://"+ getPackageName() +".provider/update_class"), values);
            }
            IOUtils.closeQuietly(cursor);

            values.clear();
            values.put("uid", uid);
            values.put("u_cls_id", clsId);
            values.put("u_ch_id", "ch1");
            values.put("u_be_start_time", beginTime);
            values.put("u_be_end_time", System.currentTimeMillis());
            values.put("u_be_ch_is_exist", 0);
            values.put("u_ch_score", 100);
            values.put("u_ch_wrong_times", 0);
            values.put("u_ch_coin", u_ch_coin);
            // Appends a history row for this chapter play with score 100, no wrong answers and the
            // new coin reward.
            cr.insert(Uri.parse("content://"+ getPackageName() +".provider/rec_ch"), values);

            values.clear();
            values.put("uid", uid);
            values.put("u_cls_id", clsId);
            values.put("u_be_start_time", beginTime);
            values.put("u_be_end_time", System.currentTimeMillis());
            values.put("u_cls_study_time", endTime - beginTime);
            // Appends a class study record holding the elapsed study time.
            cr.insert(Uri.parse("content://"+ getPackageName() +".provider/rec_class"), values);

            values.clear();
            values.put("uid", uid);
            values.put("u_cls_id", clsId);
            values.put("u_ch_id", "ch1");
            values.put("u_time", System.currentTimeMillis());
            // The coin amount is about how much the reward was just lowered, found by dividing the
            // new reward by 0.9, with a floor of 3. After a first play, 90/0.9 - 90 gives 10.
            values.put("u_ch_coin", Math.max((int)(u_ch_coin/0.9f - u_ch_coin),3));
            cr.insert(Uri.parse("content://"+ getPackageName() +".provider/ch_coin"), values);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }
}
