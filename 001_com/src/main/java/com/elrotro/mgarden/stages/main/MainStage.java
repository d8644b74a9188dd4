/*
 * Builds and runs the main hub screen. Once the assets queued in the constructor have loaded,
 * onLoadFinish lays out the sky, two drifting clouds, the animated Spine buildings with their
 * overlay images and the top-bar icons, then wires up the listeners. Tapping a building reads its
 * user object, which is either a stage class created by reflection or a ClassType wrapped in a
 * VideoClassStage, and fades to the shared loading stage with that target. Parent-area icons go
 * through showPwdKeyboard. A self-rescheduling randomAnim chain, cloud scrolling in act and
 * double-press exit in onBack run for as long as the stage lives.
 */
package com.elrotro.mgarden.stages.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.stages.classes.EnglishStage;
import com.elrotro.mgarden.stages.classes.LogicStage;
import com.elrotro.mgarden.stages.classes.MathStage;
import com.elrotro.mgarden.stages.classes.RzStage;
import com.elrotro.mgarden.stages.classes.VideoClassStage;
import com.elrotro.mgarden.stages.parents.ParentCodeKeyboard;
import com.elrotro.mgarden.stages.parents.ParentsStage;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.ClassManager.ClassType;
import com.elrotro.mgarden.utils.datautil.PlayManager;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseSpine;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.platform.Platform;

import net.mwplay.nativefont.NativeFont;

public class MainStage extends BaseStage {
    /**
     * Animated buildings; each of them except petSpine gets the shared class listener, and
     * petSpine only replays an animation when tapped.
     */
    private SpineGroup enSpine, rzSpine, maSpine, loSpine, hiSpine, chSpine, seSpine, liSpine, geSpine, petSpine;
    private BaseImage sky, cloud1, cloud2, imgRank, imgBag, hill, en_bg, ch_front, lo_bg, lo_1, lo_2, ma_door, ma_roller,
            hi_1, ge_front, imgLessons, imgMessage, imgParent, imgAward;

    private TextureAtlas mainAtlas, homeAtlas;

    /**
     * Horizontal cloud speed in stage units per second, scaled by delta in cloudFloat; for
     * example, a 20 ms frame moves a cloud 0.5 units left.
     */
    private float cloudSpeed = 25f;

    public MainStage() {
        // Queues the resources under R.main for loading; onLoadFinish reads them back through
        // assets.get.
        assets.addDir(R.main.class);
    }

