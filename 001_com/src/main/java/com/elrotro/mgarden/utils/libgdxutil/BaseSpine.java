/*
 * Wraps a Spine skeleton as a scene2d actor: act advances the animation state and poses the
 * skeleton, and draw renders it through one renderer shared by all instances. Actor position,
 * rotation and scale are copied onto the skeleton and its root bone. Playback uses track 0;
 * playAnim sets the crossfade from the current animation and a one-shot completion callback. When
 * no callback is pending, a finished non-looping animation falls back to the default animation.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;
import com.esotericsoftware.spine.Skin;

public class BaseSpine extends Actor
{
    /**
     * Created by the first constructor, and again after the static dispose clears it.
     */
    private static SkeletonRenderer render;
    private SkeletonRendererDebug debugRender;
    private Skeleton skeleton;
    private AnimationState state;
    private AnimationStateData animData;
    private SkeletonData sData;
    /**
     * Run by the completion listener; cancelable decides whether it is cleared before it runs.
     */
    private Runnable complete;
    private boolean cancelable;
    private String defaultAnim;
    private float mixTime = 0.2f;
    private boolean paused = false;

    public BaseSpine(String json)
    {
        if (render == null)
        {
            render = new SkeletonRenderer();
        }
        sData = Assets.get().get(json);
        animData = new AnimationStateData(sData);
        state = new AnimationState(animData);
        skeleton = new Skeleton(sData);
        state.addListener(new AnimationState.AnimationStateAdapter()
        {
            @Override
            public void complete(AnimationState.TrackEntry entry)
            {
                int trackIndex = entry.getTrackIndex();
                // Counts whole passes done, e.g. track time 3.0 over an animation spanning 0 to
                // 1.5 gives 2.
                int loopCount = (int) (entry.getTrackTime() / (entry.getAnimationEnd() - entry.getAnimationStart()));
                // A pending callback runs on completion, cleared first if it was cancelable, so one
                // that it sets (a chained playAnim) stays. playAnim always sets cancelable, so its
                // callbacks run once.
                if (complete != null)
                {
                    Runnable done = complete;
                    if (cancelable)
                    {
                        complete = null;
                    }
                    done.run();
                }
                else
                {
                    // So only the first completion of a non-looping animation switches to
                    // defaultAnim, which is then played looping.
                    if (loopCount <= 1)
                    {
                        if (!state.getCurrent(trackIndex).getLoop())
                        {
                            if (defaultAnim != null)
                            {
                                playAnim(defaultAnim, true);
                            }
                        }
                    }
                }
            }
        });
        animData.setDefaultMix(0.2f);
    }

    public void setSkin(String name)
    {
        skeleton.setSkin(name);
    }

    public Array<Skin> getSkins()
    {
        return sData.getSkins();
    }

    public Array<Animation> getAnims()
    {
        return sData.getAnimations();
    }


    /**
     * 设置动画之间的过渡时间
     *
     * @param from     当前动画名称
     * @param to       目标动画名称
     * @param duration 过渡秒数
     */
    public void setMix(String from, String to, float duration)
    {
        // Kept per pair in the shared state data until overwritten; playAnim rewrites the pair it
        // switches between.
        animData.setMix(from, to, duration);
    }

    public void setMixTime(float t)
    {
        mixTime = t;
        // Also serves as the crossfade for pairs that have no mix of their own.
        animData.setDefaultMix(t);
    }

    public float getMixTime()
    {
        return mixTime;
    }

    /**
     * 设置播放速度
     *
     * @param s 速度
     */
    public void setTimeScale(float s)
    {
        state.setTimeScale(s);
    }

    /**
     * 设置动画的锚点,以底部为锚点来设置
     */
    @Override
    public void setPosition(float x, float y)
    {
        // The actor is placed by its bottom centre, and the skeleton origin goes to the same
        // point.
        super.setPosition(x, y, Align.bottom);
        skeleton.setPosition(x, y);
    }

    @Override
    public void setPosition(float x, float y, int alignment)
    {
        setPosition(x, y);
    }


    @Override
    public void setRotation(float degrees)
    {
        super.setRotation(degrees);
        skeleton.getRootBone().setRotation(degrees);
    }

    @Override
    public void rotateBy(float amountInDegrees)
    {
        super.rotateBy(amountInDegrees);
        // Copies the resulting actor rotation, so the root bone's setup rotation is replaced, not
        // added to.
        skeleton.getRootBone().setRotation(getRotation());
    }

    @Override
    public void moveBy(float x, float y)
    {
        super.moveBy(x, y);
        skeleton.setPosition(skeleton.getX() + x, skeleton.getY() + y);
    }

    /**
     * 获取尺寸
     */
    public Vector2 getSize()
    {
        // Resets bones and slots to the setup pose, then act(0) reapplies the current animation
        // without advancing time and updates world transforms before measuring. Manual bone
        // changes are lost, and while paused act skips that step.
        skeleton.setToSetupPose();
        act(0);
        Vector2 position = new Vector2();
        Vector2 size = new Vector2();
        skeleton.getBounds(position, size, new FloatArray());
        return size;
    }

    /**
     * 获取距离包围框左下角的偏移
     */
    public Vector2 getOffset()
    {
        skeleton.setToSetupPose();
        act(0);
        Vector2 position = new Vector2();
        Vector2 size = new Vector2();
        skeleton.getBounds(position, size, new FloatArray());
        // Lower-left corner of the same bounding box, in the skeleton's world coordinates.
        return position;
    }

    @Override
    public void setScale(float scaleX, float scaleY)
    {
        super.setScale(scaleX, scaleY);
        skeleton.getRootBone().setScale(scaleX, scaleY);
    }

    @Override
    public void setScale(float scaleXY)
    {
        setScale(scaleXY, scaleXY);
    }

    /**
     * @return 获取动画控制器
     */
    public AnimationState getState()
    {
        return state;
    }

    /**
     * @return 获取骨架
     */
    public Skeleton getSkeleton()
    {
        return skeleton;
    }

    public void playAnim(String name, boolean loop, Runnable complete)
    {
        playAnim(name, loop, mixTime, complete);
    }

    public void playAnim(String name, boolean loop)
    {
        playAnim(name, loop, null);
    }

    public void playAnim(String name, boolean loop, float mixTime, Runnable complete)
    {
        // Crossfades from whatever track 0 plays now, e.g. "idle" to "walk" over the default 0.2
        // s.
        if (state.getCurrent(0) != null)
            setMix(state.getCurrent(0).getAnimation().getName(), name, mixTime);
        state.setAnimation(0, name, loop);
        // Replaces any pending callback; a null one clears it, which lets the default-animation
        // fallback run.
        setComplete(complete, true);
    }

    /**
     * 设置动画完成后执行的输出
     */
    public void setComplete(Runnable complete, boolean cancelable)
    {
        // With cancelable false the callback stays after running, so it fires on every completion,
        // such as each pass of a loop.
        this.complete = complete;
        this.cancelable = cancelable;
    }

    /**
     * 若要重写动画的每一帧执行的方法,务必执行 此方法
     */
    @Override
    public void act(float delta)
    {
        // Actor actions still run while paused; only the animation and the pose freeze.
        super.act(delta);
        if (!paused)
        {
            state.update(delta);
            state.apply(skeleton);
            skeleton.updateWorldTransform();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        // save batch blend states
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        // Tint and parent alpha both reach the skeleton, e.g. alpha 0.5 inside a parent at 0.5
        // draws at 0.25.
        skeleton.setColor(new Color(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha));
        // The stage batch must be a PolygonSpriteBatch for this cast.
        render.draw((PolygonSpriteBatch) batch, skeleton);
        // Puts back any blend functions the renderer may have changed, so later actors draw as
        // before.
        batch.setBlendFunction(src, dst);
    }

    @Override
    public void drawDebug(ShapeRenderer shapes)
    {
        // The debug renderer draws with the same ShapeRenderer on its own, so the running pass is
        // ended here and begun again for the actor's own debug lines.
        shapes.end();
        if (debugRender == null)
        {
            debugRender = new SkeletonRendererDebug(shapes);
        }
        debugRender.draw(skeleton);
        shapes.begin();
        super.drawDebug(shapes);
    }

    /**
     * @return 返回当前播放的动画
     */
    public String currentAnim()
    {
        return state.getCurrent(0) != null ? state.getCurrent(0).getAnimation().getName() : "";
    }

    public void setDefaultAnim(String defaultAnim)
    {
        this.defaultAnim = defaultAnim;
    }


    public boolean isPlay(String animName)
    {
        AnimationState.TrackEntry entry = state.getCurrent(0);
        if (entry != null && entry.getAnimation().getName().equals(animName))
        {
            // True until track time reaches the animation end, so a looping animation already
            // reports false on its second pass, e.g. end 1.0 at track time 1.4.
            return entry.getTrackTime() < entry.getAnimationEnd();
        }
        else
        {
            return false;
        }
    }

    public Runnable animRun(final String animName, final boolean loop)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // Defers playAnim to the next frame through postRunnable, so this runnable can be
                // handed out as a completion callback.
                Gdx.app.postRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        playAnim(animName, loop);
                    }
                });
            }
        };
    }

    public Runnable animRun(final String animName, final boolean loop, final Runnable run)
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
                        // The extra runnable becomes the new completion callback, so calls can
                        // chain, e.g. animRun("a", false, animRun("b", false)) plays a and then b.
                        playAnim(animName, loop, run);
                    }
                });
            }
        };
    }

    public SkeletonData getsData()
    {
        return sData;
    }

    public Vector2 getBoneVector2ToStage(String boneName)
    {
        float x = 0, y = 0;
        // Adds each ancestor's x and y to the bone's world position, without their rotation or
        // scale, e.g. a bone at (10, 20) under a group at (100, 0) gives (110, 20).
        x = getSkeleton().findBone(boneName).getWorldX();
        y = getSkeleton().findBone(boneName).getWorldY();
        Actor parent = getParent();
        while (parent != null)
        {
            x += parent.getX();
            y += parent.getY();
            parent = parent.getParent();
        }
        return new Vector2(x, y);
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public static final void dispose()
    {
        render = null;
    }
}
