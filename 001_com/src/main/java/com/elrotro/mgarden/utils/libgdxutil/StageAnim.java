/*
 * Switches from one stage to another behind a full-size cover that fades in on the old stage and
 * out on the new one. The static list records the stages taking part in the running fade, so a new
 * fade can find and drop a leftover cover. Showing the next stage, swapping the game's stage and
 * calling onCut all happen at the moment the cover is opaque.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.stages.other.LoadingStage;

public class StageAnim {

    private static final Array<BaseStage> stages = new Array<BaseStage>();

    /**
     * 效果: 淡入淡出
     */
    public final static void fade(final BaseStage previous, final BaseStage next, final Runnable onCut){
        // Starting a fade while another is running removes the earlier cover from the first
        // stage, then forgets the old stages.
        if (stages.size > 0){
            Actor actor = stages.first().getRoot().findActor("fadeCover");
            if (actor instanceof BaseImage){
                BaseImage lastCover = (BaseImage)actor;
                lastCover.remove();
                lastCover.dispose();
            }
            stages.clear();
        }
        stages.add(previous);
        // After a loading stage, next takes over that stage's own lastStage, so the loading stage
        // is never recorded as the one before.
        if(previous instanceof LoadingStage)
            next.lastStage = previous.lastStage;
        else
            next.lastStage = previous;
        final BaseImage cover = new BaseImage(1,1);
        cover.setName("fadeCover");
        cover.setColor(Color.CLEAR);
        cover.setSize(previous.getWidth(),previous.getHeight());
        cover.addAction(Actions.sequence(
            Actions.alpha(1, 0.55f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    next.show();
                    // Adding the cover to next moves it out of previous, so the same actor keeps
                    // covering the screen while it fades out.
                    next.addActor(cover);
                    stages.removeValue(previous, true);
                    stages.add(next);
                    MainGame.get().setStage(next);
                    if(onCut != null)
                        onCut.run();
                }
            }),
            Actions.alpha(0, 0.5f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    stages.removeValue(next, true);
                    cover.remove();
                    cover.dispose();
                }
            })
        ));
        previous.addActor(cover);
        // hide runs at once, while the cover is still transparent.
        previous.hide();
    }
}
