package com.elrotro.mgarden.popup;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;

/**
 * One class building of ClassRoomPanel, named after its subject. It loops its idle animation, plays
 * the secondary one on request, and runs onClick when tapped.
 */
public class ClassItem extends SpineGroup {
    private final String idleAnim;
    private final String secondaryIdleAnim;

    public ClassItem(String spineJson, final Runnable onClick, String idleAnim, String secondaryIdleAnim, String subjectName) {
        super(spineJson);
        this.idleAnim = idleAnim;
        this.secondaryIdleAnim = secondaryIdleAnim;
        setName(subjectName);
        playAnim(idleAnim, true);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (onClick != null) onClick.run();
            }
        });
    }

    /**
     * Plays the secondary animation once, then loops the idle one again.
     */
    public void playAnimation() {
        playAnim(secondaryIdleAnim, false, new Runnable() {
            @Override
            public void run() {
                playAnim(idleAnim, true);
            }
        });
    }

    public void stopAnimation() {
        playAnim(idleAnim, true);
    }
}
