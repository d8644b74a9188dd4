/*
 * Wraps one BaseSpine actor so it can be sized, aligned, clicked and flipped like an ordinary
 * group. setSizeToSpine gives the group its size, and setFlipX relies on that size to keep the
 * flipped animation inside the same box.
 */
package com.elrotro.widget;

import cn.mirato.utils.BaseSpine;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;

/**
 * 包着一个 Spine 动画的组。setSizeToSpine 之后组的大小就是动画的外框（可点击、可按大小对齐），
 * 没有调用时骨骼原点在组的位置上。
 */
public class SpineGroup extends Group {
    private final BaseSpine spine;

    public SpineGroup(String atlasPath) {
        this(atlasPath, 1f);
    }

    public SpineGroup(String atlasPath, float scale) {
        spine = new BaseSpine(atlasPath, scale);
        addActor(spine);
    }

    /**
     * 按初始姿势的外框设定组的大小，并把动画移到组内左下角对齐。
     */
    public void setSizeToSpine() {
        // Uses the setup pose so the box does not depend on whichever animation frame is showing.
        Skeleton skeleton = spine.getSkeleton();
        skeleton.setToSetupPose();
        skeleton.setPosition(0, 0);
        skeleton.updateWorldTransform();
        Vector2 offset = new Vector2(), size = new Vector2();
        skeleton.getBounds(offset, size, new FloatArray());
        // getBounds gives the box's lower-left corner relative to the skeleton root, and shifting
        // the spine by the negated corner puts that corner at the group origin. For example, an
        // offset of (-20, 0) with a size of (100, 200) places the spine at (20, 0) in a 100×200
        // group.
        spine.setPosition(-offset.x, -offset.y);
        setSize(size.x, size.y);
    }

    public void playAnim(String anim, boolean loop) {
        spine.playAnim(anim, loop, null);
    }

    public void playAnim(String anim, boolean loop, Runnable onComplete) {
        spine.playAnim(anim, loop, onComplete);
    }

    /**
     * 一个开始播放 anim 的 Runnable，可作为别的动画播完时的回调。
     */
    public Runnable animRun(final String anim, final boolean loop) {
        return new Runnable() {
            @Override
            public void run() {
                playAnim(anim, loop);
            }
        };
    }

    /**
     * 左右翻转；已按外框定好大小时，翻转后仍留在原来的外框里。
     */
    public void setFlipX(boolean flipX) {
        // Returns early so that a repeated call does not shift the spine a second time.
        if (flipX == isFlipX()) {
            return;
        }
        spine.getSkeleton().setFlipX(flipX);
        if (getWidth() > 0) {
            // Mirrors the root inside the box. In the example above the spine moves from x 20 to
            // 80, and the flipped body, which now spans from 80 left to 20 right of the root,
            // fills 0 to 100 again.
            spine.setX(getWidth() - spine.getX());
        }
    }

    public boolean isFlipX() {
        return spine.getSkeleton().getFlipX();
    }

    public BaseSpine getSpine() {
        return spine;
    }
}
