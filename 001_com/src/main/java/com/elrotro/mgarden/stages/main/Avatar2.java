/*
 * Shows the saved avatar on its own, with no frame or visible sex icon. It maps stored head ids to
 * standalone PNG files rather than atlas regions. The group takes the size of the default atlas
 * head, and when added to a stage it places itself near the top-left corner. updateAvatar and
 * updateSex refresh the avatar and the hidden sex badge.
 */
package com.elrotro.mgarden.stages.main;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;

import java.net.URI;

public class Avatar2 extends Group {
    /**
     * Initialized before the constructor body, so Assets must already hold this atlas.
     */
    TextureAtlas mTextureAtlas = Assets.get().get("main/imgs/avatar.atlas");

    Image sex;
    Image avatar;

    public Avatar2() {
        avatar = new Image(mTextureAtlas.findRegion("select_head01"));
        // The sex badge is kept for updateSex but not shown.
        sex = new Image(mTextureAtlas.findRegion("female"));
        // The size comes from the atlas head region; Image's default stretch scaling draws a
        // swapped-in PNG at that same size.
        setSize(avatar.getWidth(),avatar.getHeight());
        updateAvatar(URI.create(PrefManager.get().prefUser.getString("avatar","assets://"+"select_head01")));
        addActor(avatar);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            if (stage instanceof BaseStage){
                // On a BaseStage, the group's top-left corner is inset 10 from the stage's left
                // edge and 10 below its top; on other stages, it is offset by its own width from
                // the left and 50 from the top.
                setPosition(((BaseStage) stage).getLeft() + 10,stage.getHeight() - 10,Align.topLeft);
            }else{
                setPosition(getWidth(), stage.getHeight() - getHeight() - 50);
            }
        }
    }

    public void updateSex(int sex) {
        // 1 (a boy, as the profile forms save it) selects "male", as in Avatar.
        this.sex.setDrawable(new TextureRegionDrawable(mTextureAtlas.findRegion(sex == 1 ? "male" : "female")));
    }

    public void updateAvatar(URI uri) {
        // The scheme must be present; it is lowercased before comparing, so "ASSETS" also matches.
        if (uri.getScheme().toLowerCase().equals("assets")) {
            // Each id from AvatarDialog maps to a fixed PNG, not in numeric order: head01 maps to
            // touxiang03, head02 to touxiang01, and so on. Any other authority leaves the current
            // image unchanged.
            if ("select_head01".equals(uri.getAuthority())){
                avatar.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture("main/imgs/touxiang03.png"))));
            }else if ("select_head02".equals(uri.getAuthority())){
                avatar.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture("main/imgs/touxiang01.png"))));
            }else if ("select_head03".equals(uri.getAuthority())){
                avatar.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture("main/imgs/touxiang04.png"))));
            }else if ("select_head04".equals(uri.getAuthority())){
                avatar.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture("main/imgs/touxiang06.png"))));
            }else if ("select_head05".equals(uri.getAuthority())){
                avatar.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture("main/imgs/touxiang02.png"))));
            }else if ("select_head06".equals(uri.getAuthority())){
                avatar.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture("main/imgs/touxiang05.png"))));
            }
        } else if (uri.getScheme().toLowerCase().equals("http")
                || uri.getScheme().toLowerCase().equals("https")) {
            // 暂不处理网络图片
        } else if (uri.getScheme().toLowerCase().equals("file")) {
            // 暂不处理本地文件
        }
    }
}
