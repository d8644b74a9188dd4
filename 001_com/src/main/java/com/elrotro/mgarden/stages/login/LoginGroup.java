/*
 * A login panel with phone and password fields, a back button, a register button and a
 * forgot-password entry. One ClickListener routes clicks either to the stage's group switching or
 * to login. login checks the inputs, calls UserAction.login, and on success initializes UserInfo,
 * stores channel data through the platform app manager, and fades from this stage to the main
 * stage. On the first login it builds the main stage through the loading stage. The phone number
 * is persisted in user preferences while the password stays in a field, and setLoginFromPref
 * copies both back into the form.
 */
package com.elrotro.mgarden.stages.login;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.utils.SubpackageUtils;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.CommonTools;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.Platform;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

/**
 * Owns its NativeFont and the two generated textures, which dispose releases. It shares the login
 * atlas obtained from Assets.
 */
public class LoginGroup extends Group implements Disposable {
    private LoginStage loginStage;
    /**
     * User preferences from PrefManager. The key "phone" holds the last saved phone number.
     */
    private Preferences pref;
    private TextureAtlas atlas;
    private BaseImage bg;
    private BaseImage btnBack;
    private BaseImage btnLogin;
    private BaseImage btnRegister;
    private BaseImage btnFindBack;
    private NativeFont font;
    private NativeLabel labInfo1;
    private NativeLabel labInfo2;
    private NativeLabel labFindback;
    private TextureRegionDrawable cursor, selection;
    private NativeTextField tfUsername;
    private NativeTextField tfPassword;
    // The password last set here (register, find back), kept in memory only: preferences hold the phone alone.
    private String password = "";

    public LoginGroup(LoginStage stage) {
        loginStage = stage;
        pref = PrefManager.get().prefUser;

        atlas = Assets.get().get("login/img/ui/login.atlas");
        bg = new BaseImage("login/img/ui/bg_login.png");
        setSize(bg.getWidth(), bg.getHeight());

        btnBack = new BaseImage(atlas, "ic_back");
        btnLogin = new BaseImage(atlas, "button_login");
        btnRegister = new BaseImage(atlas, "button_register");
        btnFindBack = new BaseImage(atlas, "ic_password_forget");

        font = new NativeFont();
        font.setSize(22);
        font.setStrokeWidth(0);
        labInfo1 = new NativeLabel("我们将绝对保密您的信息", font, Color.WHITE);
        labInfo2 = new NativeLabel("仅用于星河账户管理", font, Color.WHITE);
        labFindback = new NativeLabel("忘记密码", font, Color.DARK_GRAY);

        cursor = (TextureRegionDrawable) BaseImage.getDrawable(Color.DARK_GRAY, 2, 20);//光标
        selection = (TextureRegionDrawable) BaseImage.getDrawable(Color.GRAY, 10, 20);//选中文字背景
        NinePatchDrawable background = new NinePatchDrawable(new NinePatch(atlas.findRegion("input_box"), 15, 15, 5, 5));
        tfUsername = new NativeTextField("", new TextField.TextFieldStyle(font, Color.DARK_GRAY, cursor, selection, background));
        tfPassword = new NativeTextField("", tfUsername.getStyle());
        tfUsername.setMessageText("请输入手机号码");
        tfPassword.setMessageText("请输入密码");
        tfUsername.setMaxLength(11);
        tfPassword.setMaxLength(16);
        tfUsername.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        tfPassword.setTextFieldFilter(CommonTools.emojiFilter());
        tfPassword.setPasswordCharacter("*");
        tfUsername.setWidth(getWidth() - 150);
        // The password field copies the username width, so changing that one width resizes both
        // fields.
        tfPassword.setWidth(tfUsername.getWidth());

        btnBack.setPosition(0, getHeight() - 85, Align.left);
        // These positions match the layout in showInfo, so the default text and later messages sit
        // in the same place.
        labInfo1.setPosition(getWidth() * 0.5f, getHeight() - 75, Align.top);
        labInfo2.setPosition(getWidth() * 0.5f, labInfo1.getY() - 3, Align.top);
        tfUsername.setPosition(getWidth() * 0.5f, getHeight() - 200, Align.top);
        tfPassword.setPosition(getWidth() * 0.5f, tfUsername.getY() - 25, Align.top);
        // The label is right-aligned just inside the password field's right edge, and the icon
        // goes 10 units to the label's left, so the icon's position depends on the label's size.
        labFindback.setPosition(tfPassword.getRight() - 3, tfPassword.getY() - 30, Align.right);
        btnFindBack.setPosition(labFindback.getX() - 10, labFindback.getY(Align.center) - 3, Align.right);
        btnRegister.setPosition(getWidth() * 0.5f, 50, Align.bottom);
        // Register is anchored 50 units above the bottom, and login sits 30 units above register's
        // top.
        btnLogin.setPosition(getWidth() * 0.5f, btnRegister.getTop() + 30, Align.bottom);

        CommonTools.addActors(this, bg, btnBack, labInfo1, labInfo2, tfUsername, tfPassword, btnFindBack, labFindback, btnLogin, btnRegister);
        initListener();
    }

