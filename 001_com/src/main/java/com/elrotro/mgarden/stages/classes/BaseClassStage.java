/*
 * Base stage for screens that list lessons or videos of one class type: it fetches the class list
 * through ClassManager, keeps the result and a per-user progress log, and updates button states
 * and a reminder animation from them. Each fetch runs a callback that sets classInfoLoaded and
 * calls onClassInfoLoaded. The fetch is started in the constructor when the app's package name is
 * com.elrotro.mgarden, in onLoadFinish otherwise, and again on every show() and ClazzObservable
 * notification. show() subscribes the stage to ClazzObservable and SqljetDatabaseOpenHelper, and
 * dispose() unsubscribes it. The same package-name test picks the navigation: a back button that
 * fades to the main stage, or a corner menu behind a parent-code keyboard with
 * double-press-to-exit on back.
 */
package com.elrotro.mgarden.stages.classes;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;
import cn.mirato.algorithm.synclog.ClsAndChSyncTask;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.stages.main.Avatar;
import com.elrotro.mgarden.stages.main.AvatarDialog;
import com.elrotro.mgarden.stages.main.UpdateGroup;
import com.elrotro.mgarden.stages.other.ConfirmGroup;
import com.elrotro.mgarden.stages.parents.ParentCodeKeyboard;
import com.elrotro.mgarden.stages.parents.ParentsStage;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.PlayManager;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.ImageButton;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.mwplay.nativefont.NativeFont;

public class BaseClassStage extends BaseStage implements Observer {
    /**
     * Read by onClassInfoLoaded and updateRemind; updateRemind expects each name to hold an
     * integer from character 5 on.
     */
    protected SnapshotArray<ClazzButton> clazzButtons      = new SnapshotArray<ClazzButton>();
    /**
     * Holds lesson data only when type.kind is lesson; videoInfos is used for video. Both are
     * re-read from ClassManager after every load.
     */
    protected HashMap<String, ClassResult.ClassInfo> classInfos;
    protected HashMap<String, ClassResult.VideoInfo> videoInfos;
    protected ScrollPane                             mScrollPane;
    protected Group                                  mRootGroup;
    protected TextureAtlas                           mTextureAtlas;
    protected ClassResult.CommonInfo                 commonInfo;
    /**
     * Progress of the current uid from the platform, keyed by string; it is passed to each
     * button's refreshState.
     */
    protected Map<String, List<Map<String, String>>> mClsAndChProgressLog;
    /**
     * Null until remind() creates it; moveRemindTo does nothing while it is null.
     */
    protected SpineGroup                             remind;
    private   HorizontalGroup                        mMenuHorizontalGroup;
    /**
     * Time of the previous back press in milliseconds. It starts at 0, so the first press is never
     * within 2500 ms.
     */
    private   long                                   lastTime;
    protected ClassManager.ClassType                 type;
    /**
     * Made by checkCommon when common files need loading; disposed in dispose().
     */
    private   CommonLoadingGroup                     loadingGroup;
    /**
     * False until the first load callback runs; update() uses it to skip database-driven refreshes
     * before then.
     */
    protected boolean                                classInfoLoaded;
    /**
     * Stored by addBack and run by StageAnim.fade in onBack; null if addBack was never called.
     */
    private   Runnable                               backRun;

