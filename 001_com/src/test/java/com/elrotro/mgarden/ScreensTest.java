/*
 * Builds screens and widgets by hand on the running game's stage and checks what they report back.
 * The Before step waits up to 300 frames for the login stage and uses it as the host. Callbacks
 * append marks to the shared calls buffer, so the expected string gives both what was called and
 * how often. Timed widgets are driven by run() and runUntilCalled(), which pump 33 ms frames
 * against the wall clock.
 */
package com.elrotro.mgarden;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elrotro.appstore.en.R;
import com.elrotro.mgarden.Debug.DebugInfo;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.data.LaunchADResponse;
import com.elrotro.mgarden.popup.ClassRoomPanel;
import com.elrotro.mgarden.popup.LaunchAdScreen;
import com.elrotro.mgarden.stages.main.BasePage;
import com.elrotro.mgarden.stages.main.MainStage2;
import com.elrotro.mgarden.utils.config.AnimCategories;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.widget.ShareDialog;

import cn.sharesdk.wechat.moments.WechatMoments;
import net.mwplay.nativefont.NativeLabel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screens and widgets that nothing in the app opens yet, constructed and used on the running game's stage (GuideOverlayTest: the guide). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private AndroidLauncher launcher;
    private Screen screen;
    private BaseStage stage;
    /**
     * Each callback appends its mark here; "" means nothing was called.
     */
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void start() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        screen = new Screen(launcher);
        screen.frame(100);
        for (int i = 0; i < 300 && MainGame.get().currentStage() != MainGame.get().loginStage; i++) {
            screen.frame(50);
        }
        stage = MainGame.get().loginStage;
    }

    /** Frames in real time (libGDX timers run on the clock). */
    private void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so at least one frame is drawn even when millis is 0.
        do {
            screen.frame(33);
        } while (System.currentTimeMillis() < end);
    }

    /** Frames in real time until something was called, at most for the given milliseconds. */
    private void runUntilCalled(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Stops as soon as any mark is recorded, or when the time runs out.
        while (calls.length() == 0 && System.currentTimeMillis() < end) {
            screen.frame(33);
        }
    }

    /** Taps a point given in stage coordinates. */
    private void tap(float x, float y) {
        // Converts to screen coordinates first, because touchDown and touchUp take screen pixels;
        // pointer 0 and button 0 are used.
        Vector2 v = stage.stageToScreenCoordinates(new Vector2(x, y));
        stage.touchDown((int) v.x, (int) v.y, 0, 0);
        stage.touchUp((int) v.x, (int) v.y, 0, 0);
        screen.frame(20);
    }

    private Runnable count(final String mark) {
        return new Runnable() {
            @Override
            public void run() {
                calls.append(mark);
            }
        };
    }

    @Test
    public void launchAdFinishesOnceWhenItsCountdownEnds() {
        LaunchADResponse.LaunchADInfo info = new LaunchADResponse.LaunchADInfo();
        info.setDefaultAD(true);
        info.setLocalPath("main/imgs/rgb4444_bg_baike.png");
        info.setDelay(3);
        // With a 3 s delay, nothing may be called within 3.5 s; afterwards the test waits up to 5
        // s for exactly one "f".
        new LaunchAdScreen(info).setOnFinish(count("f"));
        run(3500);
        assertEquals("", calls.toString());
        runUntilCalled(5000);
        assertEquals("f", calls.toString());
    }

    @Test
    public void classRoomPanelNamesTheTappedBuilding() {
        ClassRoomPanel panel = new ClassRoomPanel();
        panel.setListener(new ClassRoomPanel.ClassSelectListener() {
            @Override
            public void onSelect(AnimCategories.AnimCategory category) {
                calls.append(category);
            }
        });
        stage.addActor(panel);
        screen.frame(20);
        // Taps the center of the panel's second child, placed at stage point (284, 274); for a
        // 100×80 child the tap lands at (334, 314).
        tap(284 + panel.getChildren().get(1).getWidth() / 2, 274 + panel.getChildren().get(1).getHeight() / 2);
        assertEquals("CH", calls.toString());
    }

    @Test
    public void debugInfoNamesTheCurrentStage() {
        DebugInfo info = new DebugInfo();
        stage.addActor(info);
        screen.frame(20);
        // The second child is the label showing the stage class's simple name.
        String text = ((NativeLabel) info.getChildren().get(1)).getText().toString();
        assertEquals("CurrentStage: " + stage.getClass().getSimpleName(), text);
    }

    @Test
    public void mainStage2LoadsItsPagesAndTheGuidePostTurnsThePage() {
        MainStage2 main = new MainStage2();
        MainGame.get().loadingStage.show(main);
        // Fades from the login stage to the loading stage, which then shows MainStage2; the loop
        // waits up to 20 s for it to become current.
        StageAnim.fade(stage, MainGame.get().loadingStage, null);
        for (long end = System.currentTimeMillis() + 20000; MainGame.get().currentStage() != main && System.currentTimeMillis() < end; ) {
            screen.frame(50);
        }
        assertTrue(MainGame.get().currentStage() == main);
        ScrollPane pane = null;
        for (Actor actor : main.getActors()) {
            // Keeps the last ScrollPane among the stage's actors.
            if (actor instanceof ScrollPane) pane = (ScrollPane) actor;
        }
        BasePage first = (BasePage) ((Table) pane.getActor()).getChildren().get(0);
        main.onGuidePostClick(first);
        // Turning from the first page scrolls by one stage width, within 1 px.
        assertEquals(main.getWidth(), pane.getScrollX(), 1);
    }

    @Test
    public void shareDialogHandsOverThePickedPlatform() {
        ShareDialog share = new ShareDialog(launcher);
        share.setOnPlatformSelect(new ShareDialog.onPlatformSelect() {
            @Override
            public void onSelect(String platform) {
                calls.append(platform);
            }
        });
        share.show();
        // Picking Moments passes WechatMoments.NAME to the callback and closes the dialog.
        share.findViewById(R.id.wechatmoments).performClick();
        assertEquals(WechatMoments.NAME, calls.toString());
        assertFalse(share.isShowing());
    }
}
