/*
 * Shows a pointing-hand hint. The constructor builds one action sequence of presses or drags,
 * followed by a fade, the optional callback and removal, and starts it at once. A once-only hint
 * already recorded in preferences gets no hand, so its sequence is just the callback and the
 * removal.
 */
package com.elrotro.widget;

import cn.mirato.utils.BaseImage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;

/**
 * 手指提示：click 在一点上点几下，dragClick 从 from 拖到 to 几遍；做完后自己移除，不挡点击。
 */
public class Prompt extends Group {
    public enum PromptType {
        click, dragClick
    }

    public Prompt(PromptType type, Vector2 position) {
        // Short form: not once-only, no key, three taps at one position.
        this(false, null, type, 3, position, position, null);
    }

    /**
     * once 为 true 时，同一个 key 的提示只出现一次（记在偏好 "prompt" 里）；做完或跳过后调用 onFinish（可为 null）。
     */
    public Prompt(boolean once, String key, PromptType type, int times, Vector2 from, Vector2 to, Runnable onFinish) {
        // Taps pass through the hand to whatever lies under it.
        setTouchable(Touchable.disabled);
        SequenceAction sequence = Actions.sequence();
        Preferences shown = Gdx.app.getPreferences("prompt");
        // key is read only when once is true, so the short form's null key is never looked up.
        if (!once || !shown.getBoolean(key)) {
            if (once) {
                // The flag is stored and flushed before the animation runs, so a hint that is cut
                // short still counts as shown.
                shown.putBoolean(key, true).flush();
            }
            BaseImage hand = new BaseImage("../common/prompt/hand.png");
            addActor(hand);
            setSize(hand.getWidth(), hand.getHeight());
            // A top-left origin makes the press shrink toward the fingertip rather than toward the
            // centre.
            setOrigin(Align.topLeft);
            // 指尖在手图的左上角
            setPosition(from.x, from.y, Align.topLeft);
            for (int i = 0; i < times; i++) {
                if (type == PromptType.dragClick) {
                    // Each drag pass jumps back to from, so every pass starts at the same point.
                    // One pass lasts 0.2 + 1 + 0.2 + 0.3 = 1.7 s.
                    sequence.addAction(Actions.moveToAligned(from.x, from.y, Align.topLeft));
                    sequence.addAction(Actions.scaleTo(0.8f, 0.8f, 0.2f));
                    sequence.addAction(Actions.moveToAligned(to.x, to.y, Align.topLeft, 1f));
                    sequence.addAction(Actions.scaleTo(1f, 1f, 0.2f));
                    sequence.addAction(Actions.delay(0.3f));
                } else {
                    // One tap lasts 0.6 s, so the short form's three taps plus the fade take 2 s.
                    sequence.addAction(Actions.scaleTo(0.8f, 0.8f, 0.2f));
                    sequence.addAction(Actions.scaleTo(1f, 1f, 0.2f));
                    sequence.addAction(Actions.delay(0.2f));
                }
            }
            sequence.addAction(Actions.fadeOut(0.2f));
        }
        if (onFinish != null) {
            sequence.addAction(Actions.run(onFinish));
        }
        // Removal comes last, so the callback runs before the group leaves its parent.
        sequence.addAction(Actions.removeActor());
        addAction(sequence);
    }
}
