/*
 * Builds the registration panel of the login stage: a background, four input fields for phone,
 * verification code, password and password confirmation, a code-request button with a countdown, a
 * user-agreement toggle and a register button. One shared click listener sends each tap to a
 * verification-code request, agreement toggle, registration, or a switch back to the login group.
 * A successful registration saves the credentials through the login group, logs in with them, and
 * switches to the user-data group. Messages appear in two labels near the top, which later results
 * overwrite.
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
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

/**
 * 注册界面
 */
public class RegisterGroup extends Group implements Disposable {
    /**
     * Owning stage; used to switch between this group and its loginGroup and userdataGroup
     * siblings.
     */
    private LoginStage loginStage;
    private TextureAtlas atlas;
    private BaseImage bg;
    private BaseImage btnBack, btnRegister;
    private NativeFont font;
    private NativeLabel labInfo1, labInfo2, labIdentify, labAgreement;
    private TextureRegionDrawable cursor, selection;
    private NativeTextField tfTelephone, tfIdentify, tfPassword, tfPwdConfirm;
    private Button btnIdentify, btnAgreement;
    /**
     * Seconds left before another verification code may be requested; set by getIdentifyCode and
     * counted down by its timer task.
     */
    private int resend;

    public RegisterGroup(LoginStage stage) {
        loginStage = stage;
        atlas = Assets.get().get("login/img/ui/login.atlas");

        bg = new BaseImage("login/img/ui/bg_register.png");
        // The group takes the background image's size, so every position below is measured from
        // that size.
        this.setSize(bg.getWidth(), bg.getHeight());
        btnBack = new BaseImage(atlas, "ic_back");
        btnRegister = new BaseImage(atlas, "button_immediately_login");

        font = new NativeFont();
        font.setSize(22);
        font.setStrokeWidth(0);
        labInfo1 = new NativeLabel("", font);
        labInfo2 = new NativeLabel("", font);
        labIdentify = new NativeLabel("获取验证码", font, Color.WHITE);
        labAgreement = new NativeLabel("用户协议", font, Color.DARK_GRAY);
        labIdentify.setFontScale(0.8f);

        // Cast to TextureRegionDrawable so dispose can reach and free the textures behind the
        // cursor and selection.
        cursor = (TextureRegionDrawable) BaseImage.getDrawable(Color.DARK_GRAY, 2, 20);
        selection = (TextureRegionDrawable) BaseImage.getDrawable(Color.GRAY, 10, 20);
        // The nine-patch keeps 15 px at the left and right edges and 5 px at the top and bottom
        // unscaled, so the input box stretches to any field width.
        NinePatchDrawable background = new NinePatchDrawable(new NinePatch(atlas.findRegion("input_box"), 15, 15, 5, 5));
        tfTelephone = new NativeTextField("", new TextField.TextFieldStyle(font, Color.DARK_GRAY, cursor, selection, background));
        // All four fields share one TextFieldStyle object, so a change to it affects every field.
        tfIdentify = new NativeTextField("", tfTelephone.getStyle());
        tfPassword = new NativeTextField("", tfTelephone.getStyle());
        tfPwdConfirm = new NativeTextField("", tfTelephone.getStyle());
        // Only digits may be typed, and with a maximum length of 11 the field can hold at most the
        // 11 characters that register and getIdentifyCode require.
        tfTelephone.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        tfIdentify.setTextFieldFilter(CommonTools.emojiFilter());
        tfPassword.setTextFieldFilter(CommonTools.emojiFilter());
        tfPwdConfirm.setTextFieldFilter(CommonTools.emojiFilter());
        tfPassword.setPasswordCharacter("*");
        tfPwdConfirm.setPasswordCharacter("*");
        // Full-width fields leave 75 px on each side; with a 600 px background they are 450 px
        // wide and the code field is 225 px.
        tfTelephone.setWidth(getWidth() - 150);
        tfIdentify.setWidth((getWidth() - 150) / 2);
        tfPassword.setWidth(getWidth() - 150);
        tfPwdConfirm.setWidth(getWidth() - 150);
        tfTelephone.setMessageText("请输入手机号");
        tfIdentify.setMessageText("请输入验证码");
        tfPassword.setMessageText("请输入密码");
        tfPwdConfirm.setMessageText("请确认密码");
        tfTelephone.setMaxLength(11);
        tfIdentify.setMaxLength(8);
        tfPassword.setMaxLength(16);
        tfPwdConfirm.setMaxLength(16);

        Drawable normal = new TextureRegionDrawable(atlas.findRegion("button_identifying_code"));
        Drawable disable = new TextureRegionDrawable(atlas.findRegion("button_identifying_code_dis"));
        btnIdentify = new Button(normal);
        // Changes the style the button was built with, so the grey image shows while the countdown
        // keeps the button disabled.
        btnIdentify.getStyle().disabled = disable;

        Drawable unckecked = new TextureRegionDrawable(atlas.findRegion("user_agreement_unselect"));
        Drawable checked = new TextureRegionDrawable(atlas.findRegion("user_agreement_select"));
        // The unselected image serves for both up and down; the selected image shows while the
        // button is checked.
        Button.ButtonStyle style = new Button.ButtonStyle(unckecked, unckecked, checked);
        btnAgreement = new Button(style);

        btnBack.setPosition(0, getHeight() - 85, Align.left);
        tfTelephone.setPosition(getWidth() * 0.5f, getHeight() - 185, Align.top);
        // The code field is left-aligned with the phone field and its top sits 25 px below it;
        // each later row uses the same 25 px gap.
        tfIdentify.setPosition(tfTelephone.getX(), tfTelephone.getY() - 25, Align.topLeft);
        // The code button's right edge lines up with the phone field's right edge, centred
        // vertically on the code field.
        btnIdentify.setPosition(tfTelephone.getRight(), tfIdentify.getY(Align.center), Align.right);
        // The label is sized to its text first so that centring it on the button uses its real
        // width.
        labIdentify.setSize(labIdentify.getPrefWidth(), labIdentify.getPrefHeight());
        labIdentify.setPosition(btnIdentify.getX(Align.center), btnIdentify.getY(Align.center) + 3, Align.center);
        tfPassword.setPosition(getWidth() * 0.5f, tfIdentify.getY() - 25, Align.top);
        tfPwdConfirm.setPosition(getWidth() * 0.5f, tfPassword.getY() - 25, Align.top);
        labAgreement.setPosition(getWidth() * 0.5f + 10, tfPwdConfirm.getY() - 30, Align.top);
        // The checkbox's right edge sits 10 px left of the agreement label, centred on the label's
        // height.
        btnAgreement.setPosition(labAgreement.getX() - 10, labAgreement.getY(Align.center) - 3, Align.right);
        btnRegister.setPosition(getWidth() * 0.5f, 50, Align.bottom);
        // Actors are drawn in the order added, so bg stays behind everything and labIdentify is
        // drawn over btnIdentify.
        CommonTools.addActors(this, bg, btnBack, labInfo1, labInfo2,
                tfTelephone, tfIdentify, btnIdentify, labIdentify, tfPassword, tfPwdConfirm, btnAgreement, labAgreement, btnRegister);
        initListener();
    }

