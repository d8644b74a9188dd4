/*
 * Checks GuideOverlay timing on a test stage. A CLASS guide ignores taps on its target until its
 * voice has played; it then runs the click handler, then the Runnable, and takes itself off the
 * stage. A HOUSE guide removed early must never show its hand. The mascot chains its animations
 * from the jump through to mouth.
 */
package com.elrotro.mgarden.utils.ui;

import android.app.Application;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.elrotro.mgarden.StageTestApp;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideOverlayTest {
    @Test
    public void takesATapOnItsTargetOnlyAfterTheVoice() {
        StageTestApp app = StageTestApp.start();
        final StringBuilder calls = new StringBuilder();
        GuideOverlay guide = new GuideOverlay(new Vector2(300, 200), new Texture(Gdx.files.internal("main/imgs/ad_close.png")),
                GuideOverlay.GuideType.CLASS, new Runnable() {
            @Override
            public void run() {
                calls.append("d");
            }
        });
        guide.setClickHandler(new GuideOverlay.ClickCallback() {
            @Override
            public void onClick(InputEvent e, float x, float y) {
                calls.append("c");
            }
        });
        app.stage.addActor(guide);
        // An early tap followed by 1400 of running must not reach either callback.
        app.tap(guide.targetImage);
        app.run(1400);
        assertEquals("", calls.toString());
        // Keeps tapping every 500 for up to 10 s of wall time and stops at the first callback. The
        // result "cd" shows the click handler runs before the Runnable passed to the constructor.
        for (long end = System.currentTimeMillis() + 10000; calls.length() == 0 && System.currentTimeMillis() < end; ) {
            app.tap(guide.targetImage);
            app.run(500);
        }
        assertEquals("cd", calls.toString());
        assertNull(guide.getStage());
    }

    @Test
    public void aHouseGuideTakenOffBeforeItsHandShowsStaysQuiet() {
        StageTestApp app = StageTestApp.start();
        GuideOverlay guide = new GuideOverlay(new Vector2(300, 200), new Texture(Gdx.files.internal("main/imgs/ad_close.png")),
                GuideOverlay.GuideType.HOUSE, null);
        app.stage.addActor(guide);
        app.run(4000);      // the second voice has begun; the hand is due at 5.9 s
        // Removing the guide at 4000, before the hand is due, must keep the timed steps from
        // showing it during the next 3000.
        guide.remove();
        app.run(3000);
        assertFalse(guide.handAnim.isVisible());
    }

    @Test
    public void theMascotLandsGreetsThenTalks() throws Exception {
        StageTestApp app = StageTestApp.start();
        GuideOverlay guide = new GuideOverlay(new Vector2(300, 200), new Texture(Gdx.files.internal("main/imgs/ad_close.png")),
                GuideOverlay.GuideType.MAIN_SLIDE, null);
        app.stage.addActor(guide);
        guide.showMascot();
        // mascot is private, so reflection reads it in order to inspect track 0 of its Spine
        // animation state.
        Field mascot = GuideOverlay.class.getDeclaredField("mascot");
        mascot.setAccessible(true);
        SpineGroup dog = (SpineGroup) mascot.get(guide);
        String playing = "";
        // Advances in run(1) steps, up to 100 times, until track 0 plays mouth or idle; reaching
        // idle first would fail the assert below.
        for (int i = 0; i < 100 && !playing.equals("mouth") && !playing.equals("idle"); i++) {
            app.run(1);
            playing = dog.getSpine().getState().getCurrent(0).getAnimation().getName();
        }
        // jump_b's callback plays hello, whose own callback goes on to mouth before the timed idle
        assertEquals("mouth", playing);
    }
}
