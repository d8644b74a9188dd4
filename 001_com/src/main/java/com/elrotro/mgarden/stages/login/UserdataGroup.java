/*
 * Builds the profile form shown on the login stage: a background, an avatar with a camera badge, a
 * phone label, nickname, birthday and sex rows, two gender toggles and a submit button. One shared
 * click listener sends each tap to a branch chosen by which actor it is attached to. It ignores
 * taps while the group has actions running. Submitting parses the birthday text and sends the
 * nickname, birthday milliseconds and sex code to the server. On success it stores them in
 * UserInfo and fades to the main stage, creating that stage through the loading stage if none
 * exists yet, and disposes the login stage afterwards. setInfo fills the phone label from
 * UserInfo, and dispose releases the font and the two generated textures.
 */
package com.elrotro.mgarden.stages.login;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.utils.SubpackageUtils;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.CommonTools;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

/**
 * 用户资料页面
 */

public class UserdataGroup extends Group implements Disposable {

    /**
     * Owning stage; it is disposed only after the fade away from it completes.
     */
    private LoginStage loginStage;
    private TextureAtlas atlas;
    private BaseImage bg;
    private BaseImage avatar; //头像
    private BaseImage camera; //相机
    private BaseImage btnLogin;
    private NativeFont font;
    private NativeLabel labTelephone; //手机号码
    private NativeLabel labNickname; //昵称标签
    private NativeLabel labBirthday; //生日标签
    private NativeLabel labSex; //性别标签
    private NativeLabel labMale; //男标签
    private NativeLabel labFemale; //女标签
    /**
     * Solid-colour drawables from BaseImage.getDrawable: a cursor 2 wide by 20 high and a
     * selection fill 10 by 20; dispose() frees their textures.
     */
    private TextureRegionDrawable cursor;
    private TextureRegionDrawable selection;
    private NativeTextField tfNickname; //昵称输入框
    private NativeTextField tfBirthday; //生日输入框
    private NativeTextField tfSex; //性别输入框
    private Button btnMale; //男按钮
    private Button btnFemale; //女按钮

