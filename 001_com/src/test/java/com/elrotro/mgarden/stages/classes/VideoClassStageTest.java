/*
 * Runs the video class grid end to end inside a Robolectric-launched app against a local stub
 * server, and checks the experience and coin formula of a class completion on its own. The long
 * test signs up a user through the server's SMS code, opens the grid, and then downloads, plays,
 * completes, deletes and updates the first video. It reaches private widgets through the
 * reflective field helper and drives them with touches sent through the stage. Because downloads,
 * fades and playback are asynchronous, each step is followed by until, which renders frames until
 * a condition holds. The two tests share the launched app and provider state, which the setup and
 * teardown reset.
 */
package com.elrotro.mgarden.stages.classes;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.elrotro.mgarden.AndroidLauncher;
import com.elrotro.mgarden.ShadowSoLoader;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.job.JobTestBase;
import com.elrotro.mgarden.provider.DbConstants;
import com.elrotro.mgarden.provider.LogContentProviderTest;
import com.elrotro.mgarden.stages.other.ConfirmGroup;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.libgdxutil.VideoPlayer;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.mirato.algorithm.synclog.LogSyncManager;
import stubs.device.Screen;
import stubs.server.GardenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video classes in the running app: list, covers, download, play with the bar, completion, delete, update. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")
public class VideoClassStageTest {
    /**
     * Wraps the launched activity; every frame rendered and every wait goes through it, so it must
     * be set before any helper that renders.
     */
    private Screen screen;

    @Before
    public void start() throws Exception {
        // Job and log-provider state is cleared before the launch, so rows and jobs from an
        // earlier test cannot show up in this one's provider reads.
        JobTestBase.resetJobs();
        LogContentProviderTest.reset();
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // Runs the tasks the launch posted to the paused main looper, advancing its clock by the
        // System.nanoTime() span so delayed posts up to that long come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime()));
        screen = new Screen(launcher);
        screen.frame(100);
    }

    @After
    public void stop() throws Exception {
        // Log syncing is stopped before jobs are reset, so a sync still running cannot queue new
        // work after the reset.
        LogSyncManager.getInstance().stop();
        JobTestBase.resetJobs();
        // The grid stays registered for purchase news; a later test's purchase must not reach it.
        ClazzObservable.getInstance().deleteObservers();
    }

