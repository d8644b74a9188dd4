/*
 * Drops 15 tinted ribbon images from random points along the stage's top edge. Each ribbon waits a
 * small random delay, falls with sideways drift and spin, then removes itself. The colours cycle
 * by index, so each of the five colours appears three times.
 */
package com.elrotro.widget;

import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/**
 * 答对时从舞台上方飘落的彩带。
 */
public class Ribbon {
    private static final Color[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.SKY, Color.PINK};

    public static void show(BaseStage stage) {
        for (int i = 0; i < 15; i++) {
            BaseImage ribbon = new BaseImage("../common/ribbon/ribbon.png");
            // Ribbons are not touchable, so falling ribbons never block taps on the game beneath.
            ribbon.setTouchable(Touchable.disabled);
            ribbon.setColor(COLORS[i % COLORS.length]);
            ribbon.setOrigin(Align.center);
            ribbon.setPosition(MathUtils.random(stage.getWidth()), stage.getHeight());
            float time = MathUtils.random(1.5f, 2.5f);
            // Falling by the stage height plus the ribbon's own height carries each ribbon fully
            // below the bottom before it is removed. The delay is up to 0.5 s, the drift is -150
            // to 150, and the spin is 360 to 720 degrees over 1.5 to 2.5 s.
            ribbon.addAction(Actions.sequence(Actions.delay(MathUtils.random(0.5f)),
                    Actions.parallel(Actions.moveBy(MathUtils.random(-150, 150), -stage.getHeight() - ribbon.getHeight(), time),
                            Actions.rotateBy(MathUtils.random(360, 720), time)),
                    Actions.removeActor()));
            stage.addActor(ribbon);
        }
    }
}
