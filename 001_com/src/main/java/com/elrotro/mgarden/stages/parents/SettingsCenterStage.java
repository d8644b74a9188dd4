/*
 * Builds a settings screen with a title bar, a back button, a column of three overlapping tabs on
 * the left and a content panel on the right. The layout is created once, in onLoadFinish, and
 * addLeftMenu wires the tabs. Each tab release swaps one of three lazily built, cached panels into
 * a shared content group, so each panel is built once and keeps its widgets between tab switches.
 * Toggles write straight to PrefManager preferences, and brightness goes through the platform app
 * manager. dispose releases the fonts the panels created and clears MainGame's reference to this
 * stage.
 */
package com.elrotro.mgarden.stages.parents;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.stages.main.UpdateGroup;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.ImageButton;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.platform.Platform;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class SettingsCenterStage extends BaseStage {

    /**
     * Created only when the about panel is first built; stays null otherwise, which is why dispose
     * checks it.
     */
    NativeFont mNativeFont;
    // The checkboxes' style font, released with the stage.
    BitmapFont mCheckBoxFont;
    /**
     * The three cached panels start as null and are filled on first use by eyeshield, about and
     * individuality; later calls return the same instance.
     */
    Group eyeshieldGroup;
    Group aboutGroup;
    Group individualityGroup;
    /**
     * Set in addLeftMenu from the content background width; every panel builder reads it, so a
     * panel must not be built before addLeftMenu has run.
     */
    private float contentWidth;
    /**
     * Keeps the layout from being added a second time if onLoadFinish is called again on the same
     * stage.
     */
    boolean onLoadFinished;

    public SettingsCenterStage() {
        // Adds the R.parents asset class to this stage's asset set; onLoadFinish then reads the
        // parent atlas from Assets.
        assets.addDir(R.parents.class);
    }

    @Override
    public void onLoadFinish() {

        if (!onLoadFinished) {
            onLoadFinished = true;

            final TextureAtlas atlas = Assets.get().get("parents/parent.atlas", TextureAtlas.class);
            // Nine-patch splits are left 20, right 20, top 1, bottom 20, so only the middle
            // stretches to the bar's width.
            BaseImage bgTitle = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_title"),
                    20, 20, 1, 20)));
            // The bar spans the stage width less the left margin on both sides, e.g. width 1280
            // with left 40 gives 1200, and it sits flush with the top edge.
            bgTitle.setSize(getWidth() - getLeft() * 2, 111);
            bgTitle.setPosition(getLeft(), getHeight() - bgTitle.getHeight());
            addActor(bgTitle);
            BaseImage bgContent = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_content"),
                    30, 30, 30, 30)));
            bgContent.setPosition(getLeft(), 0);
            // Fills from the bottom up to the title bar, leaving a 5-unit gap: height - 111 - 5.
            bgContent.setSize(getWidth() - getLeft() * 2, getHeight() - 111 - 5);
            addActor(bgContent);

            final BaseImage back = new BaseImage(atlas.findRegion("ic_back"));
            back.setPosition(getLeft() + 30, getHeight() - 92);
            addActor(back);
            back.addListener(new ClickListener() {

                // Returning true claims the touch so touchUp is delivered; lowering the red
                // channel to 0.8 tints the icon as pressed feedback.
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    back.getColor().r = 0.8f;
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // touchUp is overridden without checking whether the pointer is still over the
                    // icon, so any release after a press on it restores the tint and goes back.
                    back.getColor().r = 1;
                    onBack();
                }

            });

            BaseImage settingTitle = new BaseImage(atlas.findRegion("ic_setting_title"));
            // Centres the title image inside the bar on both axes.
            settingTitle.setPosition(bgTitle.getX() + (bgTitle.getWidth() - settingTitle.getWidth()) / 2,
                    bgTitle.getY() + (bgTitle.getHeight() - settingTitle.getHeight()) / 2);
            addActor(settingTitle);
            addLeftMenu(atlas);
        }
    }


    /**
     * Lays out the tab column, the content background, the connector lines and the content group,
     * then attaches one listener per tab; it finishes by selecting the eye tab so a panel is
     * visible at once. It must run before any panel builder because it sets contentWidth.
     */
    public void addLeftMenu(final TextureAtlas atlas) {

        final Group group = new Group();
        TextureAtlas.AtlasRegion region = atlas.findRegion("tab_eye_setting_selected");
        TextureAtlas.AtlasRegion regionUn = atlas.findRegion("tab_eye_setting_unselected");
        // The column is as wide as the wider of the eye tab's two images; every tab is placed at
        // width - its own width, so tabs of different widths line up on the right edge.
        group.setWidth(Math.max(region.getRegionWidth(), regionUn.getRegionWidth()));

        final Image tabAbut = new Image(atlas.findRegion("tab_abut_unselected"));
        tabAbut.setPosition(group.getWidth() - tabAbut.getWidth(), 0);
        // The user object holds the tab's unselected region name; the listeners read it back to
        // restore the unselected image when another tab is chosen.
        tabAbut.setUserObject("tab_abut_unselected");

        final Image tabPersonality = new Image(atlas.findRegion("tab_personality_setting_unselected"));
        // Tabs stack upward, each overlapping the one below by 10% of its height: y = previous y +
        // 0.9 * height, e.g. a 150-high tab starts 135 above the previous one.
        tabPersonality.setPosition(group.getWidth() - tabPersonality.getWidth(), tabAbut.getY() + tabPersonality.getHeight() * 0.9f);
        tabPersonality.setUserObject("tab_personality_setting_unselected");


        final Image tabEye = new Image(regionUn);
        tabEye.setUserObject("tab_eye_setting_unselected");
        tabEye.setPosition(group.getWidth() - tabEye.getWidth(), tabPersonality.getY() + tabEye.getHeight() * 0.9f);

        group.addActor(tabAbut);
        group.addActor(tabPersonality);
        // Children added later draw on top, so the eye tab covers the others until a listener
        // calls toFront on another tab.
        group.addActor(tabEye);

        // The column height is fixed rather than taken from the tab images, and the column's top
        // sits 145 below the stage top.
        group.setHeight(445.5f);
        group.setPosition(getLeft(), getHeight() - 145 - group.getHeight());
        addActor(group);

        Image contentBg = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_content_upper"), 30, 30, 30, 30)));
        // Content width = stage width - both margins - tab column width - 30; with width 1280,
        // left 40 and a 200-wide column this is 1280 - 80 - 200 - 30 = 970.
        contentBg.setSize(getWidth() - getLeft() * 2 - group.getWidth() - 30, 603);
        contentWidth = contentBg.getWidth();
        // Placed 10 to the right of the tab column; with height 603 and y = height - 745, its top
        // edge is 142 below the stage top.
        contentBg.setPosition(group.getX() + group.getWidth() + 10, getHeight() - 745);
        addActor(contentBg);


        Image lineContent1 = new Image(new TextureRegionDrawable(atlas.findRegion("line_connect")));
        // The connector lines straddle the tab column's right edge, shifted 10 right, and are
        // spaced 85 apart going down.
        lineContent1.setPosition(group.getX() + group.getWidth() - lineContent1.getWidth() / 2 + 10, getHeight() - 225);
        addActor(lineContent1);

        Image lineContent2 = new Image(new TextureRegionDrawable(atlas.findRegion("line_connect")));
        lineContent2.setPosition(lineContent1.getX(), lineContent1.getY() - 85);
        addActor(lineContent2);

        Image lineContent3 = new Image(new TextureRegionDrawable(atlas.findRegion("line_connect")));
        lineContent3.setPosition(lineContent1.getX(), lineContent2.getY() - 85);
        addActor(lineContent3);

        Image lineContent4 = new Image(new TextureRegionDrawable(atlas.findRegion("line_connect")));
        lineContent4.setPosition(lineContent1.getX(), lineContent3.getY() - 85);
        addActor(lineContent4);

        final Group contentGroup = new Group();
        // The content group is inset 20 on every side of its background, so panels get the
        // background's size less 40.
        contentGroup.setSize(contentBg.getWidth() - 40, contentBg.getHeight() - 40);
        contentGroup.setPosition(contentBg.getX() + 20, contentBg.getY() + 20);
        addActor(contentGroup);

        // On release: bring this tab to the front, show its selected image, reset every other tab
        // from its user-object name, then replace the content group's children with the eye panel.
        tabEye.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tabEye.getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                tabEye.getColor().r = 1;
                tabEye.toFront();
                tabEye.setDrawable(new TextureRegionDrawable(atlas.findRegion("tab_eye_setting_selected")));
                SnapshotArray<Actor> actors = group.getChildren();
                for (Actor actor : actors) {
                    // Every child of the tab column is cast to Image, so the column must hold only
                    // the three Image tabs.
                    if (actor != tabEye) {
                        ((Image) actor).setDrawable(new TextureRegionDrawable(atlas.findRegion(actor.getUserObject() + "")));
                    }
                }
                // clear only detaches the previous panel; because panels are cached in fields,
                // re-adding one shows it with its earlier state.
                contentGroup.clear();
                contentGroup.addActor(eyeshield(atlas));
            }
        });

        // Repeats the eye tab's release logic by hand so the screen opens with the eye tab
        // selected and its panel built.
        tabEye.toFront();
        tabEye.setDrawable(new TextureRegionDrawable(atlas.findRegion("tab_eye_setting_selected")));
        for (Actor actor : group.getChildren()) {
            if (actor != tabEye) {
                ((Image) actor).setDrawable(new TextureRegionDrawable(atlas.findRegion(actor.getUserObject() + "")));
            }
        }
        contentGroup.clear();
        contentGroup.addActor(eyeshield(atlas));

        // Same select-and-swap pattern as the eye tab, showing the about panel.
        tabAbut.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tabAbut.getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                tabAbut.getColor().r = 1;
                tabAbut.toFront();
                tabAbut.setDrawable(new TextureRegionDrawable(atlas.findRegion("tab_abut_selected")));
                SnapshotArray<Actor> actors = group.getChildren();
                for (Actor actor : actors) {
                    if (actor != tabAbut) {
                        ((Image) actor).setDrawable(new TextureRegionDrawable(atlas.findRegion(actor.getUserObject() + "")));
                    }
                }
                contentGroup.clear();
                contentGroup.addActor(about(atlas));
            }
        });

        // Same select-and-swap pattern, showing the individuality panel.
        tabPersonality.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tabPersonality.getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                tabPersonality.getColor().r = 1;
                tabPersonality.toFront();
                tabPersonality.setDrawable(new TextureRegionDrawable(atlas.findRegion("tab_personality_setting_selected")));
                SnapshotArray<Actor> actors = group.getChildren();
                for (Actor actor : actors) {
                    if (actor != tabPersonality) {
                        ((Image) actor).setDrawable(new TextureRegionDrawable(atlas.findRegion(actor.getUserObject() + "")));
                    }
                }
                contentGroup.clear();
                contentGroup.addActor(individuality(atlas));
            }
        });

    }

    /**
     * Builds, once, two toggle rows stacked 20 apart from the top of a 563-high panel: background
     * music and the parent password keyboard. Each row is a nine-patch background with a text
     * image at its left and a checkbox near its right.
     */
    private Group individuality(TextureAtlas atlas) {
        if (individualityGroup == null) {
            individualityGroup = new Group();
            individualityGroup.setSize(contentWidth, 563);


            Image bgMusic = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"),
                    10, 10, 10, 10)));
            bgMusic.setSize(contentWidth - 100, 131);
            bgMusic.setPosition(50, individualityGroup.getHeight() - 20 - bgMusic.getHeight());

            individualityGroup.addActor(bgMusic);


            CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle();
            // A new BitmapFont is stored in a field so dispose can release it; the single style
            // object is shared by both checkboxes, and the null guard means only one font is ever
            // created per stage.
            style.font = mCheckBoxFont = new BitmapFont();
            style.checkboxOff = new TextureRegionDrawable(atlas.findRegion("button_off"));
            style.checkboxOn = new TextureRegionDrawable(atlas.findRegion("button_on"));

            final CheckBox bgMusicCheckBox = new CheckBox("", style);

            // With Align.right, x is the checkbox's right edge, 150 in from the row's right, and y
            // is its vertical centre, matched to the row's centre.
            bgMusicCheckBox.setPosition(bgMusic.getRight() - 150, bgMusic.getY(Align.center), Align.right);
            bgMusicCheckBox.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Each click writes the new checked state and flushes at once, so the value is
                    // saved without waiting for dispose.
                    PrefManager.get().preSettings.putBoolean("sp_bg_music_enable", bgMusicCheckBox.isChecked());
                    PrefManager.get().preSettings.flush();
                }
            });
            Image bgMusicText = new Image(atlas.findRegion("txt_music"));
            bgMusicText.setPosition(bgMusic.getX() + 50, bgMusic.getY() + (bgMusic.getHeight() - bgMusicText.getHeight()) / 2);

            individualityGroup.addActor(bgMusicText);
            individualityGroup.addActor(bgMusicCheckBox);

            Image bgParentPwd = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"),
                    10, 10, 10, 10)));
            bgParentPwd.setSize(contentWidth - 100, 131);
            bgParentPwd.setPosition(50, bgMusic.getY() - 20 - bgParentPwd.getHeight());

            individualityGroup.addActor(bgParentPwd);

            final CheckBox parentPwdCheckBox = new CheckBox("", style);

            parentPwdCheckBox.setPosition(bgParentPwd.getRight() - 150, bgParentPwd.getY(Align.center), Align.right);
            individualityGroup.addActor(parentPwdCheckBox);

            Image bgTxtPwd = new Image(atlas.findRegion("txt_password"));
            bgTxtPwd.setPosition(bgParentPwd.getX() + 50, bgParentPwd.getY() + (bgParentPwd.getHeight() - bgTxtPwd.getHeight()) / 2);
            individualityGroup.addActor(bgTxtPwd);

            parentPwdCheckBox.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    PrefManager.get().preSettings.putBoolean("sp_parent_pwd_keyboard_enable", parentPwdCheckBox.isChecked());
                    PrefManager.get().preSettings.flush();
                }
            });
            // Initial states come from preferences, defaulting to true. setChecked fires a change
            // event, not a click, so these calls do not trigger the save listeners above.
            parentPwdCheckBox.setChecked(PrefManager.get().preSettings.getBoolean("sp_parent_pwd_keyboard_enable", true));
            bgMusicCheckBox.setChecked(PrefManager.get().preSettings.getBoolean("sp_bg_music_enable", true));

        }
        return individualityGroup;
    }


    /**
     * Builds, once, a single brightness row: a text image, an icon 100 to its right, and a slider
     * placed 1.5 icon widths after the icon's left edge.
     */
    Group eyeshield(final TextureAtlas atlas) {
        if (eyeshieldGroup == null) {
            eyeshieldGroup = new Group();
            eyeshieldGroup.setSize(contentWidth, 563);

            Image bgBrightness = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"),
                    10, 10, 10, 10)));
            bgBrightness.setSize(contentWidth - 100, 131);
            bgBrightness.setPosition(50, eyeshieldGroup.getHeight() - 20 - bgBrightness.getHeight());

            eyeshieldGroup.addActor(bgBrightness);

            Image lightenesText = new Image(atlas.findRegion("txt_lighteness"));
            lightenesText.setPosition(bgBrightness.getX() + 50, bgBrightness.getY() + (bgBrightness.getHeight() - lightenesText.getHeight()) / 2);

            eyeshieldGroup.addActor(lightenesText);

            Image icon = new Image(atlas.findRegion("ic_setting_lighteness"));
            icon.setPosition(lightenesText.getX() + lightenesText.getWidth() + 100, bgBrightness.getY() + (bgBrightness.getHeight() - icon.getHeight()) / 2);

            eyeshieldGroup.addActor(icon);

            Slider.SliderStyle style = new Slider.SliderStyle(
                    new NinePatchDrawable(new NinePatch(atlas.findRegion("ic_setting_lighteness_adjust_track"), 2, 2, 2, 2)),
                    new TextureRegionDrawable(atlas.findRegion("ic_setting_lighteness_adjust_sliding")));

            // Range 0 to 255 in steps of 1, starting at the brightness the platform reports for
            // the current app.
            final Slider brightnessSlider = new Slider(0, 255, 1, false, style);
            brightnessSlider.setValue(Platform.get().getAppManager().getScreenBrightness(Gdx.app));
            // The slider takes two thirds of the row background's width.
            brightnessSlider.setWidth(bgBrightness.getWidth() / 3 * 2);
            brightnessSlider.setPosition(icon.getX() + icon.getWidth() * 3 / 2, bgBrightness.getY() + (bgBrightness.getHeight() - brightnessSlider.getHeight()) / 2);

            eyeshieldGroup.addActor(brightnessSlider);

            brightnessSlider.addListener(new ClickListener() {

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    brightnessSlider.getColor().r = 1;
                    // The value is sent to the platform only on touch release, cast to int, so
                    // dragging moves the knob without changing brightness until the finger lifts.
                    Platform.get().getAppManager().brightnessAdjustment(Gdx.app, (int) brightnessSlider.getValue());
                }


                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    brightnessSlider.getColor().r = 0.8f;
                    return true;
                }
            });

        }
        return eyeshieldGroup;
    }

    /**
     * Builds, once, an update row with a check button and the version label, and below it an about
     * box holding two centred images.
     */
    Group about(final TextureAtlas atlas) {
        if (aboutGroup == null) {
            aboutGroup = new Group();
            aboutGroup.setSize(contentWidth, 563);

            Image bgSystemUpdate = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"),
                    10, 10, 10, 10)));
            bgSystemUpdate.setSize(contentWidth - 100, 131);
            bgSystemUpdate.setPosition(50, aboutGroup.getHeight() - 20 - bgSystemUpdate.getHeight());

            aboutGroup.addActor(bgSystemUpdate);

            final ImageButton systemUpdateButton = new ImageButton(atlas.findRegion("button_update"));
            systemUpdateButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Passes this stage, true and the button itself to UpdateGroup.checkUpdate.
                    UpdateGroup.checkUpdate(SettingsCenterStage.this, true,systemUpdateButton);
                }
            });
            systemUpdateButton.setPosition(bgSystemUpdate.getX() + bgSystemUpdate.getWidth() - systemUpdateButton.getWidth() - 50,
                    bgSystemUpdate.getY() + bgSystemUpdate.getHeight() / 5);
            aboutGroup.addActor(systemUpdateButton);

            Image textUpdate = new Image(atlas.findRegion("txt_update"));

            textUpdate.setPosition(bgSystemUpdate.getX() + 50, bgSystemUpdate.getY() + bgSystemUpdate.getHeight() - textUpdate.getHeight() - 30);

            aboutGroup.addActor(textUpdate);

            // Black, 18-size native font with stroke width 5, kept in a field so dispose can
            // release it.
            mNativeFont = new NativeFont();
            mNativeFont.setColor(Color.BLACK);
            mNativeFont.setStrokeWidth(5);
            mNativeFont.setSize(18);

            // The label joins a fixed prefix with the platform's version name and sits 40 below
            // the update text.
            NativeLabel labelSystemVersion = new NativeLabel("当前系统版本：v " + Platform.get().getAppManager().versionName(), mNativeFont, Color.BLACK);
            labelSystemVersion.setPosition(textUpdate.getX(), textUpdate.getY() - 40);
            aboutGroup.addActor(labelSystemVersion);

            Image bgAbout = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"),
                    10, 10, 10, 10)));
            // Height = 563 - 30 - 20 - 131 = 382. The update row's bottom is 563 - 20 - 131 = 412,
            // so this box sits at 412 - 20 - 382 = 10.
            bgAbout.setSize(contentWidth - 100, aboutGroup.getHeight() - 30 - 20 - 131);
            bgAbout.setPosition(50, bgSystemUpdate.getY() - 20 - bgAbout.getHeight());
            aboutGroup.addActor(bgAbout);

            Image textAbout = new Image(atlas.findRegion("txt_abut"));
            // The text image sits 30 above the box's bottom edge, and the title image 20 above
            // that text; both are centred horizontally.
            textAbout.setPosition(bgAbout.getX() + (bgAbout.getWidth() - textAbout.getWidth()) / 2, bgAbout.getY() + 30);
            aboutGroup.addActor(textAbout);

            Image picAbutContentTitle = new Image(atlas.findRegion("pic_abut_content_title"));
            picAbutContentTitle.setPosition(bgAbout.getX() + (bgAbout.getWidth() - picAbutContentTitle.getWidth()) / 2, textAbout.getY() + textAbout.getHeight() + 20);
            aboutGroup.addActor(picAbutContentTitle);

        }
        return aboutGroup;
    }


    /**
     * Both fonts are null-checked because each exists only if its panel was opened; setting
     * MainGame's field to null drops its hold on this disposed stage.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (mNativeFont != null) {
            mNativeFont.dispose();
            mNativeFont = null;
        }
        if (mCheckBoxFont != null) {
            mCheckBoxFont.dispose();
            mCheckBoxFont = null;
        }
        MainGame.get().settingsCenterStage = null;
    }

    @Override
    public void onBack() {
        StageAnim.fade(this, MainGame.get().parentsStage, null);
    }
}
