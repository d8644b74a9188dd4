package com.elrotro.mgarden.stages.classes;

import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.elrotro.mgarden.AndroidLauncher;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.job.JobTestBase;
import com.elrotro.mgarden.stages.login.LoginStage;
import com.elrotro.mgarden.stages.main.AvatarDialog;
import com.elrotro.mgarden.stages.parents.ParentCodeKeyboard;
import com.elrotro.mgarden.stages.parents.ParentsStage;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.ui.MessageCenterActivity;
import com.elrotro.mgarden.utils.SubpackageUtils;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.datautil.ZipTools;
import com.elrotro.mgarden.utils.libgdxutil.ImageButton;
import com.elrotro.mgarden.utils.libgdxutil.RatingBar;
import com.elrotro.mgarden.utils.AppManagerAndroid;
import com.elrotro.mgarden.utils.GameActivity;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.stages.other.ConfirmGroup;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.Platform;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;
import cn.mirato.algorithm.synclog.LogSyncManager;
import cn.mirato.utils.BaseScreen;
import stubs.device.Screen;
import stubs.server.GardenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lesson maps against the server stand-in: download, start, delete, buy behind the gate, the other homes. */
@RunWith(RobolectricTestRunner.class)
public class LessonMapTest {
    /**
     * One server serves the whole class; it is started through JobTestBase.startServer, which
     * retries while its ports are busy.
     */
    private static GardenServer server;
    private ActivityController<AndroidLauncher> launcher;
    private Screen screen;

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
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the lifecycle can be replayed later.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup();
        screen = new Screen(launcher.get());
        screen.frame(100);
        // Waiting for LoginStage makes sure startup has finished before any network call.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return MainGame.get().currentStage() instanceof LoginStage;
            }
        });
        // nanoTime mod 100000000 plus 100000000 gives nine digits for a non-negative time, e.g.
        // ...12345678 becomes 139112345678, so each run registers a new number.
        final String phone = "139" + (System.nanoTime() % 100000000L + 100000000L);
        final UserResult.RegisterResult[] registered = new UserResult.RegisterResult[1];
        UserAction.identify(phone, new NetAction.Callback<NetResult>() {
            public void success(NetResult result) {
                UserAction.register(phone, "secret1", GardenServer.lastSms(phone), new NetAction.Callback<UserResult.RegisterResult>() {
                    public void success(UserResult.RegisterResult result) {
                        registered[0] = result;
                    }

                    public void fail(NetResult result) {
                    }
                });
            }

            public void fail(NetResult result) {
            }
        });
        until(new Callable<Boolean>() {
            public Boolean call() {
                return registered[0] != null;
            }
        });
        // The registered uid and token become the app's session.
        UserInfo user = new UserInfo();
        user.setUid(registered[0].getUid());
        user.setToken(registered[0].getToken());
        UserInfo.init(user);
        stop(); // the map's jobs only
        // ClazzButton keeps the first test's files folder in a static: every test uses that one.
        Field dir = ClazzButton.class.getDeclaredField("dirPath");
        dir.setAccessible(true);
        String classes = (String) dir.get(null);
        // Worked example: if the field holds ".../files/classes/", absPath becomes ".../files/",
        // so getAbsPath() + "classes/" names the same folder ClazzButton uses.
        Field abs = AppManagerAndroid.class.getDeclaredField("absPath");
        abs.setAccessible(true);
        abs.set(Platform.get().getAppManager(), classes.substring(0, classes.length() - "classes/".length()));
        // Empties that folder so no lesson starts out downloaded.
        ZipTools.clearDir(new File(classes));
    }

    @After
    public void stop() throws Exception {
        // The maps listen on singletons that outlive the test.
        ClazzObservable.getInstance().deleteObservers();
        SqljetDatabaseOpenHelper.getInstance().deleteObservers();
        LogSyncManager.getInstance().stop();
        JobTestBase.resetJobs();
    }

    /**
     * Up to 1000 rounds of a 20 ms sleep and a frame, then a final check that fails the test on
     * timeout.
     */
    private void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            screen.frame(20);
        }
        assertTrue(done.call());
    }

    /**
     * Sleeps between frames so that time-based actions and server replies advance in real time.
     */
    private void run(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(30);
            screen.frame(30);
        }
    }

    /**
     * Makes the stage the main stage and shows it through the loading stage after a fade. It waits
     * until the stage is current and its root has no actions left.
     */
    private <T extends BaseStage> T open(final T stage) throws Exception {
        MainGame.get().mainStage = stage;
        MainGame.get().loadingStage.show(stage);
        StageAnim.fade(MainGame.get().currentStage(), MainGame.get().loadingStage, null);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return MainGame.get().currentStage() == stage && stage.getRoot().getActions().size == 0;
            }
        });
        return stage;
    }

    private void tap(Actor actor) {
        // The point pressed lies at mid-width, a quarter of the height up from the actor's bottom.
        Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 4));
        Stage stage = actor.getStage();
        stage.stageToScreenCoordinates(v);
        stage.touchDown((int) v.x, (int) v.y, 0, 0);
        stage.touchUp((int) v.x, (int) v.y, 0, 0);
        screen.frame(20);
    }

    /** Taps the confirm button of the dialog on the stage, if one is shown. */
    private void confirm(Stage stage) throws Exception {
        // The wait lets a dialog appear; the last ConfirmGroup among the actors is the one on top,
        // and with none present nothing is tapped.
        run(700);
        Actor top = null;
        for (Actor a : stage.getActors()) {
            if (a instanceof ConfirmGroup) top = a;
        }
        if (top != null) tap(field(top, "btnConfirm"));
    }

    private Callable<Boolean> state(final ClazzButton button, final ClazzButton.State state) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return button.getState() == state;
            }
        };
    }

    /** Downloads and unzips the first lesson by tapping its button on the English map. */
    private ClazzButton downloadFirst(EnglishStage stage) throws Exception {
        String classes = Platform.get().getAppManager().getAbsPath() + "classes/";
        ClazzButton first = stage.clazzButtons.get(0);
        // Preconditions: the first lesson is bought, unlocked and not downloaded, and the second
        // is unbought.
        assertEquals(ClazzButton.State.BUY_UNDOWNLOAD_UNLOCK, first.getState());
        assertEquals(ClazzButton.State.UNBUY, stage.clazzButtons.get(1).getState());
        tap(first);
        confirm(stage); // the Wi-Fi prompt, when the phone is not on Wi-Fi
        until(state(first, ClazzButton.State.BUY_DOWNLOAD_UNLOCK_LATEST));
        // The unzipped package holds the lesson's dex and a ch1 folder.
        assertTrue(new File(classes + "l00en001/l00en001.dex").exists());
        assertTrue(new File(classes + "l00en001/ch1").isDirectory());
        run(700); // the Wi-Fi prompt fades out
        return first;
    }

    /** Taps the downloaded lesson's button and starts the GameActivity it asks for, the map going to the background. */
    private ActivityController<GameActivity> startLesson(ClazzButton button) throws Exception {
        tap(button);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Idling the main looper runs the posted startActivity; peek leaves the intent in
                // place for getNextStartedActivity below.
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("l00en001", intent.getStringExtra("classId"));
        // The map is paused as Android does when an activity starts on top of it.
        launcher.pause();
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    @Test
    public void downloadUnzipThenStartThroughGameActivity() throws Exception {
        GameActivity game = startLesson(downloadFirst(englishMap())).get();
        // The listener class is loaded from the downloaded lesson package, named after its class
        // id.
        assertEquals("com.elrotro.l00en001.MainGame", game.getApplicationListener().getClass().getName());
    }

    @Test
    public void aChapterPlayedInTheLessonReachesTheMapThenBackReturnsToIt() throws Exception {
        EnglishStage stage = englishMap();
        ActivityController<GameActivity> game = startLesson(downloadFirst(stage));
        Screen lesson = new Screen(game.get());
        lesson.frame(20);
        // BaseScreen keeps its shown stage in a private field; at this point it is the lesson menu
        // holding an actor named ch1.
        Field shown = BaseScreen.class.getDeclaredField("stage");
        shown.setAccessible(true);
        cn.mirato.utils.BaseStage menu = (cn.mirato.utils.BaseStage) shown.get(BaseScreen.getScreen());
        Actor ch1 = menu.getRoot().findActor("ch1");
        Vector2 v = menu.stageToScreenCoordinates(ch1.localToStageCoordinates(new Vector2(ch1.getWidth() / 2, ch1.getHeight() / 2)));
        menu.touchDown((int) v.x, (int) v.y, 0, 0);
        menu.touchUp((int) v.x, (int) v.y, 0, 0);
        // The splash and the video each play to their end, then the menu shows again.
        for (int i = 0; i < 1000 && shown.get(BaseScreen.getScreen()) == menu; i++) {
            Thread.sleep(20);
            lesson.frame(20);
        }
        // The menu counts as shown again once the shown stage's exact class is
        // cn.mirato.utils.BaseStage; the first loop waited for the menu to be replaced.
        for (int i = 0; i < 1000 && shown.get(BaseScreen.getScreen()).getClass() != cn.mirato.utils.BaseStage.class; i++) {
            Thread.sleep(20);
            lesson.frame(20);
        }
        // The progress map's "chs" list is checked through its toString, so any field order is
        // accepted.
        String progress = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid()).get("chs").toString();
        assertTrue(progress, progress.contains("u_cls_id=l00en001") && progress.contains("u_ch_id=ch1") && progress.contains("u_ch_is_comp=1"));
        Field percentage = RatingBar.class.getDeclaredField("percentage");
        percentage.setAccessible(true);
        // A percentage above 0 shows the map's first button took in the chapter played in the
        // lesson.
        assertTrue(percentage.getFloat(field(stage.clazzButtons.get(0), "mRatingBar")) > 0);

        ((cn.mirato.utils.BaseStage) shown.get(BaseScreen.getScreen())).keyDown(Input.Keys.BACK);
        lesson.frame(20);
        lesson.frame(20);
        assertTrue(game.get().isFinishing());
        // Replays Android's order: pause the lesson, restart and resume the map, then stop and
        // destroy the lesson.
        game.pause();
        launcher.restart().resume();
        game.stop().destroy();
        screen.frame(20);
        assertEquals(stage, MainGame.get().currentStage());
        // After the resume the map is current again and has cleared its toResume flag.
        assertFalse(stage.toResume);
    }

    /** Opens the English map with the common runtime in place and the first lesson's list entry loaded. */
    private EnglishStage englishMap() throws Exception {
        return map(new EnglishStage());
    }

    /** Opens a lesson map and waits for its class list and the common runtime. */
    private <T extends BaseClassStage> T map(T opened) throws Exception {
        // Ready means no CommonLoadingGroup is on the stage, the class list has loaded and
        // checkCommon reports the common runtime in place.
        final T stage = open(opened);
        until(new Callable<Boolean>() {
            public Boolean call() {
                for (Actor a : stage.getActors()) {
                    if (a instanceof CommonLoadingGroup) return false;
                }
                return stage.classInfoLoaded && stage.checkCommon();
            }
        });
        return stage;
    }

    @Test
    public void backTwiceWithinTheWindowLeavesTheApp() throws Exception {
        EnglishStage stage = englishMap();
        // A single back leaves the app running; a second within the window finishes the launcher.
        stage.onBack();
        screen.frame(20);
        assertFalse(launcher.get().isFinishing());
        stage.onBack();
        screen.frame(20);
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void longPressDeletesADownloadedLesson() throws Exception {
        EnglishStage stage = englishMap();
        ClazzButton first = downloadFirst(stage);
        File dex = new File(Platform.get().getAppManager().getAbsPath() + "classes/l00en001/l00en001.dex");
        // A long press: touch down, 1.5 s of real-time frames, touch up, then confirm the delete
        // prompt.
        Vector2 v = first.localToStageCoordinates(new Vector2(first.getWidth() / 2, first.getHeight() / 4));
        stage.stageToScreenCoordinates(v);
        stage.touchDown((int) v.x, (int) v.y, 0, 0);
        run(1500);
        stage.touchUp((int) v.x, (int) v.y, 0, 0);
        confirm(stage);
        assertEquals(ClazzButton.State.BUY_UNDOWNLOAD_UNLOCK, first.getState());
        assertFalse(dex.getParentFile().exists());
        // Deletion is also expected to set the class info's zip_update to 1.
        assertEquals(1, ClassManager.get().getClassInfos(ClassManager.ClassType.EN).get("l00en001").getZip_update());
    }

    @Test
    public void unboughtLessonLeadsThroughTheGateToTheCourseCentre() throws Exception {
        EnglishStage stage = englishMap();
        ClazzButton second = stage.clazzButtons.get(1);
        assertEquals(ClazzButton.State.UNBUY, second.getState());
        tap(second);
        confirm(stage);
        passGate(stage);
        assertEquals(CourseCenterActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Keys in the sum that the parent gate shown on the stage asks for, then its OK button. */
    private void passGate(Stage stage) throws Exception {
        run(700);
        ParentCodeKeyboard gate = null;
        for (Actor a : stage.getActors()) {
            if (a instanceof ParentCodeKeyboard) gate = (ParentCodeKeyboard) a;
        }
        // The digits of the label's user object are tapped in order, each on the key whose Integer
        // user object equals c - '0'; for "12" that is key 1, then key 2.
        for (char c : String.valueOf(field(gate, "label").getUserObject()).toCharArray()) {
            for (Actor key : gate.getChildren()) {
                if (Integer.valueOf(c - '0').equals(key.getUserObject())) tap(key);
            }
        }
        // Every ImageButton child of the gate is tapped as its OK button.
        for (Actor ok : gate.getChildren()) {
            if (ok instanceof ImageButton) tap(ok);
        }
    }

    /**
     * Idles the main looper, then takes the next started intent, or null when none was started.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The actor in a private field of the owner's class or of one of its superclasses. */
    private static Actor field(Object owner, String name) throws Exception {
        // Walks from the runtime class up to Object; the NoSuchFieldException is rethrown only
        // past the last class, and a value that is not an Actor throws ClassCastException.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return (Actor) f.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    @Test
    public void gardenHomeIconsOpenTheirPagesTheGatedOnesBehindTheGate() throws Exception {
        // The app's own package yields the garden home stage.
        final BaseStage garden = open(SubpackageUtils.createMainStage("com.elrotro.mgarden"));
        run(1000); // the fade's cover goes
        tap(field(garden, "avatar"));
        run(700);
        Actor head = null;
        for (Actor dialog : garden.getActors()) {
            if (!(dialog instanceof AvatarDialog)) continue;
            for (Actor child : ((AvatarDialog) dialog).getChildren()) {
                if ("select_head03".equals(child.getUserObject())) head = child;
            }
        }
        tap(head);
        assertEquals("assets://select_head03", PrefManager.get().prefUser.getString("avatar"));
        run(700); // the dialog fades out
        tap(field(garden, "imgAward"));
        assertTrue(started().getStringExtra("url").startsWith("https://www.garden.example/market/CourseCenter/html/favorable.html?uid="));
        tap(field(garden, "imgMessage"));
        // The message icon starts nothing until the gate is passed.
        assertEquals(null, started());
        passGate(garden);
        assertEquals(MessageCenterActivity.class.getName(), started().getComponent().getClassName());
        run(700); // the gate fades out
        tap(field(garden, "imgParent"));
        passGate(garden);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return MainGame.get().currentStage() instanceof ParentsStage;
            }
        });
    }

    @Test
    public void otherHomesOpenWithTheirServersLists() throws Exception {
        // Each package must open its own stage class, with 36 buttons and 36 class infos from the
        // server's list.
        String[] packages = {"com.elrotro.appstore.ma", "com.elrotro.appstore.lo", "com.elrotro.appstore.rz"};
        Class<?>[] stages = {MathStage.class, LogicStage.class, RzStage.class};
        for (int i = 0; i < packages.length; i++) {
            BaseClassStage stage = map((BaseClassStage) SubpackageUtils.createMainStage(packages[i]));
            assertEquals(stages[i], stage.getClass());
            assertEquals(36, stage.clazzButtons.size);
            assertEquals(36, ClassManager.get().getClassInfos(stage.type).size());
        }
        // Past the lessons on sale a button has no package: a tap only shakes it, with no prompt.
        ClazzButton unpublished = ((BaseClassStage) MainGame.get().currentStage()).clazzButtons.get(3);
        assertEquals(ClazzButton.State.NOT_CAN_DOWNLOAD, unpublished.getState());
        tap(unpublished);
        // The only reaction is an action on the button, the shake.
        assertTrue(unpublished.hasActions());
        for (Actor a : unpublished.getStage().getActors()) {
            assertFalse(a instanceof ConfirmGroup);
        }
        BaseStage garden = open(SubpackageUtils.createMainStage("com.elrotro.mgarden"));
        run(1000); // the fade's cover goes
        tap(field(garden, "maSpine"));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return MainGame.get().currentStage() instanceof MathStage;
            }
        });
    }

    @Test
    public void aFailedDownloadLeavesTheLessonToDownload() throws Exception {
        EnglishStage stage = englishMap();
        final ClazzButton first = stage.clazzButtons.get(0);
        ClassManager.get().getClassInfos(ClassManager.ClassType.EN).get("l00en001").setZip_url("http://www.server.example/files/none.zip");
        tap(first);
        confirm(stage);
        // Waits until the loading group beside the button is gone, meaning the failed download has
        // ended.
        until(new Callable<Boolean>() {
            public Boolean call() {
                for (Actor a : first.getParent().getChildren()) {
                    if (a instanceof ClassLoadingGroup) return false;
                }
                return true;
            }
        });
        assertEquals(ClazzButton.State.BUY_UNDOWNLOAD_UNLOCK, first.getState());
        assertFalse(new File(Platform.get().getAppManager().getAbsPath() + "classes/l00en001/l00en001.dex").exists());
    }
}
