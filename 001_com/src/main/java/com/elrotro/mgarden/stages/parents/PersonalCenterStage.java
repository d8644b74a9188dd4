/*
 * Builds the personal centre screen: a title bar with a back button, a two-tab menu on the left,
 * and a content panel that switches between a baby-information page and an account-management
 * page. onLoadFinish builds the layout once and hands off to addLeftMenu, which wires the tabs to
 * babyInfo and accountManager; those two build their page group on the first call and keep it in a
 * field, so switching tabs reuses the same actors. Nickname, gender and birthday edits go through
 * UserAction.updateSingleInfo, and only on success update UserInfo and pass it back to
 * UserInfo.init. The inner UpdatePwdDialog resets the password with a verification code; after a
 * successful reset, as with logout, it clears stored user preferences, fades to a LoginStage on
 * the loading stage and disposes this stage. NikeDialog is a hand-built popup that returns the
 * edited nickname through its userObject and a Runnable.
 */
package com.elrotro.mgarden.stages.parents;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.stages.login.LoginStage;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.CommonTools;
import com.elrotro.mgarden.utils.libgdxutil.ImageButton;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

/**
 * 个人中心
 */
public class PersonalCenterStage extends BaseStage {
    /**
     * Guards onLoadFinish so the screen is built only on the first call; later calls return
     * without adding any actors.
     */
    private boolean onLoadFinished;

    /**
     * Shared by every label, checkbox and text field on this screen and by both dialogs. Created
     * in onLoadFinish and disposed and nulled in dispose, so nothing that uses it may be built
     * before the first onLoadFinish.
     */
    NativeFont font;

    /**
     * Page caches that stay null until babyInfo or accountManager first runs. After that, each tab
     * switch re-adds the same group instead of building a new one.
     */
    Group babyInfoGroup;
    Group accountManagerGroup;

    /**
     * Width of the content background, set in addLeftMenu. babyInfo and accountManager size their
     * rows from it, so they must run after it is assigned; addLeftMenu assigns it before it first
     * calls babyInfo.
     */
    private float contentWidth;