    public BaseClassStage(final ClassManager.ClassType type) {
        this.type = type;
        // 异步加载课程信息
        if ("com.elrotro.mgarden".equals(Platform.get().getAppManager().getPackageName())) {
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    classInfoLoaded = true;
                    onClassInfoLoaded();
                }
            };
            if (type.kind == ClassManager.ClassKind.lesson) {
                ClassManager.get().getClassList(type, run);
                // The map is read right after the request is made and read again in
                // onClassInfoLoaded once the callback runs.
                classInfos = ClassManager.get().getClassInfos(type);
            } else if (type.kind == ClassManager.ClassKind.video) {
                ClassManager.get().getClassVideoList(type, run);
                videoInfos = ClassManager.get().getVideoInfos(type);
            }
        }
    }

    /**
     * Re-reads the progress log and the class data. For lessons it also checks the common files
     * and refreshes every button's state. For both kinds it then moves the reminder.
     */
    protected void onClassInfoLoaded() {
        mClsAndChProgressLog = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());
        if (type.kind == ClassManager.ClassKind.lesson) {
            classInfos = ClassManager.get().getClassInfos(type);
            // The result is ignored here; when files are missing or flagged for update, the
            // loading group is shown as a side effect.
            checkCommon();
            for (ClazzButton clazzButton : this.clazzButtons) {
                clazzButton.refreshState(type, mClsAndChProgressLog);
            }
        } else if (type.kind == ClassManager.ClassKind.video) {
            videoInfos = ClassManager.get().getVideoInfos(type);
        }
        updateRemind();
    }

    /**
     * Among buttons in state BUY_DOWNLOAD_UNLOCK_LATEST, picks the one whose name suffix from
     * index 5 parses to the largest integer. For names "class3" and "class12" the suffixes are 3
     * and 12, so class12 wins. On a tie the earlier button stays. If no button matches, null is
     * passed and moveRemindTo returns.
     */
    private void updateRemind() {
        ClazzButton button = null;
        for (ClazzButton clazzButton : this.clazzButtons) {
            ClazzButton.State state = clazzButton.getState();
            if (state == ClazzButton.State.BUY_DOWNLOAD_UNLOCK_LATEST) {
                if (button != null) {
                    try {
                        if (Integer.parseInt(clazzButton.getName().substring(5)) >
                                Integer.parseInt(button.getName().substring(5))) {
                            button = clazzButton;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    button = clazzButton;
                }
            }
        }
        moveRemindTo(button);
    }

    /**
     * Returns true when there is no common info, or when common.dex exists and neither zip_update
     * nor dex_update is 1. Otherwise it shows a loading group and returns false.
     */
    public boolean checkCommon() {
        boolean done = true;
        commonInfo = ClassManager.get().getCommonInfo();
        if (commonInfo != null) { // 加载公共处理
            File file = new File(Platform.get().getAppManager().getAbsPath() + "classes/common/common.dex");
            if (!file.exists() || commonInfo.getZip_update() == 1 || commonInfo.getDex_update() == 1) {
                // A loading group still attached to a stage is reused and raised above the other
                // actors. If it is absent or detached, a new one is made.
                if (loadingGroup != null && loadingGroup.getStage() != null) {
                    // 加载中显示到最顶层
                    loadingGroup.toFront();
                } else {
                    this.loadingGroup = new CommonLoadingGroup(this);
                }
                done = false;
            }
        }
        return done;
    }

    @Override
    public void onLoadFinish() {
        if (!"com.elrotro.mgarden".equals(Platform.get().getAppManager().getPackageName())) {
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    classInfoLoaded = true;
                    onClassInfoLoaded();
                }
            };
            if (type.kind == ClassManager.ClassKind.lesson) {
                ClassManager.get().getClassList(type, run);
                classInfos = ClassManager.get().getClassInfos(type);
            } else if (type.kind == ClassManager.ClassKind.video) {
                ClassManager.get().getClassVideoList(type, run);
                videoInfos = ClassManager.get().getVideoInfos(type);
            }
            UpdateGroup.checkUpdate(this, false, null);
        }
    }

    /**
     * Builds the corner menu, avatar and title. It does this only when the package is not
     * com.elrotro.mgarden.
     */
    protected void showMenu() {
        if (!"com.elrotro.mgarden".equals(Platform.get().getAppManager().getPackageName())) {
            TextureAtlas mainAtlas = assets.get("main/imgs/main.atlas");
            TextureAtlas homeAtlas = assets.get("main/imgs/homeicon.atlas");
            BaseImage ui_rank = new BaseImage(mainAtlas, "ui_rank");
            BaseImage ui_bag = new BaseImage(mainAtlas, "UI_bag");
            BaseImage lessonBaseImage = new BaseImage(homeAtlas, "ic_class_center");
            BaseImage msgBaseImage = new BaseImage(homeAtlas, "ic_message_center");
            BaseImage parentImage = new BaseImage(homeAtlas, "ic_parent_assistant");
            BaseImage activityBaseImage = new BaseImage("main/imgs/ic_more.png");
            ui_rank.setPosition(getLeft() - 18, 2);
            ui_bag.setPosition(getRight() - 20, 20, Align.bottomRight);
            // With Align.topRight the point is the image's top-right corner: 30 px in from the
            // right edge and 13 px below the top.
            parentImage.setPosition(getRight() - 30, getHeight() - 13, Align.topRight);
            // getX() is the parent icon's left edge, so this icon's bottom-right corner sits 20 px
            // left of it on the same baseline. The activity icon is chained the same way.
            lessonBaseImage.setPosition(parentImage.getX() - 20, parentImage.getY(), Align.bottomRight);
            activityBaseImage.setPosition(lessonBaseImage.getX() - 20, lessonBaseImage.getY(), Align.bottomRight);
            // A centered origin makes the pulse below scale around the icon's middle.
            activityBaseImage.setOrigin(Align.center);
            // In examine mode the three icons are not added, though their listeners are still
            // attached below.
            if (!PlayManager.get().isExamine()) {
                addActors(parentImage, lessonBaseImage, activityBaseImage);
                // Two quick bumps to 1.2x, each 0.3 s up and 0.3 s back, then a 1 s pause,
                // repeated forever.
                activityBaseImage.addAction(Actions.forever(Actions.sequence(
                        Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.sineIn),
                        Actions.scaleTo(1f, 1f, 0.3f), Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.sineIn),
                        Actions.scaleTo(1f, 1f, 0.3f), Actions.delay(1))));
            }
            parentImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showPwdKeyboard(new Runnable() {
                        @Override
                        public void run() {
                            // The parents stage is built on first use and shown through the
                            // loading stage. Later taps fade straight to the existing instance.
                            if (MainGame.get().parentsStage == null) {
                                MainGame.get().parentsStage = new ParentsStage();
                                MainGame.get().loadingStage.show(MainGame.get().parentsStage);
                                StageAnim.fade(BaseClassStage.this, MainGame.get().loadingStage, null);
                            } else {
                                StageAnim.fade(BaseClassStage.this, MainGame.get().parentsStage, null);
                            }
                        }
                    });
                }
            });
            msgBaseImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showPwdKeyboard(new Runnable() {
                        @Override
                        public void run() {
                            Platform.get().getAppManager().gotoMessageCenter(Gdx.app);
                            hide(true);
                        }
                    });
                }
            });
            lessonBaseImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showPwdKeyboard(new Runnable() {
                        @Override
                        public void run() {
                            Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                            hide(true);
                        }
                    });
                }
            });
            activityBaseImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Platform.get().getAppManager().gotoActivityCenter(Gdx.app);
                    hide(true);
                }
            });
            avatar = new Avatar();
            addActor(avatar);

            avatar.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Window.WindowStyle windowStyle = new Window.WindowStyle();
                    windowStyle.titleFont = new NativeFont();
                    AvatarDialog dialog = new AvatarDialog("", windowStyle);
                    dialog.show(BaseClassStage.this);
                }
            });

            // Picks the title image by class type; any type other than EN, MA, LO or RZ falls back
            // to the English title.
            BaseImage classTitle = new BaseImage(type == ClassManager.ClassType.EN ? "classes/enlish/title.png" :
                                                             type == ClassManager.ClassType.MA ?
                                                                     "classes/math/imgs/title.png" :
                                                                     type == ClassManager.ClassType.LO ?
                                                                             "classes/logic/imgs/title.png" :
                                                                             type == ClassManager.ClassType.RZ ?
                                                                                     "classes/sinology" +
                                                                                             "/imgs/title.png" :
                                                                                     "classes/enlish/title.png");
            // Centered horizontally, 84 px below the top of the stage.
            classTitle.setPosition((getWidth() - classTitle.getWidth()) / 2,
                    getHeight() - 84);
            addActor(classTitle);
        }
    }

    /**
     * Places two icons in a horizontal group at the top right, 30 px in from the edge. The group's
     * width is both icon widths plus the 45 px spacing.
     */
    private void addMenu() {
        mMenuHorizontalGroup = new HorizontalGroup();
        Image ice_huodong = new Image(new Texture("main/imgs/ic_activity.png"));
        mMenuHorizontalGroup.addActor(ice_huodong);
        Image ice_class = new Image(new Texture("main/imgs/ic_curriculum.png"));
        mMenuHorizontalGroup.addActor(ice_class);
        mMenuHorizontalGroup.setSize(ice_huodong.getWidth() + ice_class.getWidth() +
                45, Math.max(ice_huodong.getHeight(), ice_class.getHeight()));
        addActor(mMenuHorizontalGroup);
        mMenuHorizontalGroup.setPosition(getWidth() - mMenuHorizontalGroup.getWidth() - 30,
                getHeight() - mMenuHorizontalGroup.getHeight());
        mMenuHorizontalGroup.space(45);
        ice_huodong.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1f;
                gotoActivityCenter();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch so touchUp is delivered. The red channel is
                // dimmed to 0.8 as pressed feedback and set back to 1 on release.
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }
        });
        ice_class.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 1f;
                gotoCourseCenter();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.getListenerActor().getColor().r = 0.8f;
                return true;
            }
        });
    }

    /**
     * Opens the course center with argument "1" after the parent check, then hides this stage.
     */
    void gotoCourseCenter() {
        showPwdKeyboard(new Runnable() {
            @Override
            public void run() {
                Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                hide(true);
            }
        });
    }

    /**
     * Opens the message center after the parent check, then hides this stage.
     */
    void gotoActivityCenter() {
        showPwdKeyboard(new Runnable() {
            @Override
            public void run() {
                Platform.get().getAppManager().gotoMessageCenter(Gdx.app);
                hide(true);
            }
        });
    }

    /**
     * When the preference is on, which is the default, the target action goes to a parent-code
     * keyboard dialog. When it is off, the action runs at once.
     */
    private void showPwdKeyboard(Runnable gotoRunnable) {
        if (PrefManager.get().preSettings.getBoolean("sp_parent_pwd_keyboard_enable", true)) {
            Window.WindowStyle windowStyle = new Window.WindowStyle();
            windowStyle.titleFont = new NativeFont();
            ParentCodeKeyboard parentCodeKeyboard = new ParentCodeKeyboard("", windowStyle, gotoRunnable);
            parentCodeKeyboard.show(BaseClassStage.this);
        } else {
            gotoRunnable.run();
        }
    }

    @Override
    public void show() {
        super.show();
        // Background music plays only for lesson screens, and only while the music preference is
        // on (default true).
        if (type.kind == ClassManager.ClassKind.lesson
                && PrefManager.get().preSettings.getBoolean("sp_bg_music_enable", true)) {
            playMusic("music/bgm/bgm_class.mp3", true, 1f, 1f);
        }
        // java.util.Observable ignores a second add of the same observer, so repeated show() calls
        // do not duplicate notifications.
        ClazzObservable.getInstance().addObserver(this);
        SqljetDatabaseOpenHelper.getInstance().addObserver(this);
        // 更新课程信息
        Runnable run = new Runnable() {
            @Override
            public void run() {
                classInfoLoaded = true;
                onClassInfoLoaded();
            }
        };
        // The list is fetched again on every show, so the states are refreshed each time the
        // screen returns.
        if (type.kind == ClassManager.ClassKind.lesson) {
            ClassManager.get().getClassList(type, run);
            classInfos = ClassManager.get().getClassInfos(type);
        } else if (type.kind == ClassManager.ClassKind.video) {
            ClassManager.get().getClassVideoList(type, run);
            videoInfos = ClassManager.get().getVideoInfos(type);
        }
    }

    /**
     * Lays the given images out in one row of a table and wraps it in a full-stage ScrollPane. The
     * table becomes mRootGroup, so the reminder added later scrolls with the content.
     */
    protected void setBackground(final String... bkGroundRes) {
        Table bgTable = new Table();
        bgTable.defaults().expandX();
        for (String image : bkGroundRes) {
            BaseImage bkImage = new BaseImage(image);
            bgTable.add(bkImage);
        }
        mRootGroup = bgTable;
        mScrollPane = new ScrollPane(bgTable);
        mScrollPane.setFlingTime(1.f);
        // In libgdx the arguments are overscroll distance, minimum speed and maximum speed. Here
        // the distance is getLeft().
        mScrollPane.setupOverscroll(getLeft(), 30, 200);
        mScrollPane.setSize(getWidth(), getHeight());
        addActor(mScrollPane);
        if (PlayManager.get().isExamine()) { // 审核的时候，禁止滑动
            mScrollPane.clearListeners();
        }
    }

    /**
     * run is stored even when no button is added, because onBack also uses it. The button itself
     * exists only under the com.elrotro.mgarden package.
     */
    protected void addBack(TextureAtlas atlas, final Runnable run) {
        backRun = run;
        if ("com.elrotro.mgarden".equals(Platform.get().getAppManager().getPackageName())) {
            ImageButton backBtn = new ImageButton(atlas.findRegion("ic_back"));
            backBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The last actor added is the topmost one. If it is a confirm dialog, back
                    // closes the dialog instead of leaving the screen.
                    Actor topActor = getActors().peek();
                    if (topActor instanceof ConfirmGroup) {
                        ((ConfirmGroup) topActor).hide();
                    } else {
                        ClassLoadingGroup.onBack();
                        StageAnim.fade(BaseClassStage.this, MainGame.get().mainStage, run);
                    }
                }
            });
            // Anchored by its top-left corner, 20 px in from the left and 20 px below the top.
            backBtn.setPosition(getLeft() + 20, getHeight() - 20, Align.topLeft);
            addActor(backBtn);
        }
    }

    /**
     * Creates the looping "idle" spine animation on first call only, so jsonName is ignored
     * afterwards. It places the animation's right edge at the target's horizontal center and its
     * bottom at the target's vertical middle. For a target at x=100, width 80, scale 1 and a
     * reminder 50 wide, x = 100 + 40 - 50 = 90. mRootGroup must already be set by setBackground.
     */
    protected void remind(String jsonName, Actor toActor) {
        if (remind == null) {
            remind = new SpineGroup(jsonName);
            remind.playAnim("idle", true);
        }
        remind.setPosition(toActor.getX() + toActor.getWidth() * toActor.getScaleX() / 2 - remind.getWidth(),
                toActor.getY() + toActor.getHeight() * toActor.getScaleY() * 0.5f);
        remind.setTouchable(Touchable.disabled);
        mRootGroup.addActor(remind);
    }

    protected void moveRemindTo(Actor toActor) {
        if (remind == null || toActor == null) {
            return;
        }
        // Cancels any move still in progress so a new target does not stack with an old animation.
        remind.clearActions();
        float toX = toActor.getX() + toActor.getWidth() * toActor.getScaleX() / 2 - remind.getWidth();
        float toY = toActor.getY() + toActor.getHeight() * toActor.getScaleY() * 0.5f;
        remind.addAction(Actions.moveTo(toX, toY, 0.5f, Interpolation.circleOut));
    }

    /**
     * Detaches the reminder but keeps the instance; a later remind() re-adds it at the new target.
     */
    public void hideRemind() {
        if (remind != null) {
            remind.remove();
        }
    }

    /**
     * 根据当前界面类型和ID获取课程ID，如en003输出l00en003
     *
     * @param id 原id
     * @return 课程Id
     */
    protected final String toClassId(int id) {
        // Pads the id to three digits after "l00" and the lowercase type name. Type MA with id 7
        // gives l00ma007, id 42 gives l00ma042, and id 150 gives l00ma150. Ids of 1000 or more are
        // appended unpadded.
        com.badlogic.gdx.utils.StringBuilder stringBuilder = new com.badlogic.gdx.utils.StringBuilder("l00");
        stringBuilder.append(type.name().toLowerCase());
        if (id < 10) {
            stringBuilder.append("00");
        } else if (id < 100) {
            stringBuilder.append("0");
        }
        stringBuilder.append(id);
        return stringBuilder.toString();
    }

    @Override
    public void onBack() {
        // Under other packages, a second back press within 2500 ms of the previous one exits the
        // app. Each press updates lastTime.
        if (!"com.elrotro.mgarden".equals(Platform.get().getAppManager().getPackageName())) {
            long now = System.currentTimeMillis();
            if (now - lastTime < 2500) {
                Gdx.app.exit();
            }
            lastTime = now;
        } else {
            // Under the com.elrotro.mgarden package this matches the back button: close a top
            // confirm dialog, otherwise fade to the main stage and run backRun.
            Actor topActor = getActors().peek();
            if (topActor instanceof ConfirmGroup) {
                ((ConfirmGroup) topActor).hide();
            } else {
                ClassLoadingGroup.onBack();
                StageAnim.fade(this, MainGame.get().mainStage, backRun);
            }
        }
    }

    @Override
    public void dispose() {
        // The loading group is disposed first, then the stage. Both observers are removed so
        // notifications stop reaching the disposed stage.
        if (loadingGroup != null) {
            this.loadingGroup.dispose();
        }
        super.dispose();
        ClazzObservable.getInstance().deleteObserver(this);
        SqljetDatabaseOpenHelper.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Class data changed: the list is fetched again for this stage's kind.
        if (o instanceof ClazzObservable) {
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    classInfoLoaded = true;
                    onClassInfoLoaded();
                }
            };
            if (type.kind == ClassManager.ClassKind.lesson) {
                ClassManager.get().getClassList(type, run);
                classInfos = ClassManager.get().getClassInfos(type);
            } else if (type.kind == ClassManager.ClassKind.video) {
                ClassManager.get().getClassVideoList(type, run);
                videoInfos = ClassManager.get().getVideoInfos(type);
            }
        } else if (o instanceof SqljetDatabaseOpenHelper) {
            // A lesson wrote its progress to garden.db: its new rows join the provider the map reads.
            Map<String, ArrayList<Map<String, String>>> progress = new ClsAndChSyncTask(UserInfo.get().getUid()).getData();
            if (progress != null) {
                // The "ch" and "cls" lists are passed to the platform separately. When progress is
                // null, nothing is saved, but the re-read below still runs.
                Platform.get().getAppManager().saveClsAndCh(progress.get("ch"), progress.get("cls"));
            }
            // It then re-reads progress, once the first class list load has completed, because
            // before that the class data may not be ready.
            if (classInfoLoaded) {
                onClassInfoLoaded();
            }
        }
    }
}
