/*
 * Places an actor by alignment and then rounds its lower-left corner; for example, 10.5,3.4
 * becomes 11,3.
 */
package cn.mirato.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class Base {
    /**
     * 按对齐方式放置，再把左下角取整到整数坐标，避免图片落在半个像素上发虚。
     */
    public static void setPosInt(Actor actor, float x, float y, int align) {
        actor.setPosition(x, y, align);
        actor.setPosition(Math.round(actor.getX()), Math.round(actor.getY()));
    }
}
