/*
 * Drives a TimeListener with a 5-second limit by hand through act(delta) and counts its timeUp
 * calls. It checks that timeUp runs only after start, fires once and then stops, that reStart
 * counts from zero again, and that reset stops it.
 */
package cn.mirato.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeListenerTest {
    private int fired;
    private final TimeListener timer = new TimeListener(5f) {
        @Override
        public void timeUp() {
            fired++;
        }
    };

    @Test
    public void firesOnceAfterStartAndNotWhenReset() {
        timer.act(10);
        assertEquals("not started", 0, fired);
        timer.start();
        timer.act(3);
        timer.act(1.9f);
        assertEquals(0, fired);
        // 3 + 1.9 = 4.9 stays under 5; adding 0.2 makes 5.1 and fires, and the act(10) after it
        // must not fire again.
        timer.act(0.2f);
        timer.act(10);
        assertEquals("once, then stopped", 1, fired);

        // Each reStart drops the time already counted, so the second act(4) reaches only 4 rather
        // than 8.
        timer.reStart();
        timer.act(4);
        timer.reStart();
        timer.act(4);
        assertEquals("reStart counts from zero", 1, fired);
        timer.reset();
        timer.act(10);
        assertEquals(1, fired);
    }
}
