/*
 * Builds the main home screen: a solid-colour background, drifting clouds and a flying ship, four
 * horizontally scrolling pages (one per PageType), three menu icons at the top right and an
 * avatar. Resources are registered in the constructor, and onLoadFinish builds the screen once
 * loading is done. Each frame, act snaps the scroll pane to a whole page after a drag and moves
 * the ship. House clicks open a course stage through the loading stage; guide-post clicks scroll
 * to the next page. Menu icons reach the parent, course and message centres, behind the parent
 * code keyboard when that setting is on.
 */
package com.elrotro.mgarden.stages.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.stages.classes.EnglishStage;
import com.elrotro.mgarden.stages.classes.LogicStage;
import com.elrotro.mgarden.stages.classes.MathStage;
import com.elrotro.mgarden.stages.classes.RzStage;
import com.elrotro.mgarden.stages.parents.ParentCodeKeyboard;
import com.elrotro.mgarden.stages.parents.ParentsStage;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.platform.Platform;

import java.lang.reflect.Field;
import java.net.URI;

import net.mwplay.nativefont.NativeFont;

public class MainStage2 extends BaseStage implements BasePage.HouseClickListener, BasePage.GuidePostClickListener {
    /**
     * 首页背景纹理
     */
    Texture mBackgroundTexture;
    // The menu icons' textures, owned here like the background's.
    Texture[] mMenuTextures = new Texture[3];

    /** 菜单水平组，就是首页右上角那三个按钮 */
    HorizontalGroup mMenuHorizontalGroup;

    /** 滚动面板 */
    ScrollPane mScrollPane;
    /**
     * Holds the four pages side by side in one row; page i starts at x = i * stage width, which
     * the snapping in act and the guide-post scrolling rely on.
     */
    Table mTable;


    /**
     * Pages are in PageType declaration order, so a page's index here equals its column in mTable.
     */
    final Array<PageType> pageTypes = new Array<>(PageType.values());

    /** 当前页 */
    BasePage currentPage;

    /**
     * True while a finger is down, and reset to true once act has snapped. act snaps only in the
     * frame after touchUp clears it. Starting as true means no snap happens before the first
     * touch.
     */
    boolean isScrollPaneTouch = true;

    /** 飞船动画 */
    SpineGroup plan;
    /**
     * Sign gives the ship's direction: act subtracts this from x each frame, so +1 moves left and
     * -1 moves right, one unit per frame.
     */
    float planSpeed = 1;//飞船速度

    /**
     * Ensures the jump-in animation of the first page plays only on the first show.
     */
    boolean isInit = false;

    Avatar2 avatar2;

    Sound sound;

