/*
 * Starts a CountdownBadge at 3 on a test stage and checks that its onFinish Runnable runs exactly
 * once, and only after the count has had time to reach 0.
 */
package com.elrotro.mgarden.utils.ui;

import android.app.Application;

import com.elrotro.mgarden.StageTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountdownBadgeTest {
    @Test
    public void finishesOnceAtZero() {
        StageTestApp app = StageTestApp.start();
        final int[] finished = {0};
        CountdownBadge badge = new CountdownBadge();
        badge.setCount(3);
        badge.setOnFinish(new Runnable() {
            @Override
            public void run() {
                finished[0]++;
            }
        });
        app.stage.addActor(badge);
        // After 3500 the callback has not run. After 5700 in total it has run exactly once and the
        // label reads "0", so the end falls between those two points.
        app.run(3500);
        assertEquals(0, finished[0]);
        app.run(2200);
        assertEquals(1, finished[0]);
        assertEquals("0", badge.label.getText().toString());
    }
}