    /**
     * Polls up to 400 times, each round sleeping 30 ms and rendering a frame, so a condition gets
     * at least 12 seconds of wall time. The last assert calls the condition once more and fails
     * the test if it is still false.
     */
    private void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(30);
            screen.frame(30);
        }
        assertTrue(done.call());
    }

    /**
     * Reads a field of any visibility, walking up the superclasses until one declares the name, so
     * inherited private fields of widgets and stages are found too. The cast is unchecked, so a
     * wrong target type fails only where the caller uses the value.
     */
    private static <T> T field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // If no class declares the name, the walk reaches a null superclass and the next
                // lookup throws, which ends the test.
                c = c.getSuperclass();
            }
        }
    }

    /** True once a touch on the actor's centre reaches it (no fade cover above it). */
    private static boolean reaches(Actor actor) {
        Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // Stage.hit with touchable true returns the deepest touchable actor at that point, and
        // isAscendantOf accepts the actor itself or any descendant, so a fade cover or dialog
        // above the actor makes this false.
        return actor.getStage() != null && actor.isAscendantOf(actor.getStage().hit(v.x, v.y, true));
    }

    private static void touch(Actor actor) {
        Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // Stage.touchDown takes screen coordinates, whose y axis runs the other way from the
        // stage's, so the centre is converted back before the down and up are sent with pointer 0
        // and button 0.
        actor.getStage().stageToScreenCoordinates(v);
        actor.getStage().touchDown((int) v.x, (int) v.y, 0, 0);
        actor.getStage().touchUp((int) v.x, (int) v.y, 0, 0);
    }

    /** The column of the user's last row in a provider table. */
    private static String value(String table, String column, String uid) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + DbConstants.AUTHORITY + "/" + table), new String[]{column}, "uid = ?", new String[]{uid}, null);
        String v = c.moveToLast() ? c.getString(0) : null;
        c.close();
        return v;
    }

    /** Confirms the last dialog shown (the phone is not on Wi-Fi here, so each download asks too). */
    private Actor confirm(Stage stage) throws Exception {
        // Half a second of frames lets the dialog open and finish appearing before its button is
        // touched.
        screen.frame(500);
        Actor dialog = null;
        // Stage actors are kept in drawing order, so the last ConfirmGroup is the topmost dialog.
        for (Actor a : stage.getActors()) {
            if (a instanceof ConfirmGroup) dialog = a;
        }
        // The dialog is returned so the caller can touch its button again while it fades out.
        touch((Actor) field(dialog, "btnConfirm"));
        return dialog;
    }

    private static String text(VideoloadingGroup loading) throws Exception {
        return ((Label) field(loading, "lab")).getText().toString();
    }

    @Test
    public void videoIsListedDownloadedPlayedRecordedDeletedAndUpdated() throws Exception {
        GardenServer server = GardenServer.start();
        try {
            final String phone = "13900000110";
            // Asking for identification makes the stub server record an SMS code for the phone,
            // which until waits for before registering with it.
            UserAction.identify(phone, new NetAction.Callback<NetResult>() {
                public void success(NetResult result) {
                }
            });
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return GardenServer.lastSms(phone) != null;
                }
            });
            // Login is nested in the register callback so that it runs only after registration
            // succeeds, and UserInfo is filled from the login result.
            UserAction.register(phone, "secret1", GardenServer.lastSms(phone), new NetAction.Callback<UserResult.RegisterResult>() {
                public void success(UserResult.RegisterResult result) {
                    UserAction.login(phone, "secret1", new NetAction.Callback<UserResult.LoginResult>() {
                        public void success(UserResult.LoginResult result) {
                            UserInfo.init(result.getInfo());
                        }
                    });
                }
            });
            until(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Both the token and the loading stage's progress bar are required before any
                    // stage is shown through the loading stage.
                    return UserInfo.get().getToken() != null && field(MainGame.get().loadingStage, "progressFg") != null;
                }
            });
            LogSyncManager.getInstance().stop();
            final String uid = UserInfo.get().getUid();

            // The video house opens the grid; the list comes from the server, the covers are downloaded.
            final VideoClassStage stage = new VideoClassStage(ClassManager.ClassType.CH);
            MainGame.get().loadingStage.show(stage);
            // Fades from whatever stage is current to the loading stage, which then hands over to
            // the grid once its loading is done.
            StageAnim.fade(MainGame.get().currentStage(), MainGame.get().loadingStage, null);
            Group[] buttons = field(stage, "buttons");
            final VideoloadingGroup[] loadings = field(stage, "loadings");
            final String abs = Platform.get().getAppManager().getAbsPath() + "classes/";
            until(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Besides the label, the overlay must be reachable by a touch; otherwise a
                    // fade cover above it would swallow the tap below.
                    return MainGame.get().currentStage() == stage && loadings[0] != null && text(loadings[0]).equals("点击下载视频") && reaches(loadings[0]);
                }
            });
            assertTrue(new File(abs + "l00ch001/l00ch001.png").exists());
            // l00ch002 is free but locked until l00ch001 is completed.
            assertEquals("视频还未解锁", text(loadings[1]));

            // Download: the overlay shows its progress and a spinner of its own that another item's refresh leaves.
            final VideoloadingGroup item = loadings[0];
            touch(item);
            confirm(stage);
            // The label reads 0% straight after the confirm, before any bytes arrive.
            assertEquals("下载中...0%", text(item));
            stage.setCover(buttons[1]);
            assertSame(item, ((Actor) field(item, "wait")).getParent());
            until(new Callable<Boolean>() {
                public Boolean call() {
                    // A finished download moves the overlay to the downloaded, unlocked, latest
                    // state and hides it, which uncovers the button underneath.
                    return item.state == VideoloadingGroup.VideoState.BUY_DOWNLOAD_UNLOCK_LATEST && !item.isVisible();
                }
            });
            // A non-empty mp4 file shows that real bytes were written, not just an empty
            // placeholder.
            assertTrue(new File(abs + "l00ch001/l00ch001.mp4").length() > 0);
            final Group first = buttons[0];
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return reaches(first);
                }
            });

            // Play: a tap on the video shows the bar, another hides it; at the end the class is recorded.
            touch(buttons[0]);
            final Object video = MainGame.get().videoStage;
            final Group bar = field(video, "videoBar");
            final VideoPlayer player = field(video, "player");
            until(new Callable<Boolean>() {
                public Boolean call() {
                    // Waits for the video stage to be current, the player running and the fade to
                    // be gone before the first tap.
                    return MainGame.get().currentStage() == video && player.isPlaying() && reaches(player);
                }
            });
            touch(player);
            assertSame(video, bar.getStage());
            final Group slide = field(bar, "bottomGroup");
            Callable<Boolean> barStill = new Callable<Boolean>() {
                public Boolean call() {
                    // The bar's bottom group slides in with actions; this waits for them to finish
                    // so the next tap is not sent in the middle of the slide.
                    return slide.getActions().size == 0;
                }
            };
            until(barStill);
            touch(player);
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return bar.getParent() == null;
                }
            });
            until(new Callable<Boolean>() {
                public Boolean call() {
                    // Completion is detected through the provider, so the wait covers the whole
                    // length of the video.
                    return "1".equals(value("update_class", "u_cls_is_comp", uid));
                }
            });
            assertEquals("L00CH001", value("update_ch", "u_cls_id", uid));
            // These coin values match the first-play case of the second test: 90 can still be
            // earned and 10 are given.
            assertEquals("90", value("rec_ch", "u_ch_coin", uid));
            assertEquals("L00CH001", value("rec_class", "u_cls_id", uid));
            assertEquals("10", value("ch_coin", "u_ch_coin", uid));
            // The same completion flag is read back through the app manager's progress map to
            // check that both paths agree.
            assertEquals("1", Platform.get().getAppManager().getClsAndChProgress(uid).get("cls").get(0).get("u_cls_is_comp"));

            // After the end the bar is up: play replays, play again pauses, back returns to the grid.
            assertSame(video, bar.getStage());
            until(barStill);
            touch((Actor) field(bar, "btnPlay"));
            assertTrue(player.isPlaying());
            // The play button toggles playback, so a second touch on it pauses.
            touch((Actor) field(bar, "btnPlay"));
            assertFalse(player.isPlaying());
            touch((Actor) field(bar, "btnBack"));
            until(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Completing l00ch001 unlocks l00ch002, so its overlay now offers the
                    // download. The stage's fourth actor must also be reachable, meaning the
                    // return fade has ended.
                    return MainGame.get().currentStage() == stage && reaches(stage.getActors().get(3)) && text(loadings[1]).equals("点击下载视频");
                }
            });

            // A second play leaves one player on the stage; at its end the bar is over it and back returns to the grid.
            touch(buttons[0]);
            // The player is read again because a second play may put a new player in the field.
            final VideoPlayer second = field(video, "player");
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return MainGame.get().currentStage() == video && second.isPlaying() && reaches(second);
                }
            });
            // Counting players on the video stage shows that the earlier one was not left behind.
            int players = 0;
            for (Actor a : ((Stage) video).getActors()) {
                if (a instanceof VideoPlayer) players++;
            }
            assertEquals(1, players);
            final Actor back = field(bar, "btnBack");
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return reaches(back);
                }
            });
            touch(back);
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return MainGame.get().currentStage() == stage && reaches(stage.getActors().get(3));
                }
            });

            // Delete: a long press asks, the confirm deletes the file and flags the class for download.
            // (The engine's long-press timer does not run here; the listener's own long press is called.)
            ((ActorGestureListener) buttons[0].getListeners().get(0)).longPress(buttons[0], 0, 0);
            confirm(stage);
            File mp4 = item.videoFile;
            assertFalse(mp4.exists());
            assertEquals(VideoloadingGroup.VideoState.BUY_UNDOWNLOAD_UNLOCK, item.state);
            ClassResult.VideoInfo info = ClassManager.get().getVideoInfos(ClassManager.ClassType.CH).get("l00ch001");
            // Deleting the file sets the class's update flag to 1, so the next download is offered
            // as an update.
            assertEquals(1, info.getUpdate());

            // Update: a failed update leaves no file and asks for a download; the next one succeeds.
            new FileOutputStream(mp4).close();
            stage.setCover(buttons[0]);
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return reaches(item);
                }
            });
            assertEquals("点击更新视频", text(item));
            String url = info.getUrl();
            // Pointing the URL at a path the server does not have makes the update fail, and the
            // check below shows that the empty file is removed.
            info.setUrl(url + ".missing");
            touch(item);
            confirm(stage);
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return item.state == VideoloadingGroup.VideoState.BUY_UNDOWNLOAD_UNLOCK;
                }
            });
            assertFalse(mp4.exists());
            // The real URL is put back before the retry, and the wait lets the overlay become
            // touchable again.
            info.setUrl(url);
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return reaches(item);
                }
            });
            touch(item);
            Actor prompt = confirm(stage);
            // The pending request is captured so that the extra confirm touch can be shown to
            // leave it unchanged.
            Object request = field(item, "request");
            touch((Actor) field(prompt, "btnConfirm")); // a second tap while the prompt fades out starts no second download
            assertSame(request, field(item, "request"));
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return item.state == VideoloadingGroup.VideoState.BUY_DOWNLOAD_UNLOCK_LATEST;
                }
            });
            // A successful update clears the update flag set by the delete.
            assertEquals(0, info.getUpdate());
        } finally {
            // The stub server is closed in finally, so a failed assert does not leave it running
            // for the next test.
            server.close();
        }
    }

    @Test
    public void completionExperienceAndCoinsFallWithReplaysAndAreCapped() {
        long now = System.currentTimeMillis();
        // First play of 5 minutes: 1 play * 50 + 1000 + 10 per minute; 90 coins can be had, 10 are given.
        Platform.get().getAppManager().videoClsCompletion("9", "L00CH002", now - 300000, 0);
        assertEquals("1100", value("update_class", "u_cls_current_total_exp", "9"));
        assertEquals("90", value("update_ch", "u_ch_coin_can_get", "9"));
        assertEquals("10", value("ch_coin", "u_ch_coin", "9"));
        // A replay of a 200-minute video: 2 * 50 + 1000 + 2000 is capped at 2500; 90 falls to 81, 9 are given.
        Platform.get().getAppManager().videoClsCompletion("9", "L00CH002", now, 12000000);
        assertEquals("2500", value("update_class", "u_cls_current_total_exp", "9"));
        // Both the class and the coin tables count the second completion, so each holds a play
        // count of 2.
        assertEquals("2", value("update_class", "u_cls_total_times", "9"));
        assertEquals("2", value("update_ch", "u_ch_total_times", "9"));
        assertEquals("81", value("rec_ch", "u_ch_coin", "9"));
        assertEquals("9", value("ch_coin", "u_ch_coin", "9"));
    }
}
