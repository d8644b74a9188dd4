/*
 * Shows the user's badge: a saved avatar image inside a background slot, a frame drawn over it,
 * and a sex icon. It reads the avatar URI and the sex code from prefUser when constructed. When
 * added to a stage it places itself near the top-left corner. updateAvatar and updateSex let
 * callers refresh both images later.
 */
package com.elrotro.mgarden.stages.main;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;

import java.net.URI;

public class Avatar extends Group {
    /**
     * Initialized before the constructor body runs, so the atlas must already be loaded into
     * Assets.
     */
    TextureAtlas mTextureAtlas = Assets.get().get("main/imgs/avatar.atlas");

    Image avatar;
    Image sex;
    public Avatar() {
        Image kk = new Image(mTextureAtlas.findRegion("kk"));
        // The group takes the frame's size; the slot sits 15 from the left and 20 below the top.
        setSize(kk.getWidth(), kk.getHeight());
        Image bg2 = new Image(mTextureAtlas.findRegion("bg2"));
        bg2.setPosition(15,getHeight() - bg2.getHeight() - 20);
        addActor(bg2);
        avatar = new Image(mTextureAtlas.findRegion("select_head01"));
        // The avatar is stretched to the slot's size, so any head region fills the same area.
        avatar.setSize(bg2.getWidth(),bg2.getHeight());
        avatar.setPosition(bg2.getX(),bg2.getY());
        updateAvatar(URI.create(PrefManager.get().prefUser.getString("avatar","assets://"+"select_head01")));
        addActor(avatar);
        // The frame is added after the avatar so it draws over it.
        addActor(kk);
        sex = new Image(mTextureAtlas.findRegion("female"));
        // With no stored sex, 0 is used, so the badge stays "female".
        updateSex(PrefManager.get().prefUser.getInteger("sex",0));
        sex.setPosition(20,50);
        addActor(sex);

    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            if (stage instanceof  BaseStage){
                // On a BaseStage, the group's top-left corner sits 20 inside the stage's left edge
                // and 20 below its top; on other stages, the group is offset by its own width from
                // the left and 50 from the top.
                setPosition(((BaseStage) stage).getLeft() + 20,stage.getHeight() -20,Align.topLeft);
            }
            else {
                setPosition(getWidth(), stage.getHeight() - getHeight() - 50);
            }
        }
    }

    public void updateSex(int sex) {
        // 1 (a boy, as the profile forms save it) selects "male"; any other value selects "female".
        this.sex.setDrawable(new TextureRegionDrawable(mTextureAtlas.findRegion(sex == 1 ? "male" : "female")));
    }

    public void updateAvatar(URI uri) {
        // The URI must have a scheme; the scheme is compared case-insensitively.
        if (uri.getScheme().toLowerCase().equals("assets")) {
            avatar.setDrawable(new TextureRegionDrawable(mTextureAtlas.findRegion(uri.getAuthority())));
        } else if (uri.getScheme().toLowerCase().equals("http")
                || uri.getScheme().toLowerCase().equals("https")) {
            // 暂不处理网络图片
        } else if (uri.getScheme().toLowerCase().equals("file")) {
            // 暂不处理本地文件
        }
    }
}
