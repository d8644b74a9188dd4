/*
 * An Image that darkens its red channel while pressed, giving clickable images a visible touch
 * state. Each constructor passes its source straight to the matching Image constructor and then
 * adds the same press listener. That listener lowers red to 0.8 on touch down and sets it back to
 * 1 on touch up.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class ImageButton extends Image
{
    public ImageButton()
    {
        // Has no drawable, so nothing shows until one is set, yet the listener is still attached.
        addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Only red is lowered while green and blue stay, so the image takes a slight cyan
                // cast while held.
                getColor().r = 0.8f;
                // Returning true claims the touch, so this listener also receives the touchUp for
                // that pointer.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                // Red is set to 1, not restored, so a lower red set elsewhere is lost after a
                // press; because the touch was claimed, this arrives even when the touch is
                // released outside the image.
                getColor().r = 1;
            }
        });
    }

    public ImageButton(NinePatch patch)
    {
        // Uses a nine-patch as the source; the listener below is identical to the first
        // constructor's.
        super(patch);
        addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 1;
            }
        });
    }

    public ImageButton(TextureRegion region)
    {
        // Uses the whole texture region as the source.
        super(region);
        addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 1;
            }
        });
    }

    public ImageButton(Texture texture)
    {
        // Uses the whole texture as the source.
        super(texture);
        addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 1;
            }
        });
    }

    public ImageButton(Skin skin, String drawableName)
    {
        // Uses the drawable looked up by name in the skin.
        super(skin, drawableName);
        addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 1;
            }
        });
    }

    public ImageButton(Drawable drawable)
    {
        // Uses the drawable as given, with Image's default scaling and alignment.
        super(drawable);
        addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 1;
            }
        });
    }

    public ImageButton(Drawable drawable, Scaling scaling)
    {
        // Scaling decides how the drawable fits the actor's bounds.
        super(drawable, scaling);
        // Uses the same press tint as every other constructor, so any change to the tint has to be
        // made in all eight listeners.
        addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 1;
            }
        });
    }

    public ImageButton(Drawable drawable, Scaling scaling, int align)
    {
        // Align places the scaled drawable within the bounds.
        super(drawable, scaling, align);
        addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                getColor().r = 1;
            }
        });
    }

}
