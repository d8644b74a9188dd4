/*
 * Checks that GameBar counts only the true answers and runs its finish callback once, when the
 * count reaches the third constructor argument (3 here); the test also expects counting to stop
 * there.
 */
package cn.mirato.utils;

import static org.junit.Assert.assertEquals;

import com.elrotro.UI.GameBar;

import org.junit.Test;

public class GameBarTest extends GdxTest {
    /**
     * How many times the finish callback has run.
     */
    private int finished;

    @Test
    public void countsRightAnswersAndFinishesOnce() {
        GameBar bar = new GameBar(new BaseStage("ch3"), 0, 3);
        bar.setFinish(new Runnable() {
            @Override
            public void run() {
                finished++;
            }
        });
        bar.addTimes(true);
        bar.addTimes(false);
        bar.addTimes(true);
        assertEquals(2, bar.getRightTimes());
        assertEquals(0, finished);
        // The true on this line makes 3 and finishes the bar; the true after it must change
        // neither the count nor the number of callback runs.
        bar.addTimes(true);
        bar.addTimes(true);
        assertEquals(3, bar.getRightTimes());
        assertEquals(1, finished);
    }
}