    public UserdataGroup(LoginStage stage) {
        loginStage = stage;
        atlas = Assets.get().get("login/img/ui/login.atlas");
        bg = new BaseImage("login/img/ui/bg_data.png");
        // The group takes the background's size, and every position below is computed from that
        // width and height.
        setSize(bg.getWidth(), bg.getHeight());
        avatar = new BaseImage(atlas, "default_avatar");
        camera = new BaseImage(atlas, "ic_camera");
        btnLogin = new BaseImage(atlas, "button_login");
        font = new NativeFont();
        font.setSize(20);
        labTelephone = new NativeLabel("", font, Color.DARK_GRAY);
        labNickname = new NativeLabel("宝宝昵称", font, Color.DARK_GRAY);
        labBirthday = new NativeLabel("宝宝生日", font, Color.DARK_GRAY);
        labSex = new NativeLabel("宝宝性别", font, Color.DARK_GRAY);
        labMale = new NativeLabel("小王子", font, Color.BROWN);
        labFemale = new NativeLabel("小公主", font, Color.BROWN);
        // The cast relies on getDrawable returning a TextureRegionDrawable, since dispose()
        // reaches the texture through getRegion().
        cursor = (TextureRegionDrawable) BaseImage.getDrawable(Color.DARK_GRAY, 2, 20);
        selection = (TextureRegionDrawable) BaseImage.getDrawable(Color.GRAY, 10, 20);
        // A nine-patch with 15-unit left and right borders and 5-unit top and bottom borders, so
        // the input box stretches to the field width without distorting its ends.
        NinePatchDrawable background = new NinePatchDrawable(new NinePatch(atlas.findRegion("input_box"), 15, 15, 5, 5));
        TextField.TextFieldStyle tfStyle = new TextField.TextFieldStyle(font, Color.BROWN,
                cursor, selection, background);
        tfNickname = new NativeTextField("王小帅", tfStyle);
        tfBirthday = new NativeTextField("2016年1月1日", tfStyle);
        tfSex = new NativeTextField("", tfStyle);
        tfNickname.setTextFieldFilter(CommonTools.emojiFilter());
        // Each field is 150 narrower than the panel and centered, so a 500-wide background gives
        // 350-wide fields with a 75 margin on each side.
        tfNickname.setWidth(getWidth() - 150);
        tfBirthday.setWidth(getWidth() - 150);
        tfSex.setWidth(getWidth() - 150);
        // Right alignment keeps typed text away from the caption label drawn over the field's left
        // end.
        tfNickname.setAlignment(Align.right);
        tfBirthday.setAlignment(Align.right);
        tfNickname.setMaxLength(10);
        // Removing the text field's own input listeners makes the birthday box read-only to
        // typing; its text changes only through the date selector opened by the click listener
        // added in initListener.
        tfBirthday.clearListeners();
        // The sex box only draws the row's frame; the caption, toggles and their labels sit on top
        // of it.
        tfSex.setDisabled(true);
        TextureRegionDrawable checked = new TextureRegionDrawable(atlas.findRegion("ic_data_gender_select"));
        TextureRegionDrawable unchecked = new TextureRegionDrawable(atlas.findRegion("ic_data_gender_unselect"));
        // Up and down both use the unselected icon, so only the checked state shows the selected
        // icon.
        Button.ButtonStyle btnStyle = new Button.ButtonStyle(unchecked, unchecked, checked);
        btnMale = new Button(btnStyle);
        btnFemale = new Button(btnStyle);
        // Male starts checked, so the sex code sent defaults to 1.
        btnMale.setChecked(true);
        // Layout cascades from top to bottom, each row anchored to the one above it. For example,
        // the birthday field's top sits 20 below the nickname field's bottom, so moving the avatar
        // shifts every row beneath it.
        avatar.setPosition(getWidth() * 0.5f, getHeight() - 75, Align.top);
        camera.setPosition(avatar.getRight() - 10, avatar.getY() + 3, Align.bottomRight);
        labTelephone.setPosition(getWidth() * 0.5f, avatar.getY() - 30, Align.top);
        tfNickname.setPosition(getWidth() * 0.5f, labTelephone.getY() - 25, Align.top);
        // Captions sit 15 inside their field's left edge and are vertically centered on it, nudged
        // up 2 or 3 units.
        labNickname.setPosition(tfNickname.getX() + 15, tfNickname.getY(Align.center) + 3, Align.left);
        tfBirthday.setPosition(getWidth() * 0.5f, tfNickname.getY() - 20, Align.top);
        labBirthday.setPosition(tfBirthday.getX() + 15, tfBirthday.getY(Align.center) + 2, Align.left);
        tfSex.setPosition(getWidth() * 0.5f, tfBirthday.getY() - 20, Align.top);
        labSex.setPosition(tfSex.getX() + 15, tfSex.getY(Align.center) + 2, Align.left);
        // The sex row is built from right to left: the female label is inset 15 from the field's
        // right edge, then its button 3 to the left, the male label 8 further, and the male button
        // 3 beyond that.
        labFemale.setPosition(tfSex.getRight() - 15, tfSex.getY(Align.center) + 3, Align.right);
        btnFemale.setPosition(labFemale.getX() - 3, labFemale.getY(Align.center) - 5, Align.right);
        labMale.setPosition(btnFemale.getX() - 8, labFemale.getY(Align.center), Align.right);
        btnMale.setPosition(labMale.getX() - 3, labMale.getY(Align.center) - 5, Align.right);
        btnLogin.setPosition(getWidth() * 0.5f, 60, Align.bottom);
        // Add order is draw order: the background goes first so it stays behind, and the labels
        // come after the text fields so they draw over the input boxes.
        CommonTools.addActors(this, bg, avatar, camera, tfNickname, tfBirthday, tfSex, labTelephone, labNickname, labBirthday, labSex, labMale, labFemale, btnMale, btnFemale, btnLogin);
        initListener();
    }

    //显示
    public void setInfo() {
        // Call once UserInfo holds the phone number; the constructor placed the label while its
        // text was still empty.
        labTelephone.setText(UserInfo.get().getPhone());
        labTelephone.setSize(labTelephone.getPrefWidth(), labTelephone.getPrefHeight());
        // After resizing to the new text, the label is re-centered horizontally and keeps its
        // current bottom edge.
        labTelephone.setPosition(getWidth() * 0.5f, labTelephone.getY(), Align.bottom);
    }