    private void initListener() {
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks are ignored while any action is still running on this group.
                if (getActions().size > 0) return;
                Actor actor = event.getListenerActor();
                if (actor == btnBack) {
                    // Back hides this group entirely rather than switching to another group.
                    loginStage.hideGroup(LoginGroup.this);
                } else if (actor == btnLogin) {
                    login();
                } else if (actor == btnRegister) {
                    loginStage.changeGroup(LoginGroup.this, loginStage.registerGroup);
                } else if (actor == btnFindBack || actor == labFindback) {
                    loginStage.changeGroup(LoginGroup.this, loginStage.findbackGroup);
                }
            }
        };
        btnBack.addListener(clickListener);
        btnLogin.addListener(clickListener);
        btnRegister.addListener(clickListener);
        btnFindBack.addListener(clickListener);
        labFindback.addListener(clickListener);
    }

    private void login() {
        final String tel = tfUsername.getText();
        final String pwd = tfPassword.getText();
        // As in find back, only the first failing check is reported.
        if (tel.length() != 11) {
            showInfo("", "请输入正确的手机号码", true);
        } else if (pwd.length() < 6) {
            showInfo("", "密码长度太短", true);
        } else {
            // The default message is restored before the request, so an earlier error does not
            // linger while the request is waiting.
            showInfo("我们将绝对保密您的信息", "仅用于星河账户管理", false);
            UserAction.login(tel, pwd, new NetAction.Callback<UserResult.LoginResult>(CommonTools.defaultWait(btnLogin)) {
                @Override
                public void success(UserResult.LoginResult result) {
                    showInfo("我们将绝对保密您的信息", "仅用于星河账户管理", false);
                    UserInfo.init(result.getInfo());
                    Platform.get().getAppManager().saveClsAndCh(result.getCh(), result.getCls());
                    // On the first login in this run there is no main stage yet. It is created
                    // from the package name and handed to the loading stage, and the fade goes to
                    // the loading stage. Otherwise the fade goes straight to the existing main
                    // stage. In both cases the Runnable passed to the fade disposes the login
                    // stage.
                    if (MainGame.get().mainStage == null) {
                        MainGame.get().mainStage = SubpackageUtils.createMainStage(Platform.get().getAppManager().getPackageName());
                        MainGame.get().loadingStage.show(MainGame.get().mainStage);
                        // The cast requires that this group sits on a BaseStage.
                        StageAnim.fade((BaseStage) getStage(), MainGame.get().loadingStage, new Runnable() {
                            @Override
                            public void run() {
                                loginStage.dispose();
                            }
                        });
                    } else {
                        StageAnim.fade((BaseStage) getStage(), MainGame.get().mainStage, new Runnable() {
                            @Override
                            public void run() {
                                loginStage.dispose();
                            }
                        });
                    }
                }

                @Override
                public void fail(NetResult result) {
                    showInfo("登录失败", result.getDescription(), true);
                }
            });
        }
    }

    private void showInfo(String info1, String info2, boolean warn) {
        labInfo1.setText(info1);
        labInfo2.setText(info2);
        labInfo1.setSize(labInfo1.getPrefWidth(), labInfo1.getPrefHeight());
        labInfo2.setSize(labInfo2.getPrefWidth(), labInfo2.getPrefHeight());
        labInfo1.setPosition(getWidth() * 0.5f, getHeight() - 75, Align.top);
        labInfo2.setPosition(getWidth() * 0.5f, labInfo1.getY() - 3, Align.top);
        labInfo1.setColor(warn ? Color.RED : Color.WHITE);
        labInfo2.setColor(warn ? Color.RED : Color.WHITE);
    }

    /**
     * The phone comes from preferences and is empty if nothing was saved. The password comes from
     * memory and stays empty unless saveLogin was called since this group was created.
     */
    public void setLoginFromPref() {
        tfUsername.setText(pref.getString("phone", ""));
        tfPassword.setText(password);
    }

    /**
     * The find-back group calls this after a password change. flush writes the phone to storage,
     * and the info lines are reset to the default text.
     */
    public void saveLogin(String tel, String pwd) {
        pref.putString("phone", tel);
        password = pwd;
        pref.flush();
        showInfo("我们将绝对保密您的信息", "仅用于星河账户管理", false);
    }

    @Override
    public void dispose() {
        cursor.getRegion().getTexture().dispose();
        selection.getRegion().getTexture().dispose();
        font.dispose();
    }
}
