/*
 * Actor that draws a Spine skeleton and plays its animations. act advances the animation state and
 * poses the skeleton, then draw moves the skeleton to the actor's position, applies the tint and
 * renders it. Skeleton data comes from Resource and is shared per atlas and scale, while each
 * actor has its own Skeleton and AnimationState. Only the actor's position and colour reach the
 * skeleton; its size comes from the scale argument.
 */
package cn.mirato.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * Spine 动画（同名的 x.atlas 与 x.json），骨骼原点在演员的位置上。
 */
public class BaseSpine extends Actor {
    /**
     * One renderer serves every instance.
     */
    private static final SkeletonRenderer renderer = new SkeletonRenderer();
    private final Skeleton skeleton;
    private final AnimationState state;

    public BaseSpine(String atlasPath) {
        this(atlasPath, 1f);
    }

    /**
     * scale 缩放骨骼数据本身（每个缩放各读一份）。
     */
    public BaseSpine(String atlasPath, float scale) {
        skeleton = new Skeleton(Resource.getSkeleton(atlasPath, scale));
        state = new AnimationState(new AnimationStateData(skeleton.getData()));
        // Computed once here, so bones have world positions before the first act or draw.
        skeleton.updateWorldTransform();
    }

    /**
     * 播放动画；不循环时播完调用 onComplete（可为 null）。
     */
    public void playAnim(String anim, boolean loop, final Runnable onComplete) {
        // Always on track 0, so a new call replaces the animation that was playing.
        AnimationState.TrackEntry entry = state.setAnimation(0, anim, loop);
        if (onComplete != null) {
            entry.setListener(new AnimationState.AnimationStateAdapter() {
                // complete fires at the end of every loop of a looping animation, so this flag
                // makes onComplete run only once.
                private boolean done;

                @Override
                public void complete(AnimationState.TrackEntry e) {
                    if (!done) {
                        done = true;
                        onComplete.run();
                    }
                }
            });
        }
    }

    public void setSkin(String skin) {
        skeleton.setSkin(skin);
        skeleton.setSlotsToSetupPose();
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        state.update(delta);
        state.apply(skeleton);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        // Alpha is multiplied by the parent alpha, so fading a containing group also fades the
        // skeleton.
        skeleton.getColor().set(color.r, color.g, color.b, color.a * parentAlpha);
        skeleton.setPosition(getX(), getY());
        skeleton.updateWorldTransform();
        // Meshes need a PolygonSpriteBatch, which BaseStage creates; any other batch goes through
        // the plain draw path.
        if (batch instanceof PolygonSpriteBatch) {
            renderer.draw((PolygonSpriteBatch) batch, skeleton);
        } else {
            renderer.draw(batch, skeleton);
        }
        // Slots can switch the batch to other blend modes, so normal alpha blending is restored
        // here for the actors drawn after this one.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
