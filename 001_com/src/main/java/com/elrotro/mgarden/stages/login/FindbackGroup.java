/*
 * A password-recovery panel. The user enters a phone number, requests a verification code, then
 * types a new password twice. Inputs are checked locally before any request goes out through
 * UserAction, and every result appears in the two info labels at the top through showInfo. One
 * ClickListener serves the back, code and submit buttons and their overlaid labels, and it
 * branches on the actor that owns the listener. After a successful change, the phone and new
 * password go to the login group, which is refilled and then shown in place of this panel.
 */
package com.elrotro.mgarden.stages.login;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.CommonTools;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

/**
 * Owns a NativeFont and the two generated cursor and selection textures, which dispose releases.
 * It relies on loginStage exposing loginGroup and changeGroup.
 */
public class FindbackGroup extends Group implements Disposable {
    private LoginStage loginStage;
    private TextureAtlas atlas;
    private BaseImage bg;
    private BaseImage btnBack;
    private BaseImage btnFindback;
    private NativeFont font;
    private NativeLabel labInfo1;
    private NativeLabel labInfo2;
    private NativeLabel labFindback;
    private NativeLabel labIdentify;
    private TextureRegionDrawable cursor, selection;
    private NativeTextField tfTelephone;
    private NativeTextField tfIdentify;
    private NativeTextField tfPassword;
    private NativeTextField tfPwdConfirm;
    private Button btnIdentify;
    /**
     * Seconds left before another code may be requested. A successful request sets it to 60, and
     * each countdown tick decrements it.
     */
    private int resend;