    /**
     * Runs the full build once: a nine-patch title bar across the top, a content background below
     * it, a back button, a centred title image, and then the tab menu and pages through
     * addLeftMenu.
     */
    @Override
    public void onLoadFinish() {
        if (!onLoadFinished) {
            onLoadFinished = true;
            font = new NativeFont();
            font.setSize(22);
            font.appendText("1234567890.王小帅小王子公主");

            TextureAtlas atlas = Assets.get().get("parents/parent.atlas", TextureAtlas.class);

            BaseImage bgTitle = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_title"), 20, 20, 1, 20)));
            // The bar spans the stage width minus the getLeft() margin on both sides. It is 111
            // units tall with its top edge on the stage's top edge.
            bgTitle.setSize(this.getWidth() - this.getLeft() * 2, 111);
            bgTitle.setPosition(this.getLeft(), this.getHeight() - bgTitle.getHeight());
            this.addActor(bgTitle);

            BaseImage bgContent = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_content"), 30, 30, 30, 30)));
            // The content background runs from y = 0 up to 5 units below the title bar: stage
            // height minus the bar's 111 minus a 5 gap.
            bgContent.setSize(this.getWidth() - this.getLeft() * 2, this.getHeight() - 111 - 5);
            bgContent.setPosition(this.getLeft(), 0);
            this.addActor(bgContent);

            final BaseImage back = new BaseImage(atlas.findRegion("ic_back"));
            back.setPosition(this.getLeft() + 30, this.getHeight() - 92.0f);
            this.addActor(back);

            // touchDown tints the red channel to 0.8 and returns true so this listener receives
            // the matching touchUp; touchUp restores the colour and goes back. Because touchUp is
            // overridden instead of clicked, onBack runs on release wherever the pointer has
            // moved.
            back.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    back.getColor().r = 0.8f;
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    back.getColor().r = 1.0f;
                    onBack();
                }
            });

            BaseImage personalTitle = new BaseImage(atlas.findRegion("ic_personal_title"));
            // Centres the title image on the title bar, both horizontally and vertically.
            personalTitle.setPosition(bgTitle.getX() + (bgTitle.getWidth() - personalTitle.getWidth()) / 2, bgTitle.getY() + (bgTitle.getHeight() - personalTitle.getHeight()) / 2);
            this.addActor(personalTitle);

            addLeftMenu(atlas);
        }
    }

    /**
     * Builds the two stacked tabs, the content panel beside them, three connector lines, and the
     * contentGroup that holds the current page. It then wires both tabs and opens on the
     * baby-information tab.
     */
    public void addLeftMenu(final TextureAtlas atlas) {
        final Group group = new Group();

        final TextureAtlas.AtlasRegion region = atlas.findRegion("tab_aby_information_selected");
        TextureAtlas.AtlasRegion regionUn = atlas.findRegion("tab_aby_information_unselected");
        // The tab column is as wide as the wider of the two baby-information tab images, and both
        // tabs are right-aligned inside it.
        group.setWidth(Math.max(region.getRegionWidth(), regionUn.getRegionWidth()));

        // userObject 保存未选中状态的图片名
        final Image tabAccountManager = new Image(atlas.findRegion("tab_account_management_unselected"));
        // The account tab sits at the bottom of the tab group, right-aligned. Its userObject holds
        // the atlas name of its unselected image, which the tab listeners use to restore it.
        tabAccountManager.setPosition(group.getWidth() - tabAccountManager.getWidth(), 0);
        tabAccountManager.setUserObject("tab_account_management_unselected");

        final Image tabBabyInfo = new Image(regionUn);
        tabBabyInfo.setUserObject("tab_aby_information_unselected");
        // The baby tab sits 0.9 of its own height above the account tab, so the two overlap by a
        // tenth of that height. For a tab 100 tall, it starts at y = 90. toFront later decides
        // which tab draws over the overlap.
        tabBabyInfo.setPosition(group.getWidth() - tabBabyInfo.getWidth(), tabAccountManager.getY() + tabBabyInfo.getHeight() * 0.9f);

        group.addActor(tabAccountManager);
        group.addActor(tabBabyInfo);
        // The group height is fixed at 297 and does not depend on the tab images. The top of the
        // group sits 145 units below the top of the stage.
        group.setHeight(297);
        group.setPosition(this.getLeft(), this.getHeight() - 145 - group.getHeight());
        this.addActor(group);

        Image contentBg = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_content_upper"), 30, 30, 30, 30)));
        // Content width is the stage width minus both margins, minus the tab column, minus 30.
        // With stage width 1280, left 40 and tabs 200, the width is 970. At x = 250 (10 right of
        // the tabs) its right edge is 1220, 20 short of the right margin. Its top sits 142 units
        // below the stage top, because 745 - 603 = 142.
        contentBg.setSize(this.getWidth() - 2 * this.getLeft() - group.getWidth() - 30, 603);
        contentWidth = contentBg.getWidth();
        contentBg.setPosition(group.getX() + group.getWidth() + 10, this.getHeight() - 745);
        this.addActor(contentBg);


        //组合线
        Image lineContent1 = new Image(new TextureRegionDrawable(atlas.findRegion("line_connect")));
        // The first connector is centred on the tab column's right edge plus 10, 225 units below
        // the top of the stage. The next two sit 85 and 170 units lower, at the same x.
        lineContent1.setPosition(group.getX() + group.getWidth() - lineContent1.getWidth() / 2+ 10, this.getHeight() - 225);

        this.addActor(lineContent1);

        Image lineContent2 = new Image(new TextureRegionDrawable(atlas.findRegion("line_connect")));
        lineContent2.setPosition(lineContent1.getX(), lineContent1.getY() - 85);
        this.addActor(lineContent2);

        Image lineContent3 = new Image(new TextureRegionDrawable(atlas.findRegion("line_connect")));
        lineContent3.setPosition(lineContent1.getX(), lineContent2.getY() - 85);
        this.addActor(lineContent3);


        final Group contentGroup = new Group();

        // contentGroup is inset 20 units on every side of the content background, and the current
        // page is the only child it keeps.
        contentGroup.setSize(contentBg.getWidth() - 40, contentBg.getHeight() - 40);
        contentGroup.setPosition(contentBg.getX() + 20, contentBg.getY() + 20);
        this.addActor(contentGroup);


        // On release the tab comes to the front and shows its selected image, and every other tab
        // goes back to its unselected image. The account page then replaces whatever page
        // contentGroup was showing.
        tabAccountManager.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tabAccountManager.getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                tabAccountManager.getColor().r = 1.0f;
                tabAccountManager.toFront();
                tabAccountManager.setDrawable(new TextureRegionDrawable(atlas.findRegion("tab_account_management_selected")));
                // The loop casts each child of the tab group to Image and uses its userObject as
                // an atlas region name. Every actor added to that group therefore has to be an
                // Image carrying that name, or the cast throws.
                for (Actor actor : group.getChildren()) {
                    if (actor != tabAccountManager) {
                        ((Image) actor).setDrawable(new TextureRegionDrawable(atlas.findRegion(actor.getUserObject() + "")));
                    }
                }


                // Detaches the current page from contentGroup. The page is still held in its
                // field, so it comes back later with its actors and listeners unchanged.
                contentGroup.clear();
                contentGroup.addActor(accountManager(atlas));
            }
        });
        // Same steps as the account tab, with the baby-information page as the target.
        tabBabyInfo.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tabBabyInfo.getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                tabBabyInfo.getColor().r = 1.0f;
                tabBabyInfo.toFront();
                tabBabyInfo.setDrawable(new TextureRegionDrawable(atlas.findRegion("tab_aby_information_selected")));
                for (Actor actor : group.getChildren()) {
                    if (actor != tabBabyInfo) {
                        ((Image) actor).setDrawable(new TextureRegionDrawable(atlas.findRegion(actor.getUserObject() + "")));
                    }
                }


                contentGroup.clear();
                contentGroup.addActor(babyInfo(atlas));
            }
        });
        // Repeats the baby tab's touchUp steps without a touch, so the screen opens with that tab
        // selected and its page shown.
        tabBabyInfo.toFront();
        tabBabyInfo.setDrawable(new TextureRegionDrawable(atlas.findRegion("tab_aby_information_selected")));
        for (Actor actor : group.getChildren()) {
            if (actor != tabBabyInfo) {
                ((Image) actor).setDrawable(new TextureRegionDrawable(atlas.findRegion(actor.getUserObject() + "")));
            }
        }


        contentGroup.clear();
        contentGroup.addActor(babyInfo(atlas));
    }

    /**
     * Cursor for the password dialog's text fields. The first UpdatePwdDialog creates it and later
     * dialogs reuse it, and dispose releases its texture. NikeDialog gets the current value; when
     * that value is still null, the dialog builds its own cursor and does not fill this field.
     */
    TextureRegionDrawable cursorTextureRegionDrawable;

    /**
     * Builds the page once as four rows, each 120 tall with a 15 gap between them: account phone,
     * nickname, gender and birthday. In a 563-tall page the rows start at y = 428, 293, 158 and
     * 23.
     */
    Group babyInfo(final TextureAtlas atlas) {
        if (babyInfoGroup == null) {
            babyInfoGroup = new Group();
            babyInfoGroup.setSize(contentWidth, 563);

            Group groupAccount = new Group();
            // Each row is contentWidth - 100 wide and placed at x = 50, which leaves 50 units on
            // both sides of the page.
            groupAccount.setSize(contentWidth - 100, 120);
            Image bgAccount = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"), 10, 10, 10, 10)));

            bgAccount.setSize(contentWidth - 100, 120);


            groupAccount.addActor(bgAccount);
            groupAccount.setPosition(50, babyInfoGroup.getHeight() - 15 - groupAccount.getHeight());

            Image textUser = new Image(atlas.findRegion("txt_user"));
            textUser.setPosition(50, (groupAccount.getHeight() - textUser.getHeight()) / 2);
            groupAccount.addActor(textUser);

            final NativeLabel labelAccount = new NativeLabel(UserInfo.get().getPhone(), font, Color.BLACK);
            // Values start three quarters of the way across the row. (height - 22) / 2 centres one
            // line of the size-22 font vertically.
            labelAccount.setPosition(groupAccount.getWidth() * 3.0f / 4, (groupAccount.getHeight() - 22) / 2);
            groupAccount.addActor(labelAccount);

            babyInfoGroup.addActor(groupAccount);


            final Group groupNikeName = new Group();
            groupNikeName.setSize(contentWidth - 100, 120);
            Image bgNikeName = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"), 10, 10, 10, 10)));

            bgNikeName.setSize(contentWidth - 100, 120);


            groupNikeName.addActor(bgNikeName);
            groupNikeName.setPosition(50, groupAccount.getY() - 15 - groupNikeName.getHeight());

            Image textNickname = new Image(atlas.findRegion("txt_nickname"));
            textNickname.setPosition(50, (groupNikeName.getHeight() - textNickname.getHeight()) / 2);
            groupNikeName.addActor(textNickname);


            final NativeLabel labelNickname = new NativeLabel(UserInfo.get().getAlias(), font, Color.BLACK);
            // Uses the account row's size to position the label, which gives the same result
            // because every row is the same size.
            labelNickname.setPosition(groupAccount.getWidth() * 3.0f / 4, (groupAccount.getHeight() - 22) / 2);
            groupNikeName.addActor(labelNickname);


            // Pressing tints the row. Releasing opens a NikeDialog pre-filled with the shown
            // nickname. The dialog runs the Runnable only if the text changed; the Runnable sends
            // the new alias, which the dialog supplies as its userObject.
            groupNikeName.addListener(new ClickListener() {

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    groupNikeName.getColor().r = 1.0f;

                    // The NikeDialog constructor adds the dialog and its backdrop to this stage,
                    // so nothing else is needed to show it.
                    final NikeDialog dialog = new NikeDialog(PersonalCenterStage.this, labelNickname.getText().toString(), cursorTextureRegionDrawable, font);
                    dialog.setRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // 修改昵称

                            UserAction.updateSingleInfo(UserInfo.get().getUid(), UserInfo.get().getToken(), "user.alias", dialog.getUserObject() + "", new NetAction.Callback<UserResult.UpdateInfoResult>(CommonTools.defaultWait(groupNikeName)) {
                                @Override
                                public void success(UserResult.UpdateInfoResult result) {
                                    // The label and the cached alias change only after the server
                                    // accepts the update. On failure the old nickname stays on
                                    // screen.
                                    labelNickname.setText(dialog.getUserObject() + "");
                                    UserInfo.get().setAlias(dialog.getUserObject() + "");
                                    // Passes the changed UserInfo instance back to UserInfo.init.
                                    // Every successful edit on this page ends with this same step.
                                    UserInfo.init(UserInfo.get());
                                }
                            });


                        }
                    });
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    groupNikeName.getColor().r = 0.8f;
                    return true;
                }
            });

            babyInfoGroup.addActor(groupNikeName);


            final Group groupSex = new Group();
            groupSex.setSize(contentWidth - 100, 120);
            Image bgSex = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"), 10, 10, 10, 10)));

            bgSex.setSize(contentWidth - 100, 120);

            groupSex.addActor(bgSex);
            groupSex.setPosition(50, groupNikeName.getY() - 15 - groupSex.getHeight());

            Image textSex = new Image(atlas.findRegion("txt_gender"));
            textSex.setPosition(50, (groupSex.getHeight() - textSex.getHeight()) / 2);


            // One style shared by both gender boxes, using the selected and unselected icons and
            // the screen's black 22-size font.
            CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle();
            style.checkboxOff = new TextureRegionDrawable(atlas.findRegion("ic_unselected"));
            style.checkboxOn = new TextureRegionDrawable(atlas.findRegion("ic_selected"));
            style.font = font;
            style.fontColor = Color.BLACK;

            final CheckBox checkBoxBoy = new CheckBox("小王子", style);
            checkBoxBoy.setOrigin(Align.center);
            // The boy box lines up with the value labels at three quarters of the row. The girl
            // box sits 57 units to its right, and both are centred vertically.
            checkBoxBoy.setPosition(labelNickname.getX(), (groupSex.getHeight() - checkBoxBoy.getHeight()) / 2);
            groupSex.addActor(checkBoxBoy);

            final CheckBox checkBoxGirl = new CheckBox("小公主", style);
            checkBoxGirl.setOrigin(Align.center);
            checkBoxGirl.setPosition(checkBoxBoy.getX() + checkBoxBoy.getWidth() + 57, (groupSex.getHeight() - checkBoxBoy.getHeight()) / 2);
            groupSex.addActor(checkBoxGirl);

            // Sex 1 checks the boy box; any other stored value, including 0, checks the girl box.
            // The listeners below send "1" or "0" to match.
            boolean isBoy = UserInfo.get().getSex() == 1;
            checkBoxBoy.setChecked(isBoy);
            checkBoxGirl.setChecked(!isBoy);

            // CheckBox toggles itself in its own listener, which was added in its constructor and
            // runs before this one, so isChecked already holds the new state here. If the box just
            // turned on, this clears the other box and sends the update. If the user tapped the
            // box that was already on, it is turned back on, so exactly one box stays checked.
            checkBoxBoy.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (checkBoxBoy.isChecked()) {
                        checkBoxGirl.setChecked(false);

                        UserAction.updateSingleInfo(UserInfo.get().getUid(), UserInfo.get().getToken(), "user.sex", "1", new NetAction.Callback<UserResult.UpdateInfoResult>(CommonTools.defaultWait(groupSex)) {
                            @Override
                            public void success(UserResult.UpdateInfoResult result) {

                                // Local state changes only on success. On failure the boxes go
                                // back to the state they had before, which must have been girl
                                // because this branch runs only when boy was just turned on.
                                UserInfo.get().setSex(1);
                                UserInfo.init(UserInfo.get());
                            }

                            @Override
                            public void fail(NetResult result) {
                                checkBoxBoy.setChecked(false);
                                checkBoxGirl.setChecked(true);
                            }
                        });
                    } else {
                        checkBoxBoy.setChecked(true);
                    }
                }
            });
            // Mirror of the boy listener: turning girl on sends "0", and on failure the boy box is
            // checked again.
            checkBoxGirl.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (checkBoxGirl.isChecked()) {
                        checkBoxBoy.setChecked(false);

                        UserAction.updateSingleInfo(UserInfo.get().getUid(), UserInfo.get().getToken(), "user.sex", "0", new NetAction.Callback<UserResult.UpdateInfoResult>(CommonTools.defaultWait(groupSex)) {
                            @Override
                            public void success(UserResult.UpdateInfoResult result) {
                                UserInfo.get().setSex(0);
                                UserInfo.init(UserInfo.get());
                            }

                            @Override
                            public void fail(NetResult result) {
                                checkBoxBoy.setChecked(true);
                                checkBoxGirl.setChecked(false);
                            }
                        });
                    } else {
                        checkBoxGirl.setChecked(true);
                    }
                }
            });
            // Added after the checkboxes, so the gender caption draws on top of them.
            groupSex.addActor(textSex);

            babyInfoGroup.addActor(groupSex);


            final Group groupBirthday = new Group();
            groupBirthday.setSize(contentWidth - 100, 120);
            Image bgBirthday = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"), 10, 10, 10, 10)));

            bgBirthday.setSize(contentWidth - 100, 120);

            groupBirthday.addActor(bgBirthday);
            groupBirthday.setPosition(50, groupSex.getY() - 15 - groupBirthday.getHeight());


            Image textBirthday = new Image(atlas.findRegion("txt_birthday"));
            textBirthday.setPosition(50, (groupBirthday.getHeight() - textBirthday.getHeight()) / 2);
            groupBirthday.addActor(textBirthday);

            // Shown when the stored birthday is 0 or negative.
            String birthday = "2016年1月1日";
            long time = UserInfo.get().getBirthday();
            if (time>0){
                Calendar calendar = Calendar.getInstance();
                // The millisecond value is wrapped in java.sql.Time, a java.util.Date subclass,
                // and read in the default time zone. Calendar.MONTH counts from 0, which is why 1
                // is added: March gives 2 and is shown as "3月". Day and month are not zero-padded.
                calendar.setTime(new Time(time));
                birthday = calendar.get(Calendar.YEAR)+"年" + (calendar.get(Calendar.MONTH)+1)+ "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
            }
            final NativeLabel labelBirthday = new NativeLabel(birthday, font, Color.BLACK);
            // Value label positioned like the others, from the row width and the shared row height
            // of 120.
            labelBirthday.setPosition(groupBirthday.getWidth() * 3.0f / 4, (groupAccount.getHeight() - 22) / 2);
            groupBirthday.addActor(labelBirthday);

            babyInfoGroup.addActor(groupBirthday);


            // touchUp and touchDown call super so ClickListener still detects a click and calls
            // clicked. The overrides only add the press tint.
            groupBirthday.addListener(new ClickListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    groupBirthday.getColor().r = 1.0f;
                    super.touchUp(event, x, y, pointer, button);
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    groupBirthday.getColor().r = 0.8f;
                    return super.touchDown(event, x, y, pointer, button);
                }

                // Opens the platform date picker, seeded with the shown text. The picker's text is
                // parsed with the pattern yyyy年MM月dd日. SimpleDateFormat reads numeric fields
                // followed by a literal with any digit count, so both "2016年1月1日" and
                // "2016年01月01日" parse. The date is sent as epoch milliseconds in decimal, and on
                // success the label shows the picker's text unchanged.
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // 修改生日
                    Platform.get().getAppManager().showDateSelector("选择宝宝生日", labelBirthday.getText().toString(), new Input.TextInputListener() {
                        @Override
                        public void input(final String text) {

                            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                            try {
                                final Date date = format.parse(text);

                                UserAction.updateSingleInfo(UserInfo.get().getUid(), UserInfo.get().getToken(), "user.birthday", date.getTime() + "", new NetAction.Callback<UserResult.UpdateInfoResult>() {
                                    @Override
                                    public void success(UserResult.UpdateInfoResult result) {

                                        labelBirthday.setText(text);

                                        UserInfo.get().setBirthday(date.getTime());
                                        UserInfo.init(UserInfo.get());
                                    }
                                });
                            } catch (Exception e) {
                                // Text that does not match the pattern ends here. No request is
                                // sent and the label keeps its old value.
                                e.printStackTrace();
                            }
                        }

                        // Cancelling the picker leaves the birthday and the label as they are.
                        @Override
                        public void canceled() {

                        }
                    });
                }
            });

        }

        return babyInfoGroup;
    }

    /**
     * Builds the account page once: a password-change row at the top, a switch-account row below
     * it that is never made visible, and a logout button 100 units above the bottom of the page.
     */
    Group accountManager(final TextureAtlas atlas) {
        if (accountManagerGroup == null) {
            accountManagerGroup = new Group();
            accountManagerGroup.setSize(contentWidth, 563);

            Group groupUpdatePwd = new Group();
            groupUpdatePwd.setSize(contentWidth - 100, 120);
            Image bgUpdatePwd = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"), 10, 10, 10, 10)));

            bgUpdatePwd.setSize(contentWidth - 100, 120);


            groupUpdatePwd.addActor(bgUpdatePwd);
            groupUpdatePwd.setPosition(50, accountManagerGroup.getHeight() - 15 - groupUpdatePwd.getHeight());

            Image textPwdModify = new Image(atlas.findRegion("txt_password_modify"));
            textPwdModify.setPosition(50, (groupUpdatePwd.getHeight() - textPwdModify.getHeight()) / 2);
            groupUpdatePwd.addActor(textPwdModify);

            Image iconPwd = new Image(atlas.findRegion("ic_enter"));
            iconPwd.setPosition(groupUpdatePwd.getWidth() - iconPwd.getWidth() - 50, (groupUpdatePwd.getHeight() - iconPwd.getHeight()) / 2);
            groupUpdatePwd.addActor(iconPwd);


            final Group groupSwitchAccount = new Group();
            // The switch-account row is hidden when created and nothing here shows it, so its
            // listener never gets a touch.
            groupSwitchAccount.setVisible(false);
            groupSwitchAccount.setSize(contentWidth - 100, 120);
            Image bgGroupSwitch = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"), 10, 10, 10, 10)));

            bgGroupSwitch.setSize(contentWidth - 100, 120);


            groupSwitchAccount.addActor(bgGroupSwitch);
            groupSwitchAccount.setPosition(50, groupUpdatePwd.getY() - 15 - groupSwitchAccount.getHeight());


            Image iconSwitchAccount = new Image(atlas.findRegion("ic_enter"));
            iconSwitchAccount.setPosition(groupSwitchAccount.getWidth() - iconSwitchAccount.getWidth() - 50, (groupSwitchAccount.getHeight() - iconSwitchAccount.getHeight()) / 2);
            groupSwitchAccount.addActor(iconSwitchAccount);

            Image textUserModify = new Image(atlas.findRegion("txt_user_modify"));
            textUserModify.setPosition(50, (groupSwitchAccount.getHeight() - textUserModify.getHeight()) / 2);
            groupSwitchAccount.addActor(textUserModify);

            accountManagerGroup.addActor(groupUpdatePwd);
            accountManagerGroup.addActor(groupSwitchAccount);


            // Each click builds a new UpdatePwdDialog. Its window style takes the screen font as
            // title font, and the dialog's text fields and labels draw with it too. The dialog is
            // shown on this stage.
            groupUpdatePwd.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    //修改密码
                    Window.WindowStyle style = new Window.WindowStyle();
                    style.titleFont = font;
                    UpdatePwdDialog dialog = new UpdatePwdDialog(atlas, style);
                    dialog.show(PersonalCenterStage.this);
                }
            });
            groupSwitchAccount.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    //TODO 切换账号
                }
            });

            final Image buttonLogout = new Image(atlas.findRegion("button_user_back"));
            buttonLogout.setPosition((accountManagerGroup.getWidth() - buttonLogout.getWidth()) / 2, 100);
            accountManagerGroup.addActor(buttonLogout);

            // On release, the button removes the stored login by clearing and flushing the "user"
            // preferences, resets UserInfo with null, queues a LoginStage on the loading stage,
            // and fades to the loading stage. This stage is disposed only when the fade's Runnable
            // runs.
            buttonLogout.addListener(new ClickListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    buttonLogout.getColor().r = 1.0f;
                    // 退出登录，弹出登录页
                    Preferences preferences = Gdx.app.getPreferences("user");
                    preferences.clear();
                    preferences.flush();
                    UserInfo.get();
                    UserInfo.init(null);

                    MainGame.get().loadingStage.show(new LoginStage());
                    StageAnim.fade(PersonalCenterStage.this, MainGame.get().loadingStage, new Runnable() {
                        @Override
                        public void run() {
                            dispose();

                        }
                    });
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    buttonLogout.getColor().r = 0.8f;
                    return true;
                }
            });

        }

        return accountManagerGroup;
    }


    /**
     * Releases the font and the shared cursor texture, then clears MainGame's reference to this
     * stage. The cached pages and dialogs use the font, so none of them should draw after this
     * runs.
     */
    @Override
    public void dispose() {
        if (font != null) {
            font.dispose();
            font = null;
        }


        if (cursorTextureRegionDrawable != null) {
            cursorTextureRegionDrawable.getRegion().getTexture().dispose();
        }

        MainGame.get().personalCenterStage = null;
    }

    /**
     * Fades back to the parents stage without disposing, so this stage and its cached pages stay
     * alive for the next visit.
     */
    @Override
    public void onBack() {

        StageAnim.fade(this, MainGame.get().parentsStage, null);
    }

    /**
     * Password reset popup, 487 by 487, with a read-only phone field, a send-code button with a
     * 60-second countdown, code, new password and confirm fields, and a submit button. A
     * successful reset logs the user out.
     */
    class UpdatePwdDialog extends Dialog {
        /**
         * mTextureAtlas is the user atlas for the input and button images. sendCode and label form
         * the code button and its caption or countdown, and labInfo shows validation and result
         * messages.
         */
        TextureAtlas mTextureAtlas;
        ImageButton sendCode;
        NativeTextField mPhone;
        NativeLabel label;
        NativeLabel labInfo;

        public UpdatePwdDialog(TextureAtlas atlas, Window.WindowStyle windowStyle) {
            // The title is empty, and the style's titleFont also becomes the font for every text
            // field and label below.
            super("", windowStyle);
            this.setStyle(windowStyle);
            this.setSize(487, 487);
            this.setBackground(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_popup"), 5, 5, 5, 5)));

            ImageButton close = new ImageButton(atlas.findRegion("ic_remove"));

            close.setPosition(this.getWidth() - close.getWidth() - 10, this.getHeight() - close.getHeight() - 10);
            this.addActor(close);

            close.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hide();
                }
            });

            // A modal Dialog also receives touches outside its bounds. Those arrive here with
            // local coordinates below 0 or past the width or height, so tapping outside the popup
            // closes it.
            this.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
                        hide();
                    }
                }
            });


            Image textPwdModify = new Image(atlas.findRegion("txt_password_modify"));
            textPwdModify.setPosition((this.getWidth() - textPwdModify.getWidth()) / 2, this.getHeight() - 62 - textPwdModify.getHeight());

            this.addActor(textPwdModify);


            mTextureAtlas = Assets.get().get("parents/user.atlas");
            TextField.TextFieldStyle style = new TextField.TextFieldStyle();

            NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(mTextureAtlas.findRegion("user_input_box"), 10, 10, 10, 10));
            // 10 units of padding on the left and right keep the typed text off the edge of the
            // input box.
            drawable.setLeftWidth(10);
            drawable.setRightWidth(10);

            style.background = drawable;
            style.fontColor = new Color(0.49803922f, 0.36078432f, 0.12156863f, 1.0f);
            // The first dialog builds a 2 by 20 cursor texture and stores it in the outer field,
            // and later dialogs reuse it. The Pixmap can be disposed once the Texture has been
            // created from it.
            if (cursorTextureRegionDrawable == null) {
                Pixmap cursorPixmap = new Pixmap(2, 20, Pixmap.Format.RGBA8888);
                cursorPixmap.setColor(Color.argb8888(0, 0.7176471f, 0.93333334f, 1.0f));
                cursorPixmap.fill();

                cursorTextureRegionDrawable = new TextureRegionDrawable(new TextureRegion(new Texture(cursorPixmap)));


                cursorPixmap.dispose();
            }
            style.cursor = cursorTextureRegionDrawable;
            // Text and hint fonts both come from titleFont, which the caller set to the screen's
            // NativeFont. The NativeFont casts below depend on that.
            style.messageFont = windowStyle.titleFont;
            style.font = windowStyle.titleFont;

            style.messageFontColor = new Color(0.49803922f, 0.36078432f, 0.12156863f, 1.0f);

            mPhone = new NativeTextField("", style);

            // Accepts digits only and cannot be touched, so the field always shows the account
            // phone loaded from UserInfo and cannot be edited.
            mPhone.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
            mPhone.setTouchable(Touchable.disabled);
            mPhone.setText(UserInfo.get().getPhone());
            mPhone.setWidth(292.2f);
            // A 292.2-wide field centred in the 487-wide dialog starts at x = 97.4. The code field
            // and the send button use that same 97.4 margin on their left and right edges.
            mPhone.setPosition((this.getWidth() - mPhone.getWidth()) / 2, textPwdModify.getY() - 40 - mPhone.getHeight());
            mPhone.setMessageText("请输入手机号");
            this.addActor(mPhone);


            sendCode = new ImageButton(mTextureAtlas.findRegion("button_user_code"));
            sendCode.setUserObject(mPhone.getText());
            // The button's right edge sits 97.4 units from the dialog's right edge. Its y centres
            // it on the code row: with a field height of 50 and a button height of 40, y = phoneY
            // - 12 - 40 - 5 = phoneY - 57. That equals the code field's y of phoneY - 62 plus half
            // of 50 - 40.
            sendCode.setPosition(this.getWidth() - 97.4f - sendCode.getWidth(), mPhone.getY() - 12 - sendCode.getHeight() - (mPhone.getHeight() - sendCode.getHeight()) / 2);

            this.addActor(sendCode);

            label = new NativeLabel("发送验证码", (NativeFont) style.font, Color.WHITE);
            label.setScale(0.8f);
            // Centres the caption on the button using an estimated 22 units per character: 5
            // characters make 110.
            label.setPosition(sendCode.getX() + (sendCode.getWidth() - label.getText().length() * 22) / 2, sendCode.getY() + (sendCode.getHeight() - 22) / 2 + 17);
            label.setSize(0, 0);
            this.addActor(label);

            labInfo = new NativeLabel("", (NativeFont) style.font);
            this.addActor(labInfo);

            // Field initializers run before the constructor body, so sendClickListener is already
            // set here. sendCodeOk removes this same instance and adds it back later.
            sendCode.addListener(sendClickListener);
            //输入验证码
            final NativeTextField vCode = new NativeTextField("", style);
            vCode.setTextFieldFilter(CommonTools.emojiFilter());
            // The code field is narrowed so it ends 10 units before the send button. Both span the
            // same 292.2 width as the phone field.
            vCode.setWidth(292.2f - sendCode.getWidth() - 10);
            vCode.setPosition(97.4f, mPhone.getY() - 12 - vCode.getHeight());
            vCode.setMessageText("请输入验证码");
            this.addActor(vCode);
            //新密码
            final NativeTextField pwd = new NativeTextField("", style);
            pwd.setWidth(292.2f);
            pwd.setTextFieldFilter(CommonTools.emojiFilter());
            pwd.setPosition((this.getWidth() - pwd.getWidth()) / 2, vCode.getY() - 12 - pwd.getHeight());
            pwd.setMessageText("请输入密码");
            // Both password fields hide their input, showing one asterisk per character.
            pwd.setPasswordCharacter("*");
            pwd.setPasswordMode(true);
            this.addActor(pwd);
            //确认密码
            final NativeTextField pwdOK = new NativeTextField("", style);
            pwdOK.setTextFieldFilter(CommonTools.emojiFilter());
            pwdOK.setWidth(292.2f);
            pwdOK.setPosition((this.getWidth() - pwdOK.getWidth()) / 2, pwd.getY() - 12 - pwdOK.getHeight());
            pwdOK.setMessageText("请确认密码");
            pwdOK.setPasswordCharacter("*");
            pwdOK.setPasswordMode(true);
            this.addActor(pwdOK);
            //按钮
            final ImageButton button = new ImageButton(mTextureAtlas.findRegion("button_user_determine_identifying_code"));
            button.setPosition((this.getWidth() - button.getWidth()) / 2, 60);
            this.addActor(button);
            //响应按钮事件
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    String tel = mPhone.getText();
                    String code = vCode.getText();
                    String password = pwd.getText();
                    String confirmPwd = pwdOK.getText();
                    if (tel == null || tel.length() < 11) {
                        showInfo("请输入正确的手机号码", Color.RED);
                        return;
                    }
                    if (code == null || code.length() < 4) {
                        showInfo("请输入正确的验证码", Color.RED);
                        return;
                    }
                    if (password == null || password.length() < 6) {
                        showInfo("密码长度太短，请重新输入", Color.RED);
                        return;
                    }
                    if (!password.equals(confirmPwd)) {
                        showInfo("两次密码输入不一致，请重新输入", Color.RED);
                        return;
                    }
                    // Clears any earlier message before the request starts.
                    showInfo("", Color.WHITE);
                    UserAction.findback(tel, password, code, new NetAction.Callback<NetResult>(CommonTools.defaultWait(button)) {
                        @Override
                        public void success(NetResult result) {
                            showInfo("密码修改成功，请重新登录", Color.RED);
                            // Removes the input processor so nothing can be touched during the
                            // one-second delay before logout. Dialog.hide fades the dialog out
                            // before removing it, so getStage() is still this stage when the fade
                            // to the loading stage starts.
                            Gdx.input.setInputProcessor(null);
                            UpdatePwdDialog.this.addAction(Actions.delay(1, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    UpdatePwdDialog.this.hide();
                                    Preferences pref = PrefManager.get().prefUser;
                                    pref.clear();
                                    pref.flush();
                                    UserInfo.init(null);

                                    MainGame.get().loadingStage.show(new LoginStage());
                                    StageAnim.fade(((BaseStage) UpdatePwdDialog.this.getStage()), MainGame.get().loadingStage, new Runnable() {
                                        @Override
                                        public void run() {

                                            PersonalCenterStage.this.dispose();
                                        }
                                    });
                                }
                            })));
                        }

                        @Override
                        public void fail(NetResult result) {
                            // The server's description is appended after the failure text.
                            showInfo("密码修改失败 " + result.getDescription(), Color.RED);
                        }

                    });
                }
            });
        }


        /**
         * Sizes the message to its preferred size and anchors its bottom centre at half the dialog
         * width and 25 units up, so messages of any length stay centred.
         */
        void showInfo(String text, Color color) {
            labInfo.setText(text);
            labInfo.setColor(color);
            labInfo.setSize(labInfo.getPrefWidth(), labInfo.getPrefHeight());
            labInfo.setPosition(getWidth() * 0.5f, 25, Align.bottom);
        }

        /**
         * The countdown starts at once, before the server answers, and then a code is requested
         * for the phone number. On success the wait actor is removed.
         */
        ClickListener sendClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //发送验证码
                sendCodeOk();


                UserAction.identify(mPhone.getText(), new NetAction.Callback<NetResult>(CommonTools.defaultWait(sendCode)) {
                    @Override
                    public void success(NetResult result) {
                        getWait().remove();
                    }
                });
            }
        };

        /**
         * Removing the listener makes taps on the button do nothing until the countdown ends. The
         * remaining seconds are kept in the label's userObject, starting at 60.
         */
        void sendCodeOk() {
            sendCode.removeListener(sendClickListener);
            // 60 秒倒计时，结束后恢复发送按钮
            label.setUserObject(60);
            sendCode.setDrawable(new TextureRegionDrawable(mTextureAtlas.findRegion("button_user_code_disabled")));

            // Drops any countdown still running before the new 60 one-second steps begin. The
            // final step shows "0", and the caption, image and listener are restored right after
            // it.
            label.clearActions();
            label.addAction(Actions.sequence(
                    Actions.repeat(60, Actions.sequence(
                            Actions.delay(1),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    label.setUserObject((Integer) label.getUserObject() - 1);
                                    label.setText(label.getUserObject() + "");
                                    // The countdown is centred with an estimate of 11 units per
                                    // character, compared with 22 for the caption. "59" is
                                    // estimated at 22 wide.
                                    label.setPosition(sendCode.getX() + (sendCode.getWidth() - label.getText().length() * 11) / 2, sendCode.getY() + (sendCode.getHeight() - 22) / 2 + 17);
                                    label.setSize(0, 0);
                                }
                            })
                    )),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            sendCode.addListener(sendClickListener);
                            sendCode.setDrawable(new TextureRegionDrawable(mTextureAtlas.findRegion("button_user_code")));
                            label.setText("发送验证码");
                            label.setPosition(sendCode.getX() + (sendCode.getWidth() - label.getText().length() * 22) / 2, sendCode.getY() + (sendCode.getHeight() - 22) / 2 + 17);
                            label.setSize(0, 0);
                        }
                    })
            ));

        }


    }

    /**
     * A Group used as a popup. The constructor adds a full-stage backdrop and then itself to the
     * given stage, and animates itself from the top edge to the centre. hide() plays the reverse
     * animation. If the text changed, it stores the new text as userObject and runs the Runnable.
     * Removal from the stage disposes the dialog's own resources.
     */
    static class NikeDialog extends Group implements Disposable {
        /**
         * The nickname the dialog opened with. hide compares the edited text against it.
         */
        String nickname;
        Runnable runnable;
        TextureAtlas mTextureAtlas;
        BaseImage stageBg;
        // The cursor texture this dialog built for itself, released with it.
        Texture ownCursor;
        /**
         * Starts out holding the current nickname. Tapping it clears the text, so the user types a
         * new name from scratch.
         */
        private final NativeTextField nicknameNativeTextField;

        /**
         * Must be set before hide runs, or a changed name is dropped. The caller sets it right
         * after construction.
         */
        public void setRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        public NikeDialog(final BaseStage stage, String nickname, TextureRegionDrawable cursorTextureRegionDrawable, BitmapFont font) {
            this.nickname = nickname;

            mTextureAtlas = Assets.get().get("parents/user.atlas");

            this.setSize(stage.getWidth(), stage.getHeight());

            BaseImage bg = new BaseImage(new NinePatchDrawable(new NinePatch(mTextureAtlas.findRegion("bg_user"), 30, 30, 30, 30)));
            bg.setSize(430, 200);
            this.setSize(bg.getWidth(), bg.getHeight());

            Image close = new Image(mTextureAtlas.findRegion("ic_remove"));

            close.setPosition(this.getWidth() - close.getWidth(), this.getHeight() - close.getHeight());
            close.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hide();
                }
            });


            // The popup starts centred horizontally with its top on the stage's top edge. It then
            // slides down to the stage centre over 0.5 seconds.
            this.setPosition((stage.getWidth() - this.getWidth()) / 2, stage.getHeight() - this.getHeight());

            this.addActor(bg);
            this.addActor(close);
            if (stageBg == null) {

                // A 1 by 1 backdrop stretched over the whole stage. Its colour starts fully
                // transparent, and 894 raises the alpha to 0.5 over half a second. Tapping it
                // closes the popup.
                stageBg = new BaseImage(1, 1);

                stageBg.setColor(Color.CLEAR);
                stageBg.setSize(stage.getWidth(), stage.getHeight());
            }

            stageBg.addAction(Actions.alpha(0.5f, 0.5f));
            this.addAction(Actions.sequence(Actions.moveTo((stage.getWidth() - this.getWidth()) / 2, (stage.getHeight() - this.getHeight()) / 2, 0.5f)));
            this.addAction(Actions.fadeIn(0.5f));
            stageBg.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hide();
                }
            });


            // The backdrop is added before the popup, so the popup draws above it and takes
            // touches inside its own bounds.
            stage.addActor(stageBg);
            stage.addActor(this);


            // When the caller has no cursor yet, the dialog builds one and keeps the texture in
            // ownCursor so that dispose releases it. The caller's field stays null.
            if (cursorTextureRegionDrawable == null) {
                Pixmap cursorPixmap = new Pixmap(2, 20, Pixmap.Format.RGBA8888);
                cursorPixmap.setColor(Color.argb8888(0, 0.7176471f, 0.93333334f, 1.0f));
                cursorPixmap.fill();

                cursorTextureRegionDrawable = new TextureRegionDrawable(new TextureRegion(ownCursor = new Texture(cursorPixmap)));

                cursorPixmap.dispose();
            }
            TextField.TextFieldStyle style = new TextField.TextFieldStyle();
            style.cursor = cursorTextureRegionDrawable;
            style.font = font;
            NinePatchDrawable inputBoxDrawable = new NinePatchDrawable(new NinePatch(mTextureAtlas.findRegion("user_input_box"), 10, 10, 10, 10));
            inputBoxDrawable.setLeftWidth(10);
            inputBoxDrawable.setRightWidth(10);
            style.background = inputBoxDrawable;
            style.fontColor = new Color(0.49803922f, 0.36078432f, 0.12156863f, 1.0f);
            style.messageFontColor = new Color(0.49803922f, 0.36078432f, 0.12156863f, 1.0f);

            nicknameNativeTextField = new NativeTextField(nickname, style);
            nicknameNativeTextField.setTextFieldFilter(CommonTools.emojiFilter());

            nicknameNativeTextField.setMessageText("输入昵称");
            nicknameNativeTextField.setWidth(this.getWidth() - 150);
            nicknameNativeTextField.setPosition((this.getWidth() - nicknameNativeTextField.getWidth()) / 2, this.getHeight() - nicknameNativeTextField.getHeight() - 50);

            ClickListener clickListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    nicknameNativeTextField.setText("");
                }
            };
            nicknameNativeTextField.addListener(clickListener);


            this.addActor(nicknameNativeTextField);


            ImageButton button = new ImageButton(mTextureAtlas.findRegion("button_user_determine_identifying_code"));
            button.setPosition((this.getWidth() - button.getWidth()) / 2, nicknameNativeTextField.getY() - 30 - button.getHeight());
            // Confirm just hides the popup, and so do the close icon and the backdrop, because the
            // nickname is submitted in hide. Closing the popup any of these ways therefore submits
            // a changed name.
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hide();
                }
            });
            this.addActor(button);
        }

        /**
         * The backdrop and popup fade out while the popup slides back to the top edge. After 0.5
         * seconds the backdrop is removed, the name is submitted if it changed, and the popup
         * removes itself.
         */
        void hide() {
            stageBg.addAction(Actions.alpha(0.0f, 0.5f));
            this.addAction(Actions.fadeOut(0.5f));
            this.addAction(Actions.sequence(Actions.moveTo((getStage().getWidth() - this.getWidth()) / 2, getStage().getHeight() - this.getHeight(), 0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    stageBg.remove();
                    // 昵称发生变化时才提交
                    if (!nickname.equals(nicknameNativeTextField.getText().toString())) {
                        // The new name goes into userObject, where the Runnable reads it. If the
                        // text still equals the opening nickname, for example an unchanged "王小帅",
                        // nothing is sent.
                        setUserObject(nicknameNativeTextField.getText().toString());
                        if (runnable != null) {
                            runnable.run();
                        }
                    }

                    // Removing the popup sets its stage to null, which calls dispose through
                    // setStage.
                    NikeDialog.this.remove();
                }
            })));
        }

        /**
         * Disposes when the popup is detached from its stage. Any removal releases its backdrop
         * and its own cursor, not just a removal through hide.
         */
        @Override
        protected void setStage(Stage stage) {
            super.setStage(stage);
            if (stage == null) {
                this.dispose();
            }
        }

        /**
         * Calls BaseImage.dispose on the backdrop and releases the cursor texture only if this
         * dialog created it. Nulling both fields makes a second call do nothing.
         */
        @Override
        public void dispose() {
            if (stageBg != null) {
                stageBg.dispose();
                stageBg = null;
            }
            if (ownCursor != null) {
                ownCursor.dispose();
                ownCursor = null;
            }
        }
    }
}