    private void initListener() {
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Taps are dropped while any action runs on this group, for example during a show
                // or hide animation.
                if (getActions().size > 0) return;
                // The listener actor is the widget this shared listener was attached to, which is
                // what the identity checks below compare against.
                Actor actor = event.getListenerActor();
                if (actor == avatar || actor == camera) {
                    //更换头像

                } else if (actor == tfBirthday) {
                    selectBirthday();
                } else if (actor == labFemale || actor == btnFemale) {
                    //选择小公主
                    btnMale.setChecked(false);
                    btnFemale.setChecked(true);
                } else if (actor == labMale || actor == btnMale) {
                    //选择小王子
                    btnMale.setChecked(true);
                    btnFemale.setChecked(false);
                } else if (actor == btnLogin) {
                    //更新用户数据
                    updateInfo();
                } else if (actor == tfNickname) {
                    //清空文本框
                    tfNickname.setText("");
                }
            }
        };
        // One listener instance serves all nine actors; the branch is chosen only by actor
        // identity.
        avatar.addListener(clickListener);
        camera.addListener(clickListener);
        tfBirthday.addListener(clickListener);
        labFemale.addListener(clickListener);
        btnFemale.addListener(clickListener);
        labMale.addListener(clickListener);
        btnMale.addListener(clickListener);
        btnLogin.addListener(clickListener);
        tfNickname.addListener(clickListener);
    }

    private void updateInfo() {
        // If parsing fails, the stack trace is printed and 0 is sent as the birthday.
        long birthday = 0;
        try {
            // The pattern matches the text the date selector is expected to return. "MM" and "dd"
            // also accept one digit when parsing, so the one-digit month and day in the default
            // text still parse, in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
            Date date = format.parse(tfBirthday.getText());
            birthday = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An effectively final copy so the anonymous callback can read the sent value.
        final long birth = birthday;
        // The request carries the stored uid and token; sex is 1 when the male toggle is checked
        // and 0 otherwise.
        UserAction.updateInfo(UserInfo.get().getUid(), UserInfo.get().getToken(), tfNickname.getText(),
                birth, btnMale.isChecked() ? 1 : 0,
                new NetAction.Callback<UserResult.UpdateInfoResult>(CommonTools.defaultWait(btnLogin)) {
                    @Override
                    public void success(UserResult.UpdateInfoResult result) {
                        // The nickname and sex are read from the widgets again when the response
                        // arrives, while the birthday is the value that was sent.
                        UserInfo.get().setAlias(tfNickname.getText());
                        UserInfo.get().setBirthday(birth);
                        UserInfo.get().setSex(btnMale.isChecked() ? 1 : 0);
                        UserInfo.init(UserInfo.get());
                        // With no main stage yet, one is created for the app's package name and
                        // the loading stage is shown with it as the target, so the fade goes to
                        // the loading stage. Otherwise it fades straight to the existing main
                        // stage.
                        if (MainGame.get().mainStage == null) {
                            MainGame.get().mainStage = SubpackageUtils.createMainStage(Platform.get().getAppManager().getPackageName());
                            MainGame.get().loadingStage.show(MainGame.get().mainStage);
                            // This requires the group to be on a BaseStage, because of the cast.
                            StageAnim.fade((BaseStage) UserdataGroup.this.getStage(), MainGame.get().loadingStage, new Runnable() {
                                @Override
                                public void run() {
                                    // The login stage is disposed inside the completion callback,
                                    // so it can still be drawn during the fade.
                                    loginStage.dispose();
                                }
                            });
                        } else {
                            StageAnim.fade((BaseStage) UserdataGroup.this.getStage(), MainGame.get().mainStage, new Runnable() {
                                @Override
                                public void run() {
                                    loginStage.dispose();
                                }
                            });
                        }
                    }
                });
    }

    //选择生日
    private void selectBirthday() {
        // The current text is passed to the platform date selector as its initial value.
        String birthday = tfBirthday.getText();
        Platform.get().getAppManager().showDateSelector("选择宝宝生日", birthday, new Input.TextInputListener() {
            @Override
            public void input(String text) {
                // The chosen text replaces the field text, and updateInfo later parses it with the
                // pattern yyyy年MM月dd日.
                tfBirthday.setText(text);
            }

            // Cancelling leaves the current birthday unchanged.
            @Override
            public void canceled() {
            }
        });
    }

    @Override
    public void dispose() {
        // Frees the font and the textures behind the cursor and selection drawables; the atlas
        // regions come from Assets and are not released here.
        font.dispose();
        cursor.getRegion().getTexture().dispose();
        selection.getRegion().getTexture().dispose();
    }
}