    public FindbackGroup(LoginStage stage) {
        loginStage = stage;
        atlas = Assets.get().get("login/img/ui/login.atlas");
        bg = new BaseImage("login/img/ui/bg_findback.png");
        // The group takes the background image's size, and every later position is computed from
        // getWidth and getHeight, so this must run before the layout.
        setSize(bg.getWidth(), bg.getHeight());

        btnBack = new BaseImage(atlas, "ic_back");
        btnFindback = new BaseImage(atlas, "button_identifying_code");

        font = new NativeFont();
        font.setSize(22);
        font.setStrokeWidth(0);
        labInfo1 = new NativeLabel("", font);
        labInfo2 = new NativeLabel("", font);
        labFindback = new NativeLabel("找回密码", font);
        labIdentify = new NativeLabel("获取验证码", font, Color.WHITE);
        labIdentify.setFontScale(0.8f);

        // Cursor and selection are drawn from solid colors; their textures are disposed by this
        // group in dispose.
        cursor = (TextureRegionDrawable) BaseImage.getDrawable(Color.DARK_GRAY, 2, 20);//光标
        selection = (TextureRegionDrawable) BaseImage.getDrawable(Color.GRAY, 10, 20);//选中文字背景
        NinePatchDrawable background = new NinePatchDrawable(new NinePatch(atlas.findRegion("input_box"), 15, 15, 5, 5));
        tfTelephone = new NativeTextField("", new TextField.TextFieldStyle(font, Color.DARK_GRAY, cursor, selection, background));
        // The other three fields share the phone field's style object, so a change to that style
        // affects all four fields.
        tfIdentify = new NativeTextField("", tfTelephone.getStyle());
        tfPassword = new NativeTextField("", tfTelephone.getStyle());
        tfPwdConfirm = new NativeTextField("", tfTelephone.getStyle());
        // Digits only, together with the maximum length of 11 below, matches the exact-11 length
        // check in findback and getIdentifyCode.
        tfTelephone.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        tfPassword.setTextFieldFilter(CommonTools.emojiFilter());
        tfPwdConfirm.setTextFieldFilter(CommonTools.emojiFilter());
        tfPassword.setPasswordCharacter("*");
        tfPwdConfirm.setPasswordCharacter("*");
        tfTelephone.setWidth(getWidth() - 150);
        // The code field is half width so that the code button fits on the same row, right-aligned
        // to the phone field's right edge.
        tfIdentify.setWidth((getWidth() - 150) / 2);
        tfPassword.setWidth(getWidth() - 150);
        tfPwdConfirm.setWidth(getWidth() - 150);
        tfTelephone.setMessageText("请输入手机号");
        tfIdentify.setMessageText("请输入验证码");
        tfPassword.setMessageText("请输入新密码");
        tfPwdConfirm.setMessageText("请确认新密码");
        tfTelephone.setMaxLength(11);
        tfIdentify.setMaxLength(8);
        tfPassword.setMaxLength(16);
        tfPwdConfirm.setMaxLength(16);

        Drawable normal = new TextureRegionDrawable(atlas.findRegion("button_identifying_code"));
        Drawable disable = new TextureRegionDrawable(atlas.findRegion("button_identifying_code_dis"));
        btnIdentify = new Button(normal);
        // The button shows this drawable while it is disabled during the resend countdown.
        btnIdentify.getStyle().disabled = disable;

        btnBack.setPosition(0, getHeight() - 85, Align.left);
        // The layout works top-down: each field's top is placed 25 units below the bottom of the
        // previous one. For example, with a group height of 600, the phone field's top is at 415.
        tfTelephone.setPosition(getWidth() * 0.5f, getHeight() - 185, Align.top);
        tfIdentify.setPosition(tfTelephone.getX(), tfTelephone.getY() - 25, Align.topLeft);
        btnIdentify.setPosition(tfTelephone.getRight(), tfIdentify.getY(Align.center), Align.right);
        labIdentify.setSize(labIdentify.getPrefWidth(), labIdentify.getPrefHeight());
        // The label is centered on the button and raised by 3 units. It draws over the button,
        // which is why it gets the click listener too.
        labIdentify.setPosition(btnIdentify.getX(Align.center), btnIdentify.getY(Align.center) + 3, Align.center);
        tfPassword.setPosition(getWidth() * 0.5f, tfIdentify.getY() - 25, Align.top);
        tfPwdConfirm.setPosition(getWidth() * 0.5f, tfPassword.getY() - 25, Align.top);
        btnFindback.setPosition(getWidth() * 0.5f, 50, Align.bottom);
        labFindback.setPosition(btnFindback.getX(Align.center), btnFindback.getY(Align.center) + 3, Align.center);

        // Add order sets draw order: the background is drawn first, and each label comes after its
        // button so it is drawn on top.
        CommonTools.addActors(this, bg, btnBack, labInfo1, labInfo2, tfTelephone, tfIdentify, btnIdentify, labIdentify, tfPassword, tfPwdConfirm, btnFindback, labFindback);
        initListener();
    }

