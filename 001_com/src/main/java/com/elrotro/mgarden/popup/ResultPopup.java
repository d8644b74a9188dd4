/*
 * Builds a full-stage popup and shows it: a half-transparent black mask covers the stage, the
 * image sits centred on top, and the group fades in over 0.3 s as soon as it is constructed and
 * added to the stage. A tap anywhere on the group fades it out over 0.3 s. It then removes the
 * group, disposes the mask and runs onClose if one was given.
 */
package com.elrotro.mgarden.popup;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;

/**
 * Shows a result image over a dimmed stage. A tap closes it and then runs onClose.
 */
public class ResultPopup extends Group {
    public ResultPopup(BaseStage stage, String imagePath, final Runnable onClose) {
        setSize(stage.getWidth(), stage.getHeight());
        final BaseImage mask = new BaseImage(1, 1);
        mask.setColor(0, 0, 0, 0.5f);
        mask.setSize(getWidth(), getHeight());
        BaseImage image = new BaseImage(imagePath);
        image.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(mask);
        addActor(image);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Disabling touch first stops further taps during the fade-out from starting a
                // second close sequence.
                setTouchable(Touchable.disabled);
                addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        mask.dispose();
                        if (onClose != null) onClose.run();
                    }
                })));
            }
        });
        getColor().a = 0;
        addAction(Actions.fadeIn(0.3f));
        stage.addActor(this);
    }
}
