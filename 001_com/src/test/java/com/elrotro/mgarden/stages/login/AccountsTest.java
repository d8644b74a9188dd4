/*
 * Drives the whole launcher under Robolectric, through a Screen that draws frames, against a
 * GardenServer started once for the class, and checks start-up, registration, login, password
 * recovery and logout end to end. Each test launches the app and then waits with until or
 * untilStage, which poll a condition while drawing frames. It reaches into the stage's groups by
 * reflection to fill text fields, and taps actors at their centre in screen coordinates. Users on
 * the server side are made with post calls to the endpoints the app uses, each with a phone from a
 * static counter so that no two tests of the class register the same number. After each test,
 * sync, jobs and lesson observers are reset so that one test's app cannot act in the next.
 */
package com.elrotro.mgarden.stages.login;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elrotro.mgarden.AndroidLauncher;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.ShadowSoLoader;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.job.JobTestBase;
import com.elrotro.mgarden.stages.classes.ClazzObservable;
import com.elrotro.mgarden.stages.classes.EnglishStage;
import com.elrotro.mgarden.stages.other.ConfirmGroup;
import com.elrotro.mgarden.stages.other.LoadingStage;
import com.elrotro.mgarden.stages.parents.ParentsStage;
import com.elrotro.mgarden.stages.parents.PersonalCenterStage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.mirato.algorithm.synclog.LogSyncManager;
import stubs.device.Screen;
import stubs.server.GardenServer;

import static com.elrotro.mgarden.job.SyncJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs in the running app against the server stand-in: start, register, log in, find back, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")
public class AccountsTest {
    /**
     * Started before the first test and closed after the last; every test's app and every direct
     * post talk to it.
     */
    private static GardenServer server;
    /**
     * Counter behind newPhone; it is static, so numbers keep rising across the tests of the class.
     */
    private static int phones;
    /**
     * Set by launch, or directly in the last test; until, pause and tap draw frames through it, so
     * it must be set before they run.
     */
    private Screen screen;
    /**
     * Only set when launch waits for LoginStage; the tests that start on LoadingStage never read
     * it.
     */
    private LoginStage stage;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GardenServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void stopSync() throws Exception {
        // Log sync and queued jobs run for this test's app; stopping them here keeps them from
        // reaching the next test's app.
        LogSyncManager.getInstance().stop();
        JobTestBase.resetJobs();
        // The lesson map listens for purchases; a later test's app must not reach this one's.
        ClazzObservable.getInstance().deleteObservers();
    }

