/*
 * Static helpers for screens: a timer-driven music fade, bulk actor adding, a shared spinning
 * loading overlay and a text filter that rejects emoji-like characters. The overlay is one group
 * held in a static field and reused by every call until dispose clears it.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;

public class CommonTools
{
    public static final void musicFade(final Music music, final float targetVolume, float duration, final Runnable onFinish)
    {
        if (targetVolume < 0 || targetVolume > 1)
        {
            throw new GdxRuntimeException("volume can not <0 or >1");
        }
        // Steps every 0.055 s by an equal share of the gap, e.g. going from volume 1 to 0 over
        // 0.49 s steps by about -0.112, nine times.
        final float deltaVolume = (targetVolume - music.getVolume()) / duration * 0.055f;
        Timer.Task task = new Timer.Task()
        {
            @Override
            public void run()
            {
                float volume = music.getVolume() + deltaVolume;
                // Clamped to the 0 to 1 range that Music accepts.
                if (volume < 0)
                {
                    volume = 0;
                }
                else if (volume > 1)
                {
                    volume = 1;
                }
                music.setVolume(volume);
                // Done once the target is reached or passed in the step's direction; a zero step
                // ends on the first tick.
                boolean over = deltaVolume < 0 ? volume <= targetVolume : volume >= targetVolume;
                if (!over)
                {
                    // The same task reschedules itself until the fade is done.
                    Timer.schedule(this, 0.055f);
                }
                else
                {
                    if (onFinish != null)
                        Gdx.app.postRunnable(onFinish);
                }
            }
        };
        Timer.schedule(task, 0.055f);
    }

    public static final void addActors(Group group, Actor... actors)
    {
        for (Actor actor : actors)
        {
            group.addActor(actor);
        }
    }

    private static Group wait;

    public static final Actor defaultWait(Actor actor)
    {
        if (actor == null)
        {
            return null;
        }
        if (wait == null)
        {
            wait = new Group();
            BaseImage image = new BaseImage("common/ic_loading.png");
            image.setOrigin(Align.center);
            // Turns a quarter turn clockwise each second, forever.
            image.addAction(Actions.forever(Actions.rotateBy(-90, 1)));
            wait.addActor(image);
        }
        // Sized and centred to cover the given actor, with the spinner centred inside; the actor's
        // parent goes into the user object, and the group is not added anywhere here.
        wait.setSize(actor.getWidth(), actor.getHeight());
        wait.setPosition(actor.getX(Align.center), actor.getY(Align.center), Align.center);
        wait.getChildren().get(0).setPosition(wait.getWidth() * 0.5f, wait.getHeight() * 0.5f, Align.center);
        wait.setUserObject(actor.getParent());
        return wait;
    }

    public static final TextField.TextFieldFilter emojiFilter()
    {
        return new TextField.TextFieldFilter()
        {
            @Override
            public boolean acceptChar(TextField textField, char c)
            {
                Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
                // Surrogate halves make up every character outside the basic plane, most emoji
                // among them.
                if (unicodeBlock == Character.UnicodeBlock.HIGH_SURROGATES ||
                        unicodeBlock == Character.UnicodeBlock.LOW_SURROGATES ||
                        unicodeBlock == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS ||
                        unicodeBlock == Character.UnicodeBlock.VARIATION_SELECTORS)
                {
                    return false;
                }
                return true;
            }
        };
    }

    public static final void dispose()
    {
        wait = null;
    }
}
