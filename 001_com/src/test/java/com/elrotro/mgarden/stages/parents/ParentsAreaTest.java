/*
 * Runs the launcher under Robolectric against a GardenServer and walks the parents' area as a user
 * would: logging in from the landing, answering the parents' gate, following its tabs, changing
 * profile and password in the personal centre, and using the settings centre. Before each test the
 * app is started up to its login stage and a new user with password secret1 is registered through
 * UserAction, so every test has its own phone. find locates actors by atlas region name, class
 * name or shown text, and taps go to their centre in screen coordinates, while until polls
 * conditions as frames are drawn. After each test, static state that outlives the app is reset:
 * preferences, user info, pending fades, observers, sync and jobs.
 */
package com.elrotro.mgarden.stages.parents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.DatePicker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.AndroidLauncher;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.job.JobTestBase;
import com.elrotro.mgarden.stages.classes.BaseClassStage;
import com.elrotro.mgarden.stages.classes.ClazzObservable;
import com.elrotro.mgarden.stages.login.LoginStage;
import com.elrotro.mgarden.ui.MessageCenterActivity;
import cn.mirato.algorithm.SqljetDatabaseOpenHelper;
import cn.mirato.algorithm.synclog.LogSyncManager;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.device.Screen;
import stubs.server.GardenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parents' area in the running app against the server stand-in: gate, tabs, personal centre, settings. */
@RunWith(RobolectricTestRunner.class)
public class ParentsAreaTest {
    private static GardenServer server;
    /**
     * Counts registrations across the class, so each test's phone is new.
     */
    private static int phones;
    private Screen screen;
    /**
     * This test's registered phone, read by the login helpers and the SMS polls.
     */
    private String phone;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JobTestBase.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void start() throws Exception {
        resetPrefs();
        // setup() takes the launcher through its start-up as on a device; until then waits for the
        // login stage.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        screen = new Screen(launcher);
        until(LoginStage.class);
        // A registered user whose password is secret1.
        phone = "1390000" + (1100 + phones++);
        // The code request makes the server record an SMS; the reply is ignored, and the poll
        // below waits for the code instead.
        UserAction.identify(phone, new NetAction.Callback<NetResult>() {
            public void success(NetResult result) {
            }
        });
        until(new Callable<Boolean>() {
            public Boolean call() {
                return GardenServer.lastSms(phone) != null;
            }
        });
        final boolean[] done = {false};
        // register is asynchronous; the flag is only set in success, so if the registration never
        // succeeds, the next wait times out.
        UserAction.register(phone, "secret1", GardenServer.lastSms(phone), new NetAction.Callback<UserResult.RegisterResult>() {
            public void success(UserResult.RegisterResult result) {
                done[0] = true;
            }
        });
        until(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** PrefManager holds one app's preferences: this test's, not a former or later test's. */
    private static void resetPrefs() throws Exception {
        Field prefs = PrefManager.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @After
    public void stop() throws Exception {
        resetPrefs();
        UserInfo.dispose();
        // StageAnim keeps stages in a static array; clearing it drops fades left over from this
        // test's app.
        Field fades = StageAnim.class.getDeclaredField("stages");
        fades.setAccessible(true);
        ((com.badlogic.gdx.utils.Array<?>) fades.get(null)).clear();
        // The map no longer observes lessons and progress in the later tests of this sandbox.
        ClazzObservable.getInstance().deleteObservers();
        // The database helper is a shared instance whose observers would otherwise outlive this
        // test's app.
        SqljetDatabaseOpenHelper.getInstance().deleteObservers();
        LogSyncManager.getInstance().stop();
        JobTestBase.resetJobs();
    }

    private void until(Callable<Boolean> done) throws Exception {
        // Up to 1000 checks, with 20 ms sleeps and 30 ms frames, about 20 seconds of sleeping; the
        // failure message names the stage current at the time.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            screen.frame(30);
        }
        assertTrue(String.valueOf(MainGame.get().currentStage()), done.call());
    }

    /** Waits until a stage of this type is shown and its fade has ended. */
    private Stage until(final Class<?> type) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                Stage s = MainGame.get().currentStage();
                // The stage is not ready while the topmost actor is a BaseImage that still has
                // actions.
                return type.isInstance(s) && !(s.getActors().peek() instanceof com.elrotro.mgarden.utils.libgdxutil.BaseImage
                        && s.getActors().peek().getActions().size > 0);
            }
        });
        // One more 100 ms frame before the stage is returned, so its first layout and entry
        // actions can begin.
        screen.frame(100);
        return MainGame.get().currentStage();
    }

    /** The first visible actor under group that draws this atlas region or shows this text, or null. */
    private static Actor find(Group group, String look) {
        for (Actor a : group.getChildren()) {
            // Hidden actors and everything under them are skipped, because the continue comes
            // before the descent.
            if (!a.isVisible()) continue;
            Object d = a instanceof Image ? ((Image) a).getDrawable() : null;
            // A match is the actor's simple class name, such as Slider, an Image drawing the named
            // atlas region, a Label with this text, or a TextField whose hint or text equals look.
            if (look.equals(a.getClass().getSimpleName()) || d instanceof TextureRegionDrawable && ((TextureRegionDrawable) d).getRegion() instanceof TextureAtlas.AtlasRegion
                    && look.equals(((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) d).getRegion()).name)
                    || a instanceof Label && look.contentEquals(((Label) a).getText())
                    || a instanceof TextField && (look.equals(((TextField) a).getMessageText()) || look.equals(((TextField) a).getText()))) {
                return a;
            }
            Actor inner = a instanceof Group ? find((Group) a, look) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private Actor find(String look) {
        return find(MainGame.get().currentStage().getRoot(), look);
    }

    private void tap(String look) {
        Actor actor = find(look);
        assertNotNull(look, actor);
        // The centre is taken to stage coordinates here; tap(Vector2) converts them to screen
        // coordinates against the current stage, so the actor must be on that stage.
        tap(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    /** Draws frames in real time for the given milliseconds. */
    private void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            screen.frame(33);
        }
    }

    private void tap(Vector2 v) {
        Stage stage = MainGame.get().currentStage();
        // Converts in place, so the vector passed in holds screen coordinates afterwards.
        stage.stageToScreenCoordinates(v);
        stage.touchDown((int) v.x, (int) v.y, 0, 0);
        stage.touchUp((int) v.x, (int) v.y, 0, 0);
        screen.frame(100);
    }

    private void type(String field, String text) {
        // The tap gives the field focus as a user would; the text is then set directly instead of
        // typed key by key.
        tap(field);
        ((TextField) find(field)).setText(text);
    }

    /** Opens the login form on the landing and sends it. */
    private void submitLogin(String password) throws Exception {
        // Fixed stage coordinates of the landing's login entry, then 1.5 seconds for the form to
        // appear.
        tap(new Vector2(712, 150));
        run(1500);
        type("请输入手机号码", phone);
        type("请输入密码", password);
        tap("button_login");
        run(1000);
    }

    /** Logs in and waits for the lesson map. */
    private void login(String password) throws Exception {
        submitLogin(password);
        until(BaseClassStage.class);
    }

    private Intent started() {
        // Idling the main looper lets pending startActivity calls run; getNextStartedActivity then
        // takes the next recorded intent off the queue, so each call sees a new one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the map's parent entry and answers the gate's sum. */
    private void openParents() throws Exception {
        tapEntry();
        run(600);
        // The last ParentCodeKeyboard among the stage's direct children is taken as the gate; with
        // none, gate stays null and reading its label throws.
        ParentCodeKeyboard gate = null;
        for (Actor a : MainGame.get().currentStage().getActors()) if (a instanceof ParentCodeKeyboard) gate = (ParentCodeKeyboard) a;
        // The answer is the label's user object, and its digits are tapped in order on keys named
        // by atlas region.
        for (char c : String.valueOf(gate.label.getUserObject()).toCharArray()) {
            tap("button_number" + c + "_normal");
            run(200);
        }
        tap("button_parent_password_determine");
        until(ParentsStage.class);
    }

    /** Taps the map's parent entry once the common runtime's download has left the map. */
    private void tapEntry() throws Exception {
        final Actor entry = find("ic_parent_assistant");
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Hits a point 5 units in from the entry's corner; until that hit returns the
                // entry, something drawn over it would catch the tap.
                return entry.getStage().hit(entry.getX() + 5, entry.getY() + 5, true) == entry;
            }
        });
        tap("ic_parent_assistant");
    }

    @Test
    public void gateOpensTheParentsAreaWhoseTabsLead() throws Exception {
        login("secret1");
        openParents();
        // The web pages receive the session, client version 30, the package name and the channel
        // as query parameters.
        String query = "?uid=" + UserInfo.get().getUid() + "&token=" + UserInfo.get().getToken() + "&client_version=30&package_name=com.elrotro.appstore.en&channel=garden";
        tap("ic_class_center");
        // The class centre opens an activity whose url extra is its page plus the query.
        assertEquals("https://www.garden.example/market/CourseCenter/CourseCenter.html" + query, started().getStringExtra("url"));
        tap("ic_message_center");
        Intent page = started();
        assertEquals("https://www.garden.example/market/CourseCenter/MessageCenter.html" + query, page.getStringExtra("url"));
        // The message centre's page opens in MessageCenterActivity.
        assertEquals(MessageCenterActivity.class.getName(), page.getComponent().getClassName());
        tap("ic_personal_center");
        until(PersonalCenterStage.class);
        tap("ic_back");
        until(ParentsStage.class);
        tap("ic_setting_center");
        until(SettingsCenterStage.class);
        tap("ic_back");
        until(ParentsStage.class);
        tap("ic_back");
        until(BaseClassStage.class);
    }

    @Test
    public void profileIsKeptOnTheServerAndThePasswordChangedBySms() throws Exception {
        login("secret1");
        openParents();
        tap("ic_personal_center");
        until(PersonalCenterStage.class);
        tap("txt_nickname");
        run(600);
        // The nickname dialog's field is found by its hint text.
        type("输入昵称", "豆豆");
        tap("button_user_determine_identifying_code");
        run(1000);
        // The choice is found by its label text and is later checked through its parent Button.
        tap("小王子");
        tap("txt_birthday");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) shadowOf(dates).getView()).updateDate(2018, 4, 9);
        // DatePicker months are zero-based, so month 4 is May; the field later shows the ninth of
        // May 2018.
        dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(1000);

        tap("tab_account_management_unselected");
        tap("txt_password_modify");
        run(600);
        // Requests the SMS code for the password change; the poll waits until the server has
        // recorded it.
        tap("button_user_code");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return GardenServer.lastSms(phone) != null;
            }
        });
        type("请输入验证码", GardenServer.lastSms(phone));
        type("请输入密码", "newpass1");
        type("请确认密码", "newpass1");
        tap("button_user_determine_identifying_code");
        // Changing the password returns the app to the login stage.
        until(LoginStage.class);
        // The old password must now draw the server's refusal text.
        submitLogin("secret1");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return find("密码错误") != null;
            }
        });
        type("请输入密码", "newpass1");
        tap("button_login");
        until(BaseClassStage.class);

        openParents();
        tap("ic_personal_center");
        until(PersonalCenterStage.class);
        // After logging in again, the personal centre shows the nickname, the choice and the date
        // as kept by the server.
        assertNotNull(find("豆豆"));
        assertTrue(((Button) find("小王子").getParent()).isChecked());
        assertNotNull(find("2018年5月9日"));
        tap("tab_account_management_unselected");
        tap("button_user_back");
        until(LoginStage.class);
        // Logging out removes the token from libGDX's user preferences.
        assertFalse(Gdx.app.getPreferences("user").contains("token"));
    }

    private void back(Class<?> to) throws Exception {
        // onBack is called as the device back key would call it.
        MainGame.get().currentStage().onBack();
        until(to);
    }

    @Test
    public void settingsSetBrightnessKeepSwitchesAndInstallTheUpdate() throws Exception {
        login("secret1");
        openParents();
        tap("ic_setting_center");
        SettingsCenterStage settings = (SettingsCenterStage) until(SettingsCenterStage.class);
        // The slider is found by its class name and tapped at its centre.
        tap("Slider");
        shadowOf(Looper.getMainLooper()).idle();
        float value = ((Slider) find("Slider")).getValue();
        assertTrue(value > 0);
        // Brightness is the slider value scaled from 0–255 to the window's 0–1 range, so a value
        // of 127.5 becomes 0.5.
        assertEquals(value / 255, ((AndroidApplication) Gdx.app).getWindow().getAttributes().screenBrightness, 0.001);

        tap("tab_personality_setting_unselected");
        // Taps every Button in the personality group near its corner, switching off background
        // music and the gate keyboard.
        for (Actor box : settings.individualityGroup.getChildren()) if (box instanceof Button) tap(box.localToStageCoordinates(new Vector2(10, 10)));
        assertFalse(PrefManager.get().preSettings.getBoolean("sp_bg_music_enable", true));
        assertFalse(PrefManager.get().preSettings.getBoolean("sp_parent_pwd_keyboard_enable", true));

        tap("tab_abut_unselected");
        // The about tab shows the app's version text.
        assertNotNull(find("当前系统版本：v 2.1.0"));
        // The server's catalogue data is reached by reflection and the app version is raised from
        // 30 to 31, so the update check finds a newer version; the finally block restores 30 even
        // if the wait fails.
        Field f = GardenServer.class.getDeclaredField("catalogue");
        f.setAccessible(true);
        Object catalogue = f.get(server);
        f = catalogue.getClass().getDeclaredField("data");
        f.setAccessible(true);
        JSONObject app = ((JSONObject) f.get(catalogue)).getJSONObject("app");
        app.put("version", 31);
        try {
            tap("button_update");
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return find("您有新版本可以更新,快去更新吧!") != null;
                }
            });
        } finally {
            app.put("version", 30);
        }
        run(600);
        // A connected Wi-Fi network is reported, so the app sees Wi-Fi before the download is
        // confirmed.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tap("ic_determine");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return find("正在进行安装") != null;
            }
        });
        // The install intent carries the APK MIME type and points to a downloaded file that is not
        // empty.
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);

        // Back on the map: no music, and the gate is skipped.
        back(ParentsStage.class);
        back(BaseClassStage.class);
        // With music switched off, the map's music list is empty.
        assertEquals(0, MainGame.get().mainStage.musics().size);
        tapEntry();
        // ParentsStage is reached with no sum answered in between.
        until(ParentsStage.class);
        // A new settings centre shows both switches off; music back on plays on the map again.
        settings.dispose();
        tap("ic_setting_center");
        settings = (SettingsCenterStage) until(SettingsCenterStage.class);
        tap("tab_personality_setting_unselected");
        Button music = null;
        for (Actor box : settings.individualityGroup.getChildren()) {
            if (box instanceof Button) {
                assertFalse(((Button) box).isChecked());
                // The first Button in child order is the music switch that is tapped back on.
                if (music == null) music = (Button) box;
            }
        }
        tap(music.localToStageCoordinates(new Vector2(10, 10)));
        back(ParentsStage.class);
        back(BaseClassStage.class);
        // With music back on, the map holds one music again.
        assertEquals(1, MainGame.get().mainStage.musics().size);
    }
}