    private void until(Callable<Boolean> done) throws Exception {
        // Up to 400 checks, with a 30 ms sleep and a 30 ms frame between them, so a condition gets
        // about 12 seconds of sleeping; the final assert fails the test if it still is not true.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(30);
            screen.frame(30);
        }
        assertEquals(true, done.call());
    }

    private void untilStage(final Class<?> type) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // isInstance also accepts subclasses of the given stage type.
                return type.isInstance(MainGame.get().currentStage());
            }
        });
    }

    /** Frames in real time, as the stage's actions run on the clock. */
    private void pause(long millis) throws Exception {
        // Sleeps 30 ms per frame until millis of wall time have passed, so pause(700) draws about
        // 23 frames, or fewer if frames are slow.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(30)) {
            screen.frame(30);
        }
    }

    private void untilShown(final Group group) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // A group counts as shown once it is on a stage and has no actions left, so its
                // entry animation has finished.
                return group.getStage() != null && group.getActions().size == 0;
            }
        });
    }

    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so a field inherited from a
        // superclass throws NoSuchFieldException; the unchecked cast fails only where the caller
        // uses the value.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static void text(Object owner, String name, String text) throws Exception {
        ((TextField) field(owner, name)).setText(text);
    }

    private static String info(Object group) throws Exception {
        // The forms put both their local check messages and the server's replies on labInfo2.
        return ((Label) field(group, "labInfo2")).getText().toString();
    }

    private void tap(Actor actor) {
        // The centre is taken to stage coordinates and then to screen coordinates, because
        // Stage.touchDown expects screen coordinates with y pointing down.
        Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(v);
        actor.getStage().touchDown((int) v.x, (int) v.y, 0, 0);
        actor.getStage().touchUp((int) v.x, (int) v.y, 0, 0);
        // One frame after the up event lets the click's effects run before the caller looks.
        screen.frame(30);
    }

    private void tap(Object owner, String name) throws Exception {
        tap((Actor) field(owner, name));
    }

    /** The first visible image of the atlas region under root. */
    private static Actor region(Group root, String name) {
        // Depth-first in child order, so the first match in drawing order wins; a match needs an
        // Image whose drawable is an atlas region with exactly this name.
        for (Actor a : root.getChildren()) {
            if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() instanceof TextureAtlas.AtlasRegion
                    && name.equals(((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion()).name)) {
                return a;
            }
            // A group is searched only after the group actor itself has failed to match.
            Actor found = a instanceof Group ? region((Group) a, name) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Starts the app and waits for the given stage. */
    private void launch(Class<?> first) throws Exception {
        // setup() takes the activity through create, start and resume, which starts the libGDX
        // application.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // Advances the paused main looper's clock by a span as long as the current nanoTime
        // reading, so messages posted with a delay during setup run before any frame is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime()));
        screen = new Screen(launcher);
        untilStage(first);
        // Only the login tests use the stage field, so it stays unset for other first stages.
        if (first == LoginStage.class) {
            stage = (LoginStage) MainGame.get().currentStage();
        }
    }

    private void show(Group group) throws Exception {
        stage.showGroup(group);
        untilShown(group);
    }

    private static String newPhone() {
        // Seven fixed digits plus the counter padded to four, so the third call ends in 0002; from
        // 10000 on, the number grows to twelve digits.
        return "1370000" + String.format("%04d", phones++);
    }

    /** A user made on the server as another phone would: code, then register. */
    private static JSONObject register(String phone, String password) throws Exception {
        // Asking for a code makes the server record an SMS for the phone, which lastSms returns
        // for the register call.
        post("myt_market/verificationAction_getVerificationCode.do", "phone", phone);
        return post("myt_market/userAction_register.do", "user.phone", phone, "user.password", password,
                "user.verificationCode", GardenServer.lastSms(phone));
    }

    private static JSONObject login(String phone, String password) throws Exception {
        // The reply's JSON holds the result and, on success, the user's info object.
        return post("myt_market/userAction_login.do", "user.phone", phone, "user.password", password);
    }

    @Test
    public void savedSessionGoesThroughLoadingToTheLessonMap() throws Exception {
        JSONObject user = register(newPhone(), "secret1");
        // With a uid and token in the user preferences before launch, the app starts on
        // LoadingStage rather than LoginStage.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("uid", user.getString("uid")).putString("token", user.getString("token")).commit();
        launch(LoadingStage.class);
        untilStage(EnglishStage.class);
        // The uid comes from the saved session, since no login ran in this test.
        assertEquals(user.getString("uid"), UserInfo.get().getUid());
    }

    @Test
    public void registerThenProfileIsSavedOnTheServer() throws Exception {
        launch(LoginStage.class);
        final RegisterGroup group = stage.registerGroup;
        show(group);
        final String phone = newPhone();
        text(group, "tfTelephone", phone);
        // The app sends the code request itself; the poll then waits until the server has recorded
        // the SMS.
        tap(group, "btnIdentify");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return GardenServer.lastSms(phone) != null;
            }
        });
        text(group, "tfIdentify", GardenServer.lastSms(phone));
        text(group, "tfPassword", "secret1");
        text(group, "tfPwdConfirm", "secret1");
        ((Button) field(group, "btnAgreement")).setChecked(true);
        tap(group, "btnRegister");
        // A successful registration moves the stage on to the profile group.
        UserdataGroup data = stage.userdataGroup;
        untilShown(data);
        // The success message stays on the register group's own label.
        assertEquals("请继续完善宝宝资料", info(group));
        assertEquals(phone, ((Label) field(data, "labTelephone")).getText().toString());
        text(data, "tfNickname", "小明");
        text(data, "tfBirthday", "2015年03月05日");
        tap(data, "tfBirthday");
        // Tapping the birthday field opens a native date dialog on the Android side; idling the
        // main looper shows it before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two frames are drawn before the field is read, so the date confirmed on the Android side
        // has reached it.
        screen.frame(30);
        screen.frame(30);
        // The dialog starts from the typed date, and confirming it rewrites the field without
        // leading zeros.
        assertEquals("2015年3月5日", ((TextField) field(data, "tfBirthday")).getText());
        tap(data, "btnFemale");
        tap(data, "btnLogin");
        untilStage(EnglishStage.class);
        JSONObject info = login(phone, "secret1").getJSONObject("info");
        assertEquals("小明", info.getString("alias"));
        // sex 0 is what the server holds after btnFemale was tapped.
        assertEquals(0, info.getIntValue("sex"));
        // The birthday is compared as epoch milliseconds of midnight in the JVM's default time
        // zone, which is how SimpleDateFormat parses it.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2015-03-05").getTime(), info.getLongValue("birthday"));
        // That login replaced the app's token: the map's requests still on their way are refused here, not in the next test.
        for (int i = 0; i < 60; i++) {
            // Sixty 30 ms sleeps with a frame after each, about 1.8 seconds plus frame time.
            Thread.sleep(30);
            screen.frame(30);
        }
    }

    @Test
    public void formChecksShowTheirOwnMessagesInOrder() throws Exception {
        launch(LoginStage.class);
        LoginGroup login = stage.loginGroup;
        show(login);
        // A seven-digit phone fails the phone check before the password is looked at.
        text(login, "tfUsername", "1390000");
        tap(login, "btnLogin");
        assertEquals("请输入正确的手机号码", info(login));
        text(login, "tfUsername", "13900000000");
        // With an eleven-digit phone, the five-character password is the next check to fail.
        text(login, "tfPassword", "12345");
        tap(login, "btnLogin");
        assertEquals("密码长度太短", info(login));
        RegisterGroup group = stage.registerGroup;
        // changeGroup swaps the login form for the register form, and untilShown waits until its
        // animation has finished.
        stage.changeGroup(login, group);
        untilShown(group);
        // Each row fills one more field and names the message of the next check still failing:
        // once the phone is valid the code is wrong, and after the four-digit code the empty
        // password is too short.
        String[][] steps = {{"tfTelephone", "13900000000", "验证码错误"}, {"tfIdentify", "1234", "密码长度太短"},
                {"tfPassword", "secret1", "两次密码输入不一致"}, {"tfPwdConfirm", "secret1", "请仔细阅读用户协议，并同意"}};
        // With every field empty, the phone check fails first.
        tap(group, "btnRegister");
        assertEquals("请输入正确的手机号码", info(group));
        for (String[] step : steps) {
            text(group, step[0], step[1]);
            tap(group, "btnRegister");
            assertEquals(step[2], info(group));
        }
    }

    @Test
    public void loginSavesTheSessionMergesProgressAndOpensTheMap() throws Exception {
        String phone = newPhone();
        JSONObject user = register(phone, "secret1");
        // Progress saved on the server before the app runs: lesson l00en001 is completed, along
        // with chapter 2 of it, and the login must bring both into the local tables.
        post("myt_das/gradeMarketAction_updateClassProgress.do", "uid", user.getString("uid"), "token", user.getString("token"),
                "data", "{\"cls\":[{\"u_cls_id\":\"l00en001\",\"u_cls_is_comp\":1}],\"ch\":[{\"u_cls_id\":\"l00en001\",\"u_ch_id\":\"2\"}]}");
        launch(LoginStage.class);
        final LoginGroup group = stage.loginGroup;
        show(group);
        text(group, "tfUsername", phone);
        // The wrong password comes first, and the poll waits for the refusal, because the server's
        // reply arrives asynchronously.
        text(group, "tfPassword", "wrong12");
        tap(group, "btnLogin");
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return info(group).equals("密码错误");
            }
        });
        text(group, "tfPassword", "secret1");
        tap(group, "btnLogin");
        untilStage(EnglishStage.class);
        // UserInfo is disposed and initialised again, so the asserts below see it as rebuilt and
        // not as it was kept in memory.
        UserInfo.dispose();
        UserInfo.init(null);
        assertEquals(user.getString("uid"), UserInfo.get().getUid());
        assertEquals(phone, UserInfo.get().getPhone());
        // A content provider whose update_class and update_ch tables hold local lesson and chapter
        // progress per uid.
        String p = "content://com.elrotro.appstore.en.provider/";
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(p + "update_class"),
                new String[]{"u_cls_is_comp"}, "uid = ? AND u_cls_id = 'l00en001'", new String[]{user.getString("uid")}, null);
        // moveToFirst is false when no row matched, so the merged lesson row must exist, and its
        // completion column must then be 1.
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
        c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(p + "update_ch"), null,
                "uid = ? AND u_ch_id = '2'", new String[]{user.getString("uid")}, null);
        // Exactly one chapter row for this uid and chapter id.
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void findbackFillsTheNewPasswordAndTheCountdownEndsWithTheScreen() throws Exception {
        final String phone = newPhone();
        // Registered with secret1, which the recovery replaces with secret2.
        register(phone, "secret1");
        launch(LoginStage.class);
        FindbackGroup group = stage.findbackGroup;
        show(group);
        text(group, "tfTelephone", phone);
        tap(group, "btnIdentify");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return GardenServer.lastSms(phone) != null;
            }
        });
        text(group, "tfIdentify", GardenServer.lastSms(phone));
        text(group, "tfPassword", "secret2");
        text(group, "tfPwdConfirm", "secret2");
        // On success the app switches to the login group, with the phone and the new password
        // already filled in.
        tap(group, "btnFindback");
        LoginGroup login = stage.loginGroup;
        untilShown(login);
        assertEquals(phone, ((TextField) field(login, "tfUsername")).getText());
        assertEquals("secret2", ((TextField) field(login, "tfPassword")).getText());
        // The message is on the findback group's label, not the login group's.
        assertEquals("请重新登录", info(group));
        // The recovered password is not written into the user preferences.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).contains("password"));
        assertEquals(0, login(phone, "secret1").getIntValue("result"));
        // Logging in disposes the login stage and its groups while the code's countdown is still running.
        tap(login, "btnLogin");
        untilStage(EnglishStage.class);
        // 2.5 seconds of frames give the countdown time to tick after its stage is gone; any error
        // it throws comes up during these frames.
        pause(2500);
    }

    @Test
    public void logoutFromThePersonalCentreShowsTheLoginLanding() throws Exception {
        JSONObject user = register(newPhone(), "secret1");
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("uid", user.getString("uid")).putString("token", user.getString("token")).commit();
        launch(LoadingStage.class);
        untilStage(EnglishStage.class);
        // Behind the parent gate, as the map's parent icon opens it.
        MainGame.get().parentsStage = new ParentsStage();
        // The new stage is handed to the loading stage, and a fade goes from the map to the
        // loading stage, so the map is left without tapping its icon.
        MainGame.get().loadingStage.show(MainGame.get().parentsStage);
        StageAnim.fade(MainGame.get().currentStage(), MainGame.get().loadingStage, null);
        untilStage(ParentsStage.class);
        // 700 ms of frames let the stage's entry actions finish before its icons are hit.
        pause(700);
        tap(region(MainGame.get().parentsStage.getRoot(), "ic_personal_center"));
        untilStage(PersonalCenterStage.class);
        BaseStage centre = MainGame.get().currentStage();
        pause(700);
        // Selecting the account management tab brings up the logout button tapped next.
        tap(region(centre.getRoot(), "tab_account_management_unselected"));
        tap(region(centre.getRoot(), "button_user_back"));
        untilStage(LoginStage.class);
        // The logout clears the token held in UserInfo.
        assertEquals(null, UserInfo.get().getToken());
        // A logout the user asked for lands without the notice, unlike the refused session in the
        // next test.
        assertFalse(noticeShown());
    }

    @Test
    public void sessionRefusedWhileTheLogoPlaysLandsOnTheLoginWithTheNotice() throws Exception {
        // The activity is built without idling the main looper and with a single frame, so logout
        // runs while the app is still starting.
        screen = new Screen(Robolectric.buildActivity(AndroidLauncher.class).setup().get());
        screen.frame(20);
        MGardenApplication.instance.logout();
        untilStage(LoginStage.class);
        pause(700);
        // After 700 ms of frames the notice group is on the login stage.
        assertTrue(noticeShown());
    }

    /** Whether the current stage shows the logged-in-elsewhere notice. */
    private static boolean noticeShown() {
        // Only the stage root's direct children are checked, so a ConfirmGroup nested inside
        // another group does not count.
        for (Actor a : MainGame.get().currentStage().getActors()) {
            if (a instanceof ConfirmGroup) return true;
        }
        return false;
    }
}
