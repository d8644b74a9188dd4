/*
 * Checks that tapping the VideoStage's progress bar seeks a fake player to the matching position.
 * StageTestApp runs libGDX without a launcher, the stage is built and loaded by hand, and the bar
 * is given a VideoPlayer that reports a 10000 ms duration and records each seekTo argument.
 * Touches are fired straight at the bar's background actor, read by reflection, at chosen x
 * positions.
 */
package com.elrotro.mgarden.stages.other;

import android.app.Application;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.elrotro.mgarden.StageTestApp;
import com.elrotro.mgarden.utils.libgdxutil.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoBarTest {
    /**
     * Stays -1 until the first seekTo, so an assert of 0 shows that a seek really happened.
     */
    private int seek = -1;

    private void drag(Actor bar, float x) {
        // x is in the bar's local coordinates, at its vertical middle, and is converted to stage
        // coordinates for the events.
        Vector2 v = bar.localToStageCoordinates(new Vector2(x, bar.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent e = new InputEvent();
            e.setType(type);
            e.setStage(bar.getStage());
            e.setStageX(v.x);
            e.setStageY(v.y);
            // The events are fired at the bar itself, so the stage's hit detection is not
            // involved.
            bar.fire(e);
        }
    }

    @Test
    public void seekFollowsTheKnobFromStartToEnd() throws Exception {
        StageTestApp.start();
        VideoStage stage = new VideoStage();
        stage.onLoadFinish();
        // Adding the bar to the stage gives it the stage that the drag events carry.
        stage.addActor(stage.videoBar);
        stage.videoBar.setPlayer(new VideoPlayer() {
            @Override
            public int duration() {
                return 10000;
            }

            @Override
            public void seekTo(int pos) {
                seek = pos;
            }
        });
        Field f = VideoBar.class.getDeclaredField("progressBg");
        f.setAccessible(true);
        Actor bar = (Actor) f.get(stage.videoBar);
        // At x 0, the left edge, the seek goes to 0.
        drag(bar, 0);
        assertEquals(0, seek);
        // The track starts 40 units in, so the midpoint of what remains maps to half of 10000,
        // which is 5000.
        drag(bar, 40 + (bar.getWidth() - 40) / 2);
        assertEquals(5000, seek);
        // Beyond the right end, the seek stops at the full duration.
        drag(bar, bar.getWidth() + 10);
        assertEquals(10000, seek);
    }
}
