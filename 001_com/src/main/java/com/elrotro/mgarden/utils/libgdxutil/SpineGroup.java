/*
 * A Group that wraps one BaseSpine actor so the animation can be sized, placed and flipped like an
 * ordinary actor. Building from a JSON name sizes the group to the skeleton's setup-pose bounds
 * and shifts the spine so those bounds start at the group's origin. The playAnim overloads forward
 * straight to the spine, while the animRun overloads wrap the same calls in Runnables that defer
 * them to the render thread.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.scenes.scene2d.Group;

public class SpineGroup extends Group
{
    private BaseSpine spine;

    public SpineGroup(String json)
    {
        this(new BaseSpine(json));
        // Only this constructor sizes the group; the BaseSpine constructor leaves the size unset
        // until setSizeToSpine is called.
        setSizeToSpine();
    }

    public SpineGroup(BaseSpine spine)
    {
        this.spine = spine;
        addActor(spine);
    }

    public void setSizeToSpine()
    {
        Vector2 size = new Vector2();
        Vector2 offset = new Vector2();
        spine.getSkeleton().setBonesToSetupPose();
        spine.act(0);//do a begin frame, required in calculating bounds
        // getBounds writes the lower-left corner into offset and the extent into size; the
        // FloatArray is scratch space.
        spine.getSkeleton().getBounds(offset, size, new FloatArray());
        setSize(size.x, size.y);
        // Bounds starting at (-50, 0) and sized 100x200 give a 100x200 group with the spine at
        // (50, 0).
        spine.setPosition(-offset.x, -offset.y);
    }

    public void playAnim(String animName, boolean loop)
    {
        spine.playAnim(animName, loop);
    }

    public void playAnim(String animName, boolean loop, Runnable complete)
    {
        spine.playAnim(animName, loop, complete);
    }

    public void playAnim(String animName, boolean loop, float mixTime, Runnable complete)
    {
       spine.playAnim(animName, loop, mixTime, complete);
    }

    public Runnable animRun(String animName, boolean loop)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // postRunnable runs playAnim on the render thread at the next frame, so the
                // returned Runnable may be fired from any thread or from an action.
                Gdx.app.postRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        spine.playAnim(animName, loop);
                    }
                });
            }
        };
    }

    public Runnable animRun(String animName, boolean loop, Runnable run)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                Gdx.app.postRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        spine.playAnim(animName, loop, run);
                    }
                });
            }
        };
    }

    public Runnable animRun(String animName, boolean loop, float mixTime, Runnable run)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                Gdx.app.postRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        spine.playAnim(animName, loop, mixTime, run);
                    }
                });
            }
        };
    }

    public BaseSpine getSpine()
    {
        return spine;
    }

    public void setSpine(BaseSpine spine)
    {
        // Only the reference used by the other methods changes; the group's children stay as they
        // were.
        this.spine = spine;
    }

    public void setFlipX(boolean flipX)
    {
        getSpine().getSkeleton().setFlipX(flipX);
    }

    public void setFlipY(boolean flipY)
    {
        getSpine().getSkeleton().setFlipY(flipY);
    }

    public boolean isFlipX()
    {
        return getSpine().getSkeleton().getFlipX();
    }

    public boolean isFlipY()
    {
        return getSpine().getSkeleton().getFlipY();
    }

    public void setPaused(boolean paused)
    {
        getSpine().setPaused(paused);
    }
}