    /**
     * Queues the main directory's assets and every sound listed in R.music.voice.
     */
    public MainStage2() {
        Assets.get().addDir(R.main.class);

        // field.get(null) reads each static field's value, which is then added as an asset path.
        Field[] fields = R.music.voice.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Assets.get().add("" + field.get(null));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadFinish() {
        // Actors added later draw on top, so the background must come first and the menu and
        // avatar last.
        addBackground();
        addPage();
        addMenu();
        addAvatar();

        // Update
        UpdateGroup.checkUpdate(this, false, null);
    }

    /** 添加滚动到分页面板 */
    private void addPage() {
        mTable = new Table();
        mScrollPane = new ScrollPane(mTable);
        mScrollPane.setSize(getWidth(), getHeight());


        // Each page gets its own type and the next one. The last page pairs LO with RZ, so the
        // sequence wraps around.
        mTable.add(new BasePage(pageTypes.get(0), pageTypes.get(1)).setHouseClickListener(this).setGuidePostClickListener(this));
        mTable.add(new BasePage(pageTypes.get(1), pageTypes.get(2)).setHouseClickListener(this).setGuidePostClickListener(this));
        mTable.add(new BasePage(pageTypes.get(2), pageTypes.get(3)).setHouseClickListener(this).setGuidePostClickListener(this));
        mTable.add(new BasePage(pageTypes.get(3), pageTypes.get(0)).setHouseClickListener(this).setGuidePostClickListener(this));

        // 设置在两个方向上是否可以超出滚动窗格。
        mScrollPane.setOverscroll(false, false);
        // 设置平滑滚动窗格滚动。
        mScrollPane.setSmoothScrolling(true);
        // 拖放轻弹时间（秒），0 表示没有轻弹。
        mScrollPane.setFlingTime(0);
        //目测是限制移动范围
        mScrollPane.setClamp(true);

        addActor(mScrollPane);
        // The first page is current until act or a guide-post click changes it.
        currentPage = (BasePage) mTable.getChildren().get(0);

        mScrollPane.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true keeps this listener in the touch focus so touchUp reaches it.
                isScrollPaneTouch = true;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                isScrollPaneTouch = false;
            }
        });
    }

    /** 添加背景
     * 首页背景1：用像素画出纯色背景
     * 首页背景2：添加云朵的背景
     * 首页背景3：飞船的加入
     */
    private void addBackground() {
        // A full-screen pixmap filled with one colour becomes the background texture. The pixmap
        // can be disposed once the Texture has been built from it.
        Pixmap pixmap = new Pixmap((int) getWidth(), (int) getHeight(), Pixmap.Format.RGB888);
        pixmap.setColor(new Color(0xfa / 255f, 0xf6 / 255f, 0xec / 255f, 1f));
        pixmap.drawRectangle(0, 0, (int) getWidth(), (int) getHeight());
        pixmap.fill();
        addActor(new Image(mBackgroundTexture = new Texture(pixmap)));
        pixmap.dispose();

        addActor(new Cloud(new Texture("main/imgs/bg_yun.png")));

        // The ship starts at (400, 600) and loops its idle animation while act moves it.
        plan = new SpineGroup("main/anims/others/plan.json");
        plan.setPosition(400, 600);
        addActor(plan);
        plan.setScale(1.5f);
        plan.playAnim("idle", true);
    }

    /** 添加头像，点击弹出头像对话框 */
    private void addAvatar() {
        avatar2 = new Avatar2();
        avatar2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The sound reference is kept in a field so hide and dispose can pause or stop the
                // last sound played.
                sound = Assets.get().get("music/voice/sfx_button_in.mp3");
                sound.play();
                Window.WindowStyle style = new Window.WindowStyle();
                style.titleFont = new NativeFont();

                // Shown with an empty title and the default native font.
                new AvatarDialog("", style).show(MainStage2.this);
            }
        });
        addActor(avatar2);
    }

    /** 活动、课程、家长各个入口的按钮 */
    private void addMenu() {
        mMenuHorizontalGroup = new HorizontalGroup();

        Image menuActivity = new Image(mMenuTextures[0] = new Texture("main/imgs/ic_activity.png"));
        mMenuHorizontalGroup.addActor(menuActivity);
        Image menuCourse = new Image(mMenuTextures[1] = new Texture("main/imgs/ic_curriculum.png"));
        mMenuHorizontalGroup.addActor(menuCourse);
        Image menuParent = new Image(mMenuTextures[2] = new Texture("main/imgs/ic_parent.png"));
        mMenuHorizontalGroup.addActor(menuParent);

        // The extra 90 covers the two 45-unit gaps set by space(45). The height is the tallest
        // icon.
        mMenuHorizontalGroup.setSize(menuActivity.getWidth() + menuCourse.getWidth() + menuParent.getWidth() + 90, Math.max(Math.max(menuActivity.getHeight(), menuCourse.getHeight()), menuParent.getHeight()));
        // Places the group flush with the top and 30 units in from the right edge.
        mMenuHorizontalGroup.setPosition(getWidth() - mMenuHorizontalGroup.getWidth() - 30, getHeight() - mMenuHorizontalGroup.getHeight());
        mMenuHorizontalGroup.space(45);

        menuActivity.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // touchUp is overridden without a hit test, so navigation runs on any release of a
                // touch that began on the icon. The red channel goes back to 1 after the 0.8 press
                // tint.
                event.getListenerActor().getColor().r = 1;
                gotoActivityCenter();
                sound = Assets.get().get("music/voice/sfx_button_in.mp3");
                sound.play();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Dims red while pressed. Returning true is what makes touchUp arrive.
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }
        });
        menuCourse.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1;
                gotoCourseCenter();
                sound = Assets.get().get("music/voice/sfx_button_in.mp3");
                sound.play();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }
        });
        menuParent.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1;
                gotoParentCenter();
                sound = Assets.get().get("music/voice/sfx_button_in.mp3");
                sound.play();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }
        });


        addActor(mMenuHorizontalGroup);
    }

    /** 滚动停止后对齐到整页并切换当前页，同时移动飞船 */
    @Override
    public void act(float delta) {
        // Runs once per release, only after panning and flinging have stopped. Example with width
        // 1280: scrollX 1500 leaves 220, which is within 20% (256), so it snaps back to 1280. At
        // 1700 the remainder is 420. Positive velocity snaps to 1280, otherwise to 1280 - 420 +
        // 1700 = 2560.
        if (!mScrollPane.isPanning() && !mScrollPane.isFlinging() && !isScrollPaneTouch) {
            isScrollPaneTouch = true;
            float cScrollX = mScrollPane.getScrollX();
            float surplusX = cScrollX % getWidth();
            if (surplusX <= getWidth() * 0.2f) {
                mScrollPane.setScrollX(cScrollX - surplusX);
            } else if (mScrollPane.getVelocityX() > 0) {
                mScrollPane.setScrollX(cScrollX - surplusX);
            } else {
                mScrollPane.setScrollX(getWidth() - surplusX + cScrollX);
            }

            // The snapped scrollX divided by width gives the page index, e.g. 2560 / 1280 = 2.
            BasePage currentPage = (BasePage) mTable.getChildren().get((int) (mScrollPane.getScrollX() / getWidth()));
            if (this.currentPage != currentPage) {
                this.currentPage = currentPage;

                // Hides every page's dogs and stops every page's sound before the new page plays
                // its walk-in.
                for (Actor actor : mTable.getChildren()) {
                    if (((BasePage) actor).dog != null) ((BasePage) actor).dog.setVisible(false);
                    if (((BasePage) actor).dogSide != null)
                        ((BasePage) actor).dogSide.setVisible(false);
                    ((BasePage) actor).stopSound();
                }

                // The walk-in direction follows the sign of the last scroll velocity.
                if (mScrollPane.getVelocityX() > 0) {
                    // right
                    currentPage.walkIntoRight();
                } else {
                    // left
                    currentPage.walkIntoLeft();
                }
                // Clears the velocity so a later snap does not reuse an old direction.
                mScrollPane.setVelocityX(0);
            }
        }

        // The ship turns around once it is two of its widths past either edge. At the left edge it
        // flips and speed becomes -1, so it moves right. Past width + 2 * its width it flips back
        // and moves left.
        if (plan != null && plan.getX() <= -plan.getWidth() * 2) {
            plan.getSpine().getSkeleton().setFlipX(true);
            planSpeed = -1;
        } else if (plan != null && plan.getX() >= getWidth() + plan.getWidth() * 2) {
            plan.getSpine().getSkeleton().setFlipX(false);
            planSpeed = +1;
        }
        plan.setX(plan.getX() - planSpeed);

        super.act(delta);
    }

    /** 这里就是播放背景音乐的地方，以及狗狗的动画 */
    @Override
    public void show() {
        super.show();

        // Only the current page gets show, so only that page starts its own animation or sound.
        for (Actor actor : mTable.getChildren()) {
            if (actor instanceof BasePage) {
                if (currentPage == actor) {
                    ((BasePage) actor).show();
                }
            }
        }

        if (!isInit) {
            currentPage.jumpInto();
            isInit = true;
        }
        // Background music plays at half volume when the setting is on; the setting defaults to
        // on.
        if (PrefManager.get().preSettings.getBoolean("sp_bg_music_enable", true)) {
            playMusic("music/bgm/bgm.mp3", true, 0.5f, 1.0f);
        }
    }

    /** 进入家长中心，需先通过密码键盘 */
    void gotoParentCenter() {
        showPwdKeyboard(new Runnable() {
            @Override
            public void run() {
                // The parents stage is created lazily. The first visit goes through the loading
                // stage; later visits fade straight to the cached stage.
                if (MainGame.get().parentsStage == null) {
                    MainGame.get().parentsStage = new ParentsStage();
                    MainGame.get().loadingStage.show(MainGame.get().parentsStage);
                    StageAnim.fade(MainStage2.this, MainGame.get().loadingStage, null);
                } else {
                    StageAnim.fade(MainStage2.this, MainGame.get().parentsStage, null);
                }
            }
        });
    }

    /** 进入到课程中心 */
    void gotoCourseCenter() {
        showPwdKeyboard(new Runnable() {
            @Override
            public void run() {
                // attention: 目前使用 gdx.app 代替 context
                Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                // After the platform call, this stage is hidden rather than replaced by another
                // stage.
                MainStage2.this.hide(true);
            }
        });
    }

    /** 消息中心 */
    void gotoActivityCenter() {
        showPwdKeyboard(new Runnable() {
            @Override
            public void run() {
                Platform.get().getAppManager().gotoMessageCenter(Gdx.app);
                MainStage2.this.hide(true);
            }
        });
    }

    /** 开启家长密码键盘时先弹出键盘验证，否则直接跳转
     * @param gotoRunnable 验证通过后执行的跳转
     * */
    private void showPwdKeyboard(Runnable gotoRunnable) {
        // The keyboard defaults to on. If it is turned off, the navigation runs at once.
        if (PrefManager.get().preSettings.getBoolean("sp_parent_pwd_keyboard_enable", true)) {
            Window.WindowStyle style = new Window.WindowStyle();
            style.titleFont = new NativeFont();
            new ParentCodeKeyboard("", style, gotoRunnable).show(this);
        } else {
            gotoRunnable.run();
        }
    }

    /** 点击房屋进入对应的课程 */
    @Override
    public void onClick(PageType type) {
        // Each house click builds a new course stage and shows it through the loading stage. An
        // exception is printed and leaves the main stage in place.
        switch (type) {
            case RZ:
                try {
                    BaseStage stage = new RzStage();
                    MainGame.get().loadingStage.show(stage);
                    StageAnim.fade(MainStage2.this, MainGame.get().loadingStage, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MA:
                try {
                    /** 数学入口 */
                    BaseStage stage = new MathStage();
                    MainGame.get().loadingStage.show(stage);
                    StageAnim.fade(MainStage2.this, MainGame.get().loadingStage, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case EN:
                try {
                    BaseStage stage = new EnglishStage();
                    MainGame.get().loadingStage.show(stage);
                    StageAnim.fade(MainStage2.this, MainGame.get().loadingStage, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LO:
                try {
                    BaseStage stage = new LogicStage();
                    MainGame.get().loadingStage.show(stage);
                    StageAnim.fade(MainStage2.this, MainGame.get().loadingStage, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Pauses only the last sound played, as held in the sound field.
        if (sound != null)
            sound.pause();
    }

    /** 释放背景纹理并停止音效 */
    @Override
    public void dispose() {
        super.dispose();
        // The background and menu textures are owned here and are not freed by super.dispose().
        if (mBackgroundTexture != null) mBackgroundTexture.dispose();
        // Slots still null (menu not built) are skipped.
        for (Texture texture : mMenuTextures) {
            if (texture != null) texture.dispose();
        }
        if (sound != null)
            sound.stop();
    }

    /** 修改头像 */
    @Override
    public void updateAvatar(URI uri) {
        avatar2.updateAvatar(uri);
    }

    /** 路标的按钮，点击滚动到下一页，最后一页回到第一页 */
    @Override
    public void onGuidePostClick(BasePage page) {
        sound = Assets.get().get("music/voice/sfx_dianji_zhishipai.mp3");
        sound.play();

        try {
            mScrollPane.setVelocityX(0);
            // Looked up by identity among the enum values.
            int index = pageTypes.indexOf(page.mPageType, true);
            // The last page wraps back to x = 0. Any other page scrolls to the next column, e.g.
            // index 1 goes to 2 * width. Exceptions are silently ignored.
            if (page.mPageType == pageTypes.get(pageTypes.size - 1)) {
                mScrollPane.setScrollX(0);
            } else {
                mScrollPane.setScrollX(getWidth() * (index + 1));
            }
        } catch (Exception e) {
        }
    }
}
