package com.elrotro.mgarden.stages.main;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.ImageButton;

import java.net.URI;

/**
 * 头像选择对话框
 */

public class AvatarDialog extends Dialog {
    /**
     * Must already be loaded into Assets, because it is read during field initialization.
     */
    private final TextureAtlas mTextureAtlas = Assets.get().get("main/imgs/avatar.atlas");

    public AvatarDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);

        // The title and window style from the caller are passed to Dialog; this background
        // replaces the style's background.
        setBackground(new TextureRegionDrawable(mTextureAtlas.findRegion("bg_select_head")));
        // Sized to the background now: show() adds the dialog to the stage (setStage places the
        // buttons by this size) before it packs.
        pack();



    }

    @Override
    protected void setStage(Stage stage) {
        // Runs whenever the dialog is attached to or detached from a stage; children are built
        // only when the stage is non-null.
        super.setStage(stage);
        if (stage != null) {
            ImageButton takePhoto = new ImageButton(mTextureAtlas.findRegion("ic_camera"));
            // The camera button is centered horizontally, 21 above the bottom. It has no user
            // object, so tapping it only hides the dialog.
            takePhoto.setPosition((getWidth() - takePhoto.getWidth()) / 2, 21);
            addActor(takePhoto);

            ImageButton  headPortrait1 = new ImageButton(mTextureAtlas.findRegion("select_head01"));
            // The user object is the head id; it is saved as the URI authority and read back by
            // Avatar and Avatar2.
            headPortrait1.setUserObject("select_head01");
            // The grid's first column starts at x 116, and its top row sits 106 below the dialog's
            // top. Columns are spaced one button width plus 63 apart, so 100-wide buttons give
            // columns at 116, 279 and 442.
            headPortrait1.setPosition(116, getHeight() - 106 - headPortrait1.getHeight());
            ImageButton  headPortrait2 = new ImageButton(mTextureAtlas.findRegion("select_head02"));
            headPortrait2.setUserObject("select_head02");
            headPortrait2.setPosition(headPortrait1.getX() + headPortrait1.getWidth() + 63, getHeight() - 106 - headPortrait1.getHeight());
            ImageButton headPortrait3 = new ImageButton(mTextureAtlas.findRegion("select_head03"));
            headPortrait3.setUserObject("select_head03");
            headPortrait3.setPosition(headPortrait2.getX() + headPortrait2.getWidth() + 63, getHeight() - 106 - headPortrait1.getHeight());
            ImageButton headPortrait4 = new ImageButton(mTextureAtlas.findRegion("select_head04"));
            headPortrait4.setUserObject("select_head04");
            // The second row aligns with the first column and sits 36 below the first row.
            headPortrait4.setPosition(headPortrait1.getX(), headPortrait1.getY() - 36 - headPortrait4.getHeight());
            ImageButton headPortrait5 = new ImageButton(mTextureAtlas.findRegion("select_head05"));
            headPortrait5.setUserObject("select_head05");
            headPortrait5.setPosition(headPortrait4.getX() + headPortrait4.getWidth() + 63, headPortrait1.getY() - 36 - headPortrait4.getHeight());
            ImageButton headPortrait6 = new ImageButton(mTextureAtlas.findRegion("select_head06"));
            headPortrait6.setUserObject("select_head06");
            headPortrait6.setPosition(headPortrait5.getX() + headPortrait5.getWidth() + 63, headPortrait1.getY() - 36 - headPortrait4.getHeight());

            addActor(headPortrait1);
            addActor(headPortrait2);
            addActor(headPortrait3);
            addActor(headPortrait4);
            addActor(headPortrait5);
            addActor(headPortrait6);

            // getChildren returns every current child, not only the buttons added above, so any
            // child tap hides the dialog.
            SnapshotArray<Actor> actors = getChildren();

            for (final Actor actor:
                 actors) {
                actor.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // hide() only starts the closing action, so getStage() below still returns
                        // the stage.
                        hide();
                        if (actor.getUserObject() != null){
                            PrefManager.get().prefUser.putString("avatar","assets://"+actor.getUserObject());
                            PrefManager.get().prefUser.flush();
                            // Only a BaseStage is told to refresh its avatar; on other stages the
                            // choice is only saved.
                            if (getStage() instanceof BaseStage) {
                                ((BaseStage)getStage()).updateAvatar(URI.create("assets://"+actor.getUserObject()));
                            }
                        }
                    }
                });
            }

            // Dialog is modal, so taps outside its bounds are routed to it.
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // x and y are local to the dialog, so any value outside 0 to the width or 0 to
                    // the height means the tap landed outside it.
                    if (x<0|| x >getWidth() || y < 0 || y > getHeight()){
                        hide();
                    }
                }
            });
        }
    }
}
