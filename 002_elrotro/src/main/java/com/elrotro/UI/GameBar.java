/*
 * Draws a row of star images over a background bar, centred at the top of the stage; stars below
 * the starting rightTimes are lit and the rest grey. addTimes lights the next star on a right
 * answer with a short pulse, and it fires the finish callback when the last star lights.
 */
package com.elrotro.UI;

import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/**
 * 舞台上方的进度条：total 颗星，答对一次点亮一颗；全部点亮时调用一次 setFinish 给的回调。
 */
public class GameBar extends Group {
    private static final float GAP = 8;
    private static final Color OFF = new Color(0.4f, 0.4f, 0.4f, 0.6f);
    private final BaseImage[] stars;
    private int rightTimes;
    private Runnable onFinish;

    /**
     * rightTimes 是开始时已答对的次数。
     */
    public GameBar(BaseStage stage, int rightTimes, int total) {
        this.rightTimes = rightTimes;
        // The bar ignores touches, so it does not block taps on actors beneath it.
        setTouchable(Touchable.disabled);
        BaseImage bar = new BaseImage("../common/gameBar/bar.png");
        addActor(bar);
        stars = new BaseImage[total];
        float x = GAP, height = 0;
        for (int i = 0; i < total; i++) {
            stars[i] = new BaseImage("../common/gameBar/star.png");
            stars[i].setPosition(x, GAP);
            // A centred origin makes the pulse scale around the middle of the star.
            stars[i].setOrigin(Align.center);
            stars[i].setColor(i < rightTimes ? Color.WHITE : OFF);
            addActor(stars[i]);
            // Width grows by star width plus gap, e.g. three 40-wide stars give 8 + 3 × 48 = 152.
            x += stars[i].getWidth() + GAP;
            // Height comes from the last star; with a total of 0 it stays 0.
            height = stars[i].getHeight() + 2 * GAP;
        }
        bar.setSize(x, height);
        setSize(x, height);
        setPosition(stage.getWidth() / 2, stage.getHeight() - GAP, Align.top);
    }

    /**
     * 答对一次点亮下一颗星；答错不计。
     */
    public void addTimes(boolean right) {
        if (!right || rightTimes >= stars.length) {
            return;
        }
        BaseImage star = stars[rightTimes++];
        star.setColor(Color.WHITE);
        star.addAction(Actions.sequence(Actions.scaleTo(1.4f, 1.4f, 0.15f), Actions.scaleTo(1f, 1f, 0.15f)));
        // The callback fires only on the step that reaches the total; a bar that starts full
        // returns early above, so its callback never runs.
        if (rightTimes == stars.length && onFinish != null) {
            onFinish.run();
        }
    }

    public int getRightTimes() {
        return rightTimes;
    }

    public void setFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }
}
