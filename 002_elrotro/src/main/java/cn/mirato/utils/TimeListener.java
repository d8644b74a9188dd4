/*
 * Actor that counts frame time only while running and calls timeUp once on reaching seconds, then
 * stops; it ticks only while it is on a stage that acts.
 */
package cn.mirato.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * 加到舞台上的计时器：start 或 reStart 之后计时，满 seconds 秒调用一次 timeUp 并停下。
 */
public abstract class TimeListener extends Actor {
    private final float seconds;
    private float time;
    private boolean running;

    public TimeListener(float seconds) {
        this.seconds = seconds;
    }

    public abstract void timeUp();

    /**
     * 开始（或继续）计时。
     */
    public void start() {
        running = true;
    }

    /**
     * 停下并清零。
     */
    public void reset() {
        running = false;
        time = 0;
    }

    /**
     * 清零后重新计时。
     */
    public void reStart() {
        // Unlike start, which continues from the time already counted.
        time = 0;
        running = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (running) {
            time += delta;
            if (time >= seconds) {
                // running is cleared before timeUp, so the callback may call reStart to run the
                // timer again.
                running = false;
                timeUp();
            }
        }
    }
}