    private void initListener() {
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Ignores taps while this group still has actions running on it.
                if (getActions().size > 0) return;
                Actor actor = event.getListenerActor();
                if (actor == btnBack) {
                    loginStage.changeGroup(RegisterGroup.this, loginStage.loginGroup);
                } else if (actor == btnIdentify || actor == labIdentify) {
                    getIdentifyCode();
                } else if (actor == labAgreement) {
                    // Tapping the label toggles the checkbox as if the checkbox itself had been
                    // tapped.
                    btnAgreement.setChecked(!btnAgreement.isChecked());
                } else if (actor == btnRegister) {
                    register();
                }
            }
        };
        btnBack.addListener(clickListener);
        btnIdentify.addListener(clickListener);
        labIdentify.addListener(clickListener);
        labAgreement.addListener(clickListener);
        btnRegister.addListener(clickListener);
    }

    private void register() {
        final String tel = tfTelephone.getText();
        final String code = tfIdentify.getText();
        final String pwd = tfPassword.getText();
        String pwdc = tfPwdConfirm.getText();
        // Checks run in order, and only the first failing one shows its red message; the request
        // is sent only when all pass.
        if (tel.length() != 11) {
            showInfo("", "请输入正确的手机号码", true);
        } else if (code.length() < 4) {
            showInfo("", "验证码错误", true);
        } else if (pwd.length() < 6) {
            showInfo("", "密码长度太短", true);
        } else if (!pwd.equals(pwdc)) {
            showInfo("", "两次密码输入不一致", true);
        } else if (!btnAgreement.isChecked()) {
            showInfo("", "请仔细阅读用户协议，并同意", true);
        } else {
            // The phone, password and code are sent to the server; the confirmation only has to
            // match the password locally.
            UserAction.register(tel, pwd, code, new NetAction.Callback<UserResult.RegisterResult>(CommonTools.defaultWait(btnRegister)) {
                @Override
                public void success(UserResult.RegisterResult result) {
                    // The callback keeps tel and pwd from before reset() clears the fields, so
                    // saving and logging in still get the entered values; the message follows the reset.
                    reset();
                    showInfo("注册成功", "请继续完善宝宝资料", false);
                    loginStage.loginGroup.saveLogin(tel, pwd);
                    login(tel, pwd);
                }

                @Override
                public void fail(NetResult result) {
                    showInfo("注册失败", result.getDescription(), true);
                }
            });
        }
    }

    /**
     * Only success is handled here: it fills UserInfo from the result, loads the user-data group
     * from it, then switches to that group.
     */
    private void login(final String tel, final String pwd) {
        UserAction.login(tel, pwd, new NetAction.Callback<UserResult.LoginResult>(CommonTools.defaultWait(btnRegister)) {
            @Override
            public void success(UserResult.LoginResult result) {
                UserInfo.init(result.getInfo());
                loginStage.userdataGroup.setInfo();
                loginStage.changeGroup(RegisterGroup.this, loginStage.userdataGroup);
            }
        });
    }

    private void getIdentifyCode() {
        final String tel = tfTelephone.getText();
        // The same 11-digit check as register, so no code is requested for a number that is too
        // short.
        if (tel.length() != 11) {
            showInfo("", "请输入正确的手机号码", true);
        } else {
            UserAction.identify(tel, new NetAction.Callback<NetResult>(CommonTools.defaultWait(btnIdentify)) {
                @Override
                public void success(NetResult result) {
                    showInfo("我们已经给你的手机", tel + "发送了一条验证短信", false);
                    // The request succeeded, so the code button and its label stop taking taps
                    // until the countdown ends.
                    resend = 60;
                    btnIdentify.setDisabled(true);
                    btnIdentify.setTouchable(Touchable.disabled);
                    labIdentify.setTouchable(Touchable.disabled);
                    // Counts down once per second until the code may be requested again
                    Timer.Task task = new Timer.Task() {
                        @Override
                        public void run() {
                            // After dispose sets font to null, the task returns without
                            // rescheduling, which ends the countdown.
                            if (labIdentify == null || btnIdentify == null || font == null) return;
                            resend--;
                            // With resend set to 60, the first run decrements it to 59 and shows
                            // 59 seconds; after 59 further runs, one per second, it reaches 0 and
                            // the button is re-enabled, about 59 seconds after the code was sent.
                            if (resend <= 0) {
                                labIdentify.setText("获取验证码");
                                labIdentify.setTouchable(Touchable.enabled);
                                btnIdentify.setTouchable(Touchable.enabled);
                                btnIdentify.setDisabled(false);
                            } else {
                                labIdentify.setText("重新获取(" + resend + "秒)");
                                Timer.schedule(this, 1);
                            }
                            // The label text changes length each second, so it is resized and
                            // re-centred on the button every time.
                            labIdentify.setSize(labIdentify.getPrefWidth(), labIdentify.getPrefHeight());
                            labIdentify.setPosition(btnIdentify.getX(Align.center), btnIdentify.getY(Align.center) + 3, Align.center);
                        }
                    };
                    // Runs the first tick at once so the countdown text appears without waiting a
                    // second; each later tick is scheduled by the task itself.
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
     * Each call replaces both lines; red marks a warning and white a normal message.
     */
    private void showInfo(String info1, String info2, boolean warn) {
        labInfo1.setText(info1);
        labInfo2.setText(info2);
        labInfo1.setSize(labInfo1.getPrefWidth(), labInfo1.getPrefHeight());
        labInfo2.setSize(labInfo2.getPrefWidth(), labInfo2.getPrefHeight());
        labInfo1.setPosition(getWidth() * 0.5f, getHeight() - 75, Align.top);
        // The second line's top sits 3 px below the bottom of the first, so it moves down when the
        // first line is taller.
        labInfo2.setPosition(getWidth() * 0.5f, labInfo1.getY() - 3, Align.top);
        labInfo1.setColor(warn ? Color.RED : Color.WHITE);
        labInfo2.setColor(warn ? Color.RED : Color.WHITE);
    }

    /**
     * Clears the four fields and the messages but leaves the agreement checkbox and any running
     * countdown unchanged.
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
        if (font != null) font.dispose();
        // Setting font to null also lets the countdown task see that the group has been disposed.
        font = null;
        // Frees the textures behind the selection and cursor drawables.
        selection.getRegion().getTexture().dispose();
        cursor.getRegion().getTexture().dispose();
    }
}
