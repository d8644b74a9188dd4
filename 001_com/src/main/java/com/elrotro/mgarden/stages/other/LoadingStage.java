/*
 * Shows three animated cars and a progress bar while the stage's asset loader works through its
 * queue, then hands over to another stage. show sets the target and the extra stages and resets
 * the bar. act polls the loader each frame; when loading completes, it calls onLoadFinish on the
 * target and on each extra stage, then fades to the target. show must come after this stage's own
 * onLoadFinish, which creates the bar.
 */
package com.elrotro.mgarden.stages.other;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseSpine;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;

public class LoadingStage extends BaseStage {

    private BaseSpine[] cars;
    private BaseImage progressBg, progressFg;
    private BaseStage nextStage;
    private boolean loaded;
    private Array<BaseStage> loadStages;

    public LoadingStage() {
        loadStages = new Array<>();
        cars = new BaseSpine[3];
        // Queues this stage's own loading assets plus the video atlas that supplies the progress
        // bar regions.
        assets.addDir(R.loading.class);
        assets.add("classes/videos/video.atlas");
    }

    @Override
    public void onLoadFinish() {
        cars[0] = new BaseSpine("loading/anim/dache_01052.json");
        cars[1] = new BaseSpine("loading/anim/maoche052.json");
        cars[2] = new BaseSpine("loading/anim/xiongche052.json");
        cars[0].setPosition(getWidth() * 0.5f, getHeight() * 0.35f);
        cars[1].setPosition(getWidth() * 0.32f, getHeight() * 0.4f);
        cars[2].setPosition(getWidth() * 0.68f, getHeight() * 0.4f);
        cars[0].playAnim("idle", true);
        cars[1].playAnim("idle", true);
        cars[2].playAnim("idle", true);
        addActors(cars);

        TextureAtlas atlas = assets.get("classes/videos/video.atlas");
        progressBg = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_progress_bar_small"), 10, 10, 5, 5)));
        progressFg = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("progress_bar_time_v_small"), 10, 10, 5, 5)));

        progressBg.setPosition(getWidth() * 0.5f, getHeight() * 0.32f, Align.center);
        // The foreground bar is left-aligned to the background's left edge and vertically centered
        // on it, so widening it grows the fill to the right.
        progressFg.setPosition(progressBg.getX(), progressBg.getY(Align.center), Align.left);
        addActors(progressBg, progressFg);
    }

    public void show(BaseStage nextStage, BaseStage... loadStages) {
        this.nextStage = nextStage;
        this.loadStages.clear();
        this.loadStages.addAll(loadStages);
        // 20 is the minimum width, equal to the 10-pixel left and right nine-patch borders
        // together.
        progressFg.setWidth(20);
        loaded = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!loaded) {
            if (assets.update()) {
                nextStage.onLoadFinish();
                for (BaseStage stage : loadStages) {
                    stage.onLoadFinish();
                }
                loaded = true;
                StageAnim.fade(LoadingStage.this, nextStage, null);
            }
            // Maps progress 0..1 onto widths from 20 up to the background's width. For example, a
            // 400-wide background at half progress gives 0.5*380+20 = 210.
            progressFg.setWidth(assets.getProgress() * (progressBg.getWidth() - 20) + 20);
        }
    }
}