    @Override
    public void onLoadFinish() {
        mainAtlas = assets.get("main/imgs/main.atlas");
        homeAtlas = assets.get("main/imgs/homeicon.atlas");
        BaseImage bg = new BaseImage("main/imgs/bg.png");
        sky = new BaseImage("main/imgs/sky.png");
        cloud1 = new BaseImage("main/imgs/cloud.png");
        cloud2 = new BaseImage("main/imgs/cloud.png");
        // The sky hangs from the top-left corner. cloud1 is centred on x = 0 and cloud2 on the
        // right edge, so the two clouds are spaced one stage width apart as they scroll.
        sky.setPosition(0, getHeight(), Align.topLeft);
        cloud1.setPosition(0, getHeight() + 2, Align.top);
        cloud2.setPosition(getWidth(), getHeight() + 2, Align.top);

        // Actors added later draw on top, so the background covers the sky and clouds wherever it
        // is opaque.
        addActors(sky, cloud1, cloud2, bg);

        enSpine = new SpineGroup("main/anims/classes/house3a052.json");//英语
        rzSpine = new SpineGroup("main/anims/classes/hzxt052.json");//认知
        maSpine = new SpineGroup("main/anims/classes/house2a052.json");//数学
        loSpine = new SpineGroup("main/anims/classes/mgc052.json");//逻辑
        hiSpine = new SpineGroup("main/anims/classes/sgj052.json");//历史
        chSpine = new SpineGroup("main/anims/classes/house2cc.json");//语文
        seSpine = new SpineGroup("main/anims/classes/kxts052.json");//科学
        liSpine = new SpineGroup("main/anims/classes/house3c052.json");//力学
        geSpine = new SpineGroup("main/anims/classes/house1c.json");//地理
        petSpine = new SpineGroup("main/anims/others/cwd052.json");//萌宠家园

        // The kind of user object picks the route in classListener: a Class is instantiated
        // directly, and a ClassType opens a VideoClassStage. petSpine gets no user object.
        enSpine.setUserObject(EnglishStage.class);
        rzSpine.setUserObject(RzStage.class);
        maSpine.setUserObject(MathStage.class);
        loSpine.setUserObject(LogicStage.class);
        hiSpine.setUserObject(ClassType.HI);
        chSpine.setUserObject(ClassType.CH);
        seSpine.setUserObject(ClassType.SE);
        liSpine.setUserObject(ClassType.LI);
        geSpine.setUserObject(ClassType.GE);

        enSpine.setPosition(382, 178);
        rzSpine.setPosition(415, 460);
        maSpine.setPosition(418, 311);
        loSpine.setPosition(1050, 307);
        hiSpine.setPosition(917, 454);
        chSpine.setPosition(743, 401);
        seSpine.setPosition(1060, 470);
        liSpine.setPosition(681, 275);
        geSpine.setPosition(700, 148);
        petSpine.setPosition(737, 529);

        // Must follow setPosition, because initClassSpines shifts each group by its spine offset
        // relative to the position set here.
        initClassSpines(enSpine, rzSpine, maSpine, loSpine, hiSpine, chSpine, seSpine, liSpine, geSpine, petSpine);

        ch_front = new BaseImage(mainAtlas, "CH_front");
        en_bg = new BaseImage(mainAtlas, "EN_bg");
        ge_front = new BaseImage(mainAtlas, "GE_front");
        hill = new BaseImage(mainAtlas, "growing_bg");
        hi_1 = new BaseImage(mainAtlas, "HI");
        lo_bg = new BaseImage(mainAtlas, "LO_bg");
        lo_1 = new BaseImage(mainAtlas, "LO1");
        lo_2 = new BaseImage(mainAtlas, "LO2");
        ma_door = new BaseImage(mainAtlas, "MA_door");
        ma_roller = new BaseImage(mainAtlas, "MA_roller");

        ch_front.setPosition(689, 383);
        en_bg.setPosition(418, 167);
        ge_front.setPosition(627, 93);
        hill.setPosition(560, 544);
        hi_1.setPosition(923, 420);
        lo_bg.setPosition(957, 295);
        lo_1.setPosition(913, 291);
        lo_2.setPosition(1077, 307);
        ma_door.setPosition(309, 296);
        ma_roller.setPosition(267, 332);

        // With touch disabled, these overlays return no hit, so taps on them fall through to the
        // building spines beneath.
        disTouchables(ch_front, en_bg, ge_front, hill, hi_1, lo_bg, lo_1, lo_2, ma_door, ma_roller);

        // The order interleaves overlays with their buildings, for example chSpine then ch_front
        // and maSpine then ma_door, so each front piece draws over its building.
        addActors(hill, petSpine, seSpine, rzSpine, hiSpine, hi_1, chSpine, ch_front, lo_bg, loSpine, ma_roller, maSpine, ma_door, liSpine,  enSpine, en_bg, geSpine, ge_front);

        imgRank = new BaseImage(mainAtlas, "ui_rank");
        imgBag = new BaseImage(mainAtlas, "UI_bag");

        imgLessons = new BaseImage(homeAtlas, "ic_class_center");
        imgMessage = new BaseImage(homeAtlas, "ic_message_center");
        imgParent = new BaseImage(homeAtlas, "ic_parent_assistant");
        imgAward = new BaseImage(homeAtlas, "ic_gift");

        imgRank.setPosition(getLeft() - 18, 2);
        imgBag.setPosition(getRight() - 20, 20, Align.bottomRight);
        imgParent.setPosition(getRight() - 30, getHeight() - 13, Align.top | Align.right);
        // The icons are chained right to left: each is placed bottom-right aligned 20 units left
        // of the previous icon's x, on imgParent's y.
        imgLessons.setPosition(imgParent.getX() - 20, imgParent.getY(), Align.bottomRight);
        imgMessage.setPosition(imgLessons.getX() - 20, imgLessons.getY(), Align.bottomRight);
        imgAward.setPosition(imgMessage.getX() - 20, imgLessons.getY(), Align.bottomRight);
        // A centred origin makes the pulse below grow around the icon's middle rather than its
        // corner.
        imgAward.setOrigin(Align.center);

        // In examine mode the four top icons are never added to the stage, although initListener
        // still attaches listeners to them.
        if (!PlayManager.get().isExamine()) {
            addActors(imgMessage, imgParent, imgLessons, imgAward);
            // One loop is two 0.3 s grow and 0.3 s shrink pulses followed by a 1 s pause, so 4 ×
            // 0.3 + 1 = 2.2 s per cycle.
            imgAward.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.sineIn), Actions.scaleTo(1f, 1f, 0.3f), Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.sineIn), Actions.scaleTo(1f, 1f, 0.3f), Actions.delay(1))));
        }

        initListener();

        randomAnim();

        avatar = new Avatar();
        addActor(avatar);
        avatar.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Window.WindowStyle windowStyle = new Window.WindowStyle();
                windowStyle.titleFont = new NativeFont();
                new AvatarDialog("", windowStyle).show(MainStage.this);
            }
        });

        // Runs the update check against this stage; onBack closes an UpdateGroup if one ends up as
        // the top actor.
        UpdateGroup.checkUpdate(this, false, null);

        // When the system-app class list request calls back, the runnable disposes the login stage
        // if one is still held.
        ClassManager.get().getClassList(ClassManager.ClassType.SystemApp,new Runnable() {
            @Override
            public void run() {
                if (MainGame.get().loginStage != null) {
                    MainGame.get().loginStage.dispose();
                }
            }
        });

    }

    /**
     * 禁用点击
     */
    private void disTouchables(Actor... actors){
        for (Actor actor : actors){
            actor.setTouchable(Touchable.disabled);
        }
    }



    private void initListener() {
        ClickListener classListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The listener actor is the SpineGroup the shared listener was added to, not
                // whichever child was hit.
                SpineGroup spineGroup = (SpineGroup) event.getListenerActor();
                Object userObject = spineGroup.getUserObject();
                Class<? extends BaseStage> claz = null;
                ClassType classType = null;
                // If the user object is neither a Class nor a ClassType, claz stays null, so
                // newInstance throws a NullPointerException that the catch below only prints.
                if (userObject instanceof Class) {
                    claz = (Class<? extends BaseStage>) userObject;
                } else if (userObject instanceof ClassType) {
                    classType = (ClassType) userObject;
                }
                try {
                    BaseStage stage;
                    if (classType == null) {
                        // Reflective creation needs an accessible no-argument constructor; a
                        // failure here lands in the catch, and no transition happens.
                        stage = claz.newInstance();
                    } else {
                        stage = new VideoClassStage(classType);
                    }
                    // The loading stage is handed the target first, then this stage fades into it.
                    MainGame.get().loadingStage.show(stage);
                    StageAnim.fade(MainStage.this, MainGame.get().loadingStage, null);
                    // The tapped building plays its last animation once, except when randomAnim is
                    // currently running on it.
                    if (spineGroup.getSpine() != randomSpine) spineGroup.playAnim(spineGroup.getSpine().getAnims().peek().getName(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        enSpine.addListener(classListener);
        rzSpine.addListener(classListener);
        maSpine.addListener(classListener);
        loSpine.addListener(classListener);
        geSpine.addListener(classListener);
        liSpine.addListener(classListener);
        hiSpine.addListener(classListener);
        seSpine.addListener(classListener);
        chSpine.addListener(classListener);

        imgParent.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showPwdKeyboard(new Runnable() {
                    @Override
                    public void run() {
                        // ParentsStage is created and loaded only on first entry; later entries
                        // fade straight to the stage kept on MainGame.
                        if (MainGame.get().parentsStage == null) {
                            MainGame.get().parentsStage = new ParentsStage();
                            MainGame.get().loadingStage.show(MainGame.get().parentsStage);
                            StageAnim.fade(MainStage.this, MainGame.get().loadingStage, null);
                        } else {
                            StageAnim.fade(MainStage.this, MainGame.get().parentsStage, null);
                        }
                    }
                });

            }
        });

        imgMessage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showPwdKeyboard(new Runnable() {
                    @Override
                    public void run() {
                        Platform.get().getAppManager().gotoMessageCenter(Gdx.app);
                        // Hides this stage after handing off to the platform's message center.
                        hide(true);
                    }
                });
            }
        });

        imgLessons.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showPwdKeyboard(new Runnable() {
                    @Override
                    public void run() {
                        Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                        // Hides this stage after handing off to the platform's course center.
                        hide(true);
                    }
                });

            }
        });

        imgAward.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Unlike the other top icons, the award icon skips the parent password.
                Platform.get().getAppManager().gotoActivityCenter(Gdx.app);
                hide(true);
            }
        });

        petSpine.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (petSpine.getSpine() != randomSpine) petSpine.playAnim(petSpine.getSpine().getAnims().peek().getName(), false);
            }
        });
    }

    /**
     * 家长密码验证
     */
    private void showPwdKeyboard(Runnable gotoRunnable) {
        // The preference defaults to true, so the keyboard appears unless the setting was
        // explicitly stored as false; otherwise the navigation runs at once.
        if (PrefManager.get().preSettings.getBoolean("sp_parent_pwd_keyboard_enable", true)) {
            Window.WindowStyle windowStyle = new Window.WindowStyle();
            windowStyle.titleFont = new NativeFont();
            // The keyboard dialog is given gotoRunnable and shown on this stage instead of running
            // it here.
            new ParentCodeKeyboard("", windowStyle, gotoRunnable).show(this);
        } else {
            gotoRunnable.run();
        }
    }
    /**
     * 随机动画
     */
    private void randomAnim() {
        // Picks from all ten groups in classSpines, the pet house included.
        final BaseSpine spine = classSpines.random().getSpine();
        randomSpine = spine;
        // Plays the last animation once. On completion it clears randomSpine, loops the first
        // animation, and after an integer delay of 1 to 3 seconds, both ends inclusive, starts the
        // chain again on a freshly random spine.
        spine.playAnim(spine.getAnims().peek().getName(), false, new Runnable() {
            @Override
            public void run() {
                randomSpine = null;
                spine.playAnim(spine.getAnims().first().getName(), true);
                // The delay action sits on the spine actor, so the next round runs only while that
                // actor keeps acting.
                spine.addAction(Actions.delay(MathUtils.random(1, 3), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        randomAnim();
                    }
                })));
            }
        });
    }

    /**
     * Every group passed to initClassSpines is added here, which randomAnim then draws from.
     */
    private Array<SpineGroup> classSpines = new Array<SpineGroup>(9);
    /**
     * The spine playing randomAnim's animation. A tap leaves it alone: replaying would drop the
     * callback that carries the chain on.
     */
    private BaseSpine randomSpine;

    private void initClassSpines(SpineGroup... groups) {
        for (SpineGroup group : groups) {
            classSpines.add(group);
            // Sizes the group to the skeleton and then cancels the offset: the spine moves by
            // −offset inside the group while the group moves by +offset, so the spine stays put on
            // screen. For example, an offset of (−40, 10) on a group at (382, 178) moves the group
            // to (342, 188) and the spine to (40, −10).
            group.setSizeToSpine();
            Vector2 v = group.getSpine().getOffset();
            group.getSpine().setPosition(-v.x, -v.y);
            group.moveBy(v.x, v.y);
            // The first animation is the idle loop; randomAnim and taps use the last one.
            group.getSpine().setDefaultAnim(group.getSpine().getAnims().first().getName());
            group.playAnim(group.getSpine().getAnims().first().getName(), true);
        }
    }

    private void cloudFloat(float delta, BaseImage cloud) {
        cloud.moveBy(-cloudSpeed * delta, 0);
        // Once the cloud's right edge passes x = 0, it respawns with its left edge at the stage
        // width and its top 2 units above the stage top.
        if (cloud.getRight() < 0) {
            cloud.setPosition(getWidth(), getHeight() + 2, Align.topLeft);
        }
    }

    @Override
    public void show() {
        super.show();
        // Background music is on unless the preference was stored as false.
        if (PrefManager.get().preSettings.getBoolean("sp_bg_music_enable", true)) {
            playMusic("music/bgm/bgm_main.mp3", true, 1, 1);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Both clouds scroll after the regular actor updates for the frame.
        cloudFloat(delta, cloud1);
        cloudFloat(delta, cloud2);
    }

    /**
     * Time of the previous unhandled back press. It starts at 0, so the first press never exits.
     */
    private long lastTime;

    @Override
    public void onBack() {
        // peek returns the most recently added actor, which draws topmost, so an open dialog or
        // update panel is closed before any exit logic runs.
        Actor actor = getActors().peek();
        if (actor instanceof Dialog) {
            ((Dialog) actor).hide();
        } else if (actor instanceof UpdateGroup) {
            ((UpdateGroup) actor).close();
        } else {
            long curTime = System.currentTimeMillis();
            // Two presses less than 2500 ms apart exit the app: presses at t and t + 2000 ms exit,
            // while t + 3000 ms only re-arms the timer.
            if (curTime - lastTime < 2500) {
                Gdx.app.exit();
            }
            lastTime = curTime;
        }
    }
}
