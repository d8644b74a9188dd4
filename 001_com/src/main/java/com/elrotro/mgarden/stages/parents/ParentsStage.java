/*
 * Builds the parent-area screen once the parents asset directory has loaded: a title bar, a
 * content panel, a back button and four centre tabs in a row. Two tabs hand off to the platform's
 * app manager. The personal and settings tabs each create their stage in MainGame on first use and
 * show it through the loading stage, then fade straight to the stored instance on later visits.
 * Disposal unloads the directory and clears MainGame's reference to this stage, and back fades to
 * the main stage.
 */
package com.elrotro.mgarden.stages.parents;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.platform.Platform;

public class ParentsStage extends BaseStage {

    private boolean onLoadFinished;

    public ParentsStage() {
        // Registers the parents asset directory, so onLoadFinish can read its atlas once loading
        // completes.
        assets.addDir(R.parents.class);
    }

    @Override
    public void onLoadFinish() {
        // This guard builds the actors only once, even if onLoadFinish runs again.
        if (!onLoadFinished) {
            onLoadFinished = true;
            TextureAtlas atlas = assets.get("parents/parent.atlas");

            // A nine-patch with fixed 20 px left, right and bottom edges and a 1 px top edge, so
            // the bar stretches to any width without distorting its corners.
            BaseImage bgTitle = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_title"),20,20,1,20)));
            // The width leaves a getLeft margin on both sides, and the bar is 111 px tall along
            // the top.
            bgTitle.setSize(getWidth() - getLeft()*2, 111);
            bgTitle.setPosition(getLeft(), getHeight() - bgTitle.getHeight());
            addActor(bgTitle);

            BaseImage bgContent = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_content"),30,30,30,30)));
            // The content panel fills the height below the title bar, less a 5 px gap, starting
            // from the bottom.
            bgContent.setSize(getWidth() - getLeft()*2, getHeight() - 111 - 5);
            bgContent.setPosition(getLeft(), 0);
            addActor(bgContent);

            BaseImage back = new BaseImage(atlas.findRegion("ic_back"));
            // Placed 30 px in from the left margin and 92 px below the top, inside the title bar.
            back.setPosition(getLeft() + 30, getHeight()-92);
            addActor(back);
            back.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onBack();
                }
            });

            BaseImage parentAssistant = new BaseImage(atlas.findRegion("ic_parent_assistant"));
            parentAssistant.setPosition(bgTitle.getX() + (bgTitle.getWidth()-parentAssistant.getWidth())/2,
                bgTitle.getY() + (bgTitle.getHeight()-parentAssistant.getHeight())/2);
            addActor(parentAssistant);

            final BaseImage tabClassCenter = new BaseImage(atlas.findRegion("ic_class_center"));
            // Four tabs span the width with a 200 px margin on each side and three equal gaps
            // between them. For example, a width of 1280 and a tab width of 200 give
            // (1280-800-400)/3 ≈ 26.7 px.
            final float interval = (getWidth()-tabClassCenter.getWidth()*4-400)/3;
            // The first tab starts 200 px from the left, centred vertically in the content panel.
            tabClassCenter.setPosition(200,
                (bgContent.getHeight() - tabClassCenter.getHeight())/2);
            tabClassCenter.addListener(new ClickListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    tabClassCenter.getColor().r = 0.8f;
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Any release restores full red, before the position is checked.
                    tabClassCenter.getColor().r = 1;
                    // A release off the tab, or a cancelled touch, opens nothing.
                    if (!isOver(tabClassCenter, x, y)) return;
                    Platform.get().getAppManager().gotoCourseCenter(Gdx.app,"2");
                }
            });
            final BaseImage tabMessageCenter = new BaseImage(atlas.findRegion("ic_message_center"));
            // Each later tab's x is the previous tab's x plus its own width and the gap, which
            // spaces the tabs evenly when all four widths match.
            tabMessageCenter.setPosition(tabClassCenter.getX() + tabMessageCenter.getWidth() + interval,
                tabClassCenter.getY());
            tabMessageCenter.addListener(new ClickListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    tabMessageCenter.getColor().r = 0.8f;
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    tabMessageCenter.getColor().r = 1;
                    if (!isOver(tabMessageCenter, x, y)) return;
                    Platform.get().getAppManager().gotoMessageCenter(Gdx.app);
                }
            });
            final BaseImage tabPersonalCenter = new BaseImage(atlas.findRegion("ic_personal_center"));
            tabPersonalCenter.setPosition(tabMessageCenter.getX() + tabPersonalCenter.getWidth() + interval,
                tabClassCenter.getY());
            tabPersonalCenter.addListener(new ClickListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    tabPersonalCenter.getColor().r = 0.8f;
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    tabPersonalCenter.getColor().r = 1;
                    if (!isOver(tabPersonalCenter, x, y)) return;
                    // On the first visit this creates the stage, hands it to the loading stage to
                    // load, and fades to the loading stage. Later visits reuse the instance kept
                    // in MainGame.
                    if (MainGame.get().personalCenterStage == null){
                        MainGame.get().personalCenterStage = new PersonalCenterStage();
                        MainGame.get().loadingStage.show(MainGame.get().personalCenterStage);
                        StageAnim.fade(ParentsStage.this, MainGame.get().loadingStage, null);
                    }else{
                        StageAnim.fade(ParentsStage.this, MainGame.get().personalCenterStage, null);
                    }
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                }
            });
            final BaseImage tabSettingsCenter = new BaseImage(atlas.findRegion("ic_setting_center"));
            tabSettingsCenter.setPosition(tabPersonalCenter.getX() + tabSettingsCenter.getWidth() + interval,
                tabClassCenter.getY());
            tabSettingsCenter.addListener(new ClickListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    tabSettingsCenter.getColor().r = 0.8f;
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    tabSettingsCenter.getColor().r = 1;
                    if (!isOver(tabSettingsCenter, x, y)) return;
                    // Follows the same create, load, then reuse pattern as the personal tab.
                    if (MainGame.get().settingsCenterStage == null){
                        MainGame.get().settingsCenterStage = new SettingsCenterStage();
                        MainGame.get().loadingStage.show(MainGame.get().settingsCenterStage);
                        StageAnim.fade(ParentsStage.this, MainGame.get().loadingStage, null);
                    }else{
                        StageAnim.fade(ParentsStage.this, MainGame.get().settingsCenterStage, null);
                    }
                }
            });
            // The tabs are added only after their listeners are attached; adding settings before
            // personal changes only the draw order.
            addActor(tabClassCenter);
            addActor(tabMessageCenter);
            addActor(tabSettingsCenter);
            addActor(tabPersonalCenter);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dispose() {
        // After the base disposal, this unloads the parents directory and clears MainGame's field,
        // so it no longer points at this disposed stage.
        super.dispose();
        assets.removeDir(R.parents.class);
        MainGame.get().parentsStage = null;
    }

    @Override
    public void onBack() {
        // Fades from this stage to the main stage without disposing this one.
        StageAnim.fade(this, MainGame.get().mainStage, null);
    }
}