    private void initListener() {
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks are ignored while any action is still running on this group.
                if (getActions().size > 0) return;
                // This is the actor that the shared listener is attached to, not the deepest child
                // that was hit, so a tap on a label matches the label.
                Actor actor = event.getListenerActor();
                if (actor == btnBack) {
                    loginStage.changeGroup(FindbackGroup.this, loginStage.loginGroup);
                } else if (actor == btnIdentify || actor == labIdentify) {
                    getIdentifyCode();
                } else if (actor == btnFindback || actor == labFindback) {
                    findback();
                }
            }
        };
        btnBack.addListener(clickListener);
        btnIdentify.addListener(clickListener);
        labIdentify.addListener(clickListener);
        labFindback.addListener(clickListener);
        btnFindback.addListener(clickListener);
    }

    private void findback() {
        final String tel = tfTelephone.getText(), code = tfIdentify.getText(), pwd = tfPassword.getText(), pwdc = tfPwdConfirm.getText();
        // The checks run in order and only the first failure is shown. For example, a 10-digit
        // phone with mismatched passwords reports only the phone error.
        if (tel.length() != 11) {
            showInfo("", "请输入正确的手机号码", true);
        } else if (code.length() < 4) {
            showInfo("", "验证码错误", true);
        } else if (pwd.length() < 6) {
            showInfo("", "密码长度太短", true);
        } else if (!pwd.equals(pwdc)) {
            showInfo("", "两次密码输入不一致", true);
        } else {
            // The arguments go in the order phone, password, code.
            UserAction.findback(tel, pwd, code, new NetAction.Callback<NetResult>(CommonTools.defaultWait(btnFindback)) {
                @Override
                public void success(NetResult result) {
                    // reset clears the info labels, so it must run before showInfo sets the
                    // success message or that message would be wiped.
                    reset();
                    showInfo("修改成功", "请重新登录", false);
                    // saveLogin stores the phone in preferences and keeps the password in the
                    // login group's memory. setLoginFromPref then fills both login fields from
                    // those values.
                    loginStage.loginGroup.saveLogin(tel, pwd);
                    loginStage.loginGroup.setLoginFromPref();
                    loginStage.changeGroup(FindbackGroup.this, loginStage.loginGroup);
                }

                @Override
                public void fail(NetResult result) {
                    showInfo("修改失败", result.getDescription(), true);
                }
            });
        }
    }

    private void getIdentifyCode() {
        final String tel = tfTelephone.getText();
        if (tel.length() != 11) {
            showInfo("", "请输入正确的手机号码", true);
        } else {
            UserAction.identify(tel, new NetAction.Callback<NetResult>(CommonTools.defaultWait(btnIdentify)) {
                @Override
                public void success(NetResult result) {
                    showInfo("我们已经给你的手机", tel + "发送了一条验证短信", false);
                    // The code was sent, so both the button and its label are locked for 60
                    // seconds.
                    resend = 60;
                    btnIdentify.setDisabled(true);
                    btnIdentify.setTouchable(Touchable.disabled);
                    labIdentify.setTouchable(Touchable.disabled);
                    // counts down once per second until the code can be requested again
                    Timer.Task task = new Timer.Task() {
                        @Override
                        public void run() {
                            // Once dispose has nulled font, a tick that is still scheduled returns
                            // without touching any widget.
                            if (labIdentify == null || btnIdentify == null || font == null) return;
                            // Trace: the immediate first run turns 60 into 59 and shows 59
                            // seconds. Each run one second later drops it by one, and at 0 the
                            // original text and touchability come back and nothing more is
                            // scheduled.
                            resend--;
                            if (resend <= 0) {
                                labIdentify.setText("获取验证码");
                                labIdentify.setTouchable(Touchable.enabled);
                                btnIdentify.setTouchable(Touchable.enabled);
                                btnIdentify.setDisabled(false);
                            } else {
                                labIdentify.setText("重新获取(" + resend + "秒)");
                                // This reschedules this same task for one second later, so the
                                // chain ends only when resend reaches 0.
                                Timer.schedule(this, 1);
                            }
                            // The text length changes on each tick, so the label is re-measured
                            // and re-centered on the button every time.
                            labIdentify.setSize(labIdentify.getPrefWidth(), labIdentify.getPrefHeight());
                            labIdentify.setPosition(btnIdentify.getX(Align.center), btnIdentify.getY(Align.center) + 3, Align.center);
                        }
                    };
                    // The first tick runs at once on the current thread, so the countdown text
                    // appears right away rather than after one second.
                    task.run();
                }

                @Override
                public void fail(NetResult result) {
                    showInfo("获取验证码失败", result.getDescription(), true);
                }
            });
        }
    }

    /**
     * Both lines are re-measured and re-centered under the top edge on every call, because text
     * widths vary. When warn is true both lines are red; otherwise both are white.
     */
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
     * Empties all four fields and both info lines. It is called after a successful change.
     */
    public void reset() {
        tfTelephone.setText("");
        tfIdentify.setText("");
        tfPassword.setText("");
        tfPwdConfirm.setText("");
        showInfo("", "", false);
    }

    @Override
    public void dispose() {
        font.dispose();
        font = null;
        selection.getRegion().getTexture().dispose();
        cursor.getRegion().getTexture().dispose();
    }
}
