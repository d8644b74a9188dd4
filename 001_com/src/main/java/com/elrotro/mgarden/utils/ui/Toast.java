/*
 * Shows a short text message on a stage as a group made of a translucent black background and a
 * label. The group's user object is a Runnable that removes the group and frees its image and
 * font. A later show() looks the group up by name and runs that Runnable before adding its own.
 * The fade-out action runs the same Runnable when the message expires.
 */
package com.elrotro.mgarden.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * A short message in the lower part of a stage that fades out after two seconds. A newer message
 * replaces the one still showing; a null stage shows nothing.
 */
public class Toast {
    /**
     * Actor name used to find a message that is still on the stage.
     */
    private static final String NAME = "toast";

    public static void show(Stage stage, String text) {
        if (stage == null) return;
        Actor last = stage.getRoot().findActor(NAME);
        // The previous message's user object is its dispose Runnable: running it removes the group
        // and frees its resources.
        if (last != null) ((Runnable) last.getUserObject()).run();

        final NativeFont font = new NativeFont();
        font.setSize(26);
        // The text's characters are added to the font before the label is built from it.
        font.appendText(text);
        NativeLabel label = new NativeLabel(text, font, Color.WHITE);
        label.setSize(label.getPrefWidth(), label.getPrefHeight());
        // A 1×1 image tinted black at 70% opacity and stretched behind the label.
        final BaseImage bg = new BaseImage(1, 1);
        bg.setColor(0, 0, 0, 0.7f);
        // 20 px of padding left and right and 10 px above and below; a 200×30 label gives a 240×50
        // background.
        bg.setSize(label.getWidth() + 40, label.getHeight() + 20);
        label.setPosition(20, 10);

        final Group toast = new Group();
        toast.setName(NAME);
        Runnable dispose = new Runnable() {
            @Override
            public void run() {
                toast.remove();
                bg.dispose();
                font.dispose();
            }
        };
        toast.setUserObject(dispose);
        toast.setSize(bg.getWidth(), bg.getHeight());
        toast.addActor(bg);
        toast.addActor(label);
        toast.setTouchable(Touchable.disabled);
        // Centered horizontally, with its center a quarter of the stage height above the bottom
        // edge.
        toast.setPosition(stage.getWidth() / 2, stage.getHeight() / 4, Align.center);
        stage.addActor(toast);
        // Stays 2 s, fades for 0.3 s, then disposes itself, about 2.3 s in all.
        toast.addAction(Actions.sequence(Actions.delay(2f), Actions.fadeOut(0.3f), Actions.run(dispose)));
    }
}
