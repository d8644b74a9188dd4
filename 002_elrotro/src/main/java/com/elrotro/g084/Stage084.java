/*
 * Runs a tap-the-animal scene in which four Spine animals are built from parallel per-animal
 * arrays and stay untouchable until the intro voice in show finishes, after which they pace back
 * and forth. Tapping one stops its pacing and plays a happy clip. The animal then walks to its
 * sleep spot and scores one right answer on the GameBar. Meanwhile a centered bubble pops in with
 * the animal's name sound. When the bubble closes, touch returns only to animals whose user object
 * is still true, so each animal can score once. asyncLoad must run before show, which uses
 * animals, begin and beginGroup.
 */
package com.elrotro.g084;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.UI.GameBar;
import com.elrotro.widget.Prompt;
import com.elrotro.widget.SpineGroup;

public class Stage084 extends BaseStage {
    // 小动物的各种基础数据
    private String[] animalPaths = {"ch3/g084/anim/dog.atlas", "ch3/g084/anim/mao.atlas", "ch3/g084/anim/ya.atlas", "ch3/g084/anim/pig.atlas"};
    /**
     * This and the arrays below are parallel to animalPaths and indexed by animal 0 to 3;
     * addAnimals and the click handler read them all by one index, so each must match animalPaths
     * in length.
     */
    private Vector2[] startPositions = {new Vector2(747, 355), new Vector2(392, 506), new Vector2(251, 143), new Vector2(873, 92)};
    private Vector2[] sleepPositions = {new Vector2(145, 397), new Vector2(185, 607), new Vector2(100, 365), new Vector2(50, 210)};
    /**
     * Signed horizontal pacing offset used in show; the dog starts at x 747 with -300, so it walks
     * to 447 and back, 5 seconds per leg.
     */
    private float[] distance = {-300f, 400f, 250f, -400f};
    private boolean[] moveFlipX = {true, true, true, false}; // 来回移动时，每个小动物的flipx
    private String[] showImagePaths = {"ch3/g084/img/rgb4444_bank_dog.png", "ch3/g084/img/rgb4444_bank_cat.png", "ch3/g084/img/rgb4444_bank_duck.png", "ch3/g084/img/rgb4444_bank_pig.png"};
    /**
     * Keys into sounds, which must match names registered in initSound.
     */
    private String[] soundsName = {"dog", "cat", "duck", "pig"};
    private float[] scales = {1.0f, 0.5f, 0.5f, 1.0f};
    /**
     * Seconds each animal takes to walk from where it was tapped to its sleep position.
     */
    private float[] times = {2.0f, 0.6f, 1.0f, 2.2f};
    private boolean[] flipX = {true, false, false, false}; // 最后移动回去时flipx
    private GameBar gameBar;
    private BaseSound sounds;
    private SpineGroup[] animals = new SpineGroup[4]; // 只加四个小动物
    private BaseImage sentenceImage;  // 选中小动物时，出现的 click ---> 气泡
    // 开场动画
    private SpineGroup begin;
    private BaseGroup beginGroup;
    private Vector2[] starPositions = new Vector2[]{new Vector2(72, 720), new Vector2(526, 696), new Vector2(966, 706), new Vector2(999, 536), new Vector2(290, 717), new Vector2(758, 707), new Vector2(400, 511), new Vector2(40, 474), new Vector2(1067, 380), new Vector2(1226, 533), new Vector2(1152, 755), new Vector2(758, 773), new Vector2(186, 778), new Vector2(674, 625), new Vector2(825, 582)};
    /**
     * Dimming layer built in the constructor and added above the animals in asyncLoad.
     */
    private BaseImage black;

    public Stage084(String name) {
        super(name);
        initBlack();
    }

    @Override
    public void asyncLoad() {
        gameBar = new GameBar(this, 0, 4);
        addActor(new BaseImage("ch3/g084/img/rgb565_bg.png"));
        addAnimals();
        // Added after the animals so it dims them; a tapped animal is lifted back above it in the
        // click handler.
        addActor(black);
        sentenceImage = new BaseImage();
        addActor(sentenceImage);

        // 当第四个小动物回去睡觉的时候
        this.gameBar.setFinish(new Runnable() {
            @Override
            public void run() {
                // Plays the closing voice, then passes the stage's finish callback to it.
                new BaseMusic(Stage084.this, "ch3/g084/sound/lvo_begin2.mp3").play(getOnFinish());
            }
        });
        addActor(gameBar);
        // Must follow addAnimals, because it reads each animal's user object; keeps animals
        // untouchable until the intro voice ends in show.
        setAnimalsTouchAble(Touchable.disabled);
        initSound();

        beginGroup = new BaseGroup();

        begin = new SpineGroup("ch3/g084/anim/yingyu42a.atlas");
        begin.setPosition(getWidth() / 2 + 28, 0);
        beginGroup.addActor(begin);

        for (int i = 0; i < starPositions.length; i++) {
            // Each star gets a random scale from 0.2 to 1.0 and starts its idle loop after a
            // random 0.2 to 2.0 second delay, so the stars twinkle out of step.
            final SpineGroup star = new SpineGroup("ch3/g084/anim/yingyu42aa.atlas", MathUtils.random(0.2f, 1.0f));
            star.addAction(Actions.delay(MathUtils.random(0.2f, 2.0f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    star.playAnim("idle", true);
                }
            })));
            star.setPosition(starPositions[i].x, starPositions[i].y);
            beginGroup.addActor(star);
        }

        addActor(beginGroup);
    }

    private void initBlack() {
        black = new BaseImage(BaseImage.getDrawable(Color.BLACK, (int) getWidth(), (int) getHeight()));
        // Alpha 0.7 leaves the background partly visible, and disabled touch lets taps pass
        // through to the animals.
        black.setColor(1, 1, 1, 0.7f);
        black.setTouchable(Touchable.disabled);
    }

    /**
     * 加载选中某个小动物时候发出的声音
     */
    private void initSound() {
        sounds = new BaseSound(this);
        sounds.add("dog", "ch3/g084/sound/svo_itsdog.mp3");
        sounds.add("cat", "ch3/g084/sound/svo_itscat.mp3");
        sounds.add("duck", "ch3/g084/sound/svo_itsduck.mp3");
        sounds.add("pig", "ch3/g084/sound/svo_itspig.mp3");
        sounds.add("right", "ch3/g084/sound/sfx_wanshangzhengque.mp3");
        sounds.add("in", "ch3/g084/sound/sfx_zikachuxian.mp3");
    }

    /**
     * 添加动物,并且让动物可以点击
     */
    private void addAnimals() {
        for (int i = 0; i < animalPaths.length; i++) {
            final int index = i;
            SpineGroup spineGroup = new SpineGroup(animalPaths[i], scales[i]);
            spineGroup.setSizeToSpine();
            spineGroup.setPosition(startPositions[i].x, startPositions[i].y);
            spineGroup.playAnim("idle", true);
            spineGroup.setName("" + i);
            // True marks an animal not yet tapped; setAnimalsTouchAble casts this to Boolean, so
            // it must be set before that method runs.
            spineGroup.setUserObject(true);
            animals[i] = spineGroup;
            addActor(animals[i]);
            animals[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    final SpineGroup sg = (SpineGroup) event.getListenerActor();
                    // Stops the endless pacing loop started in show, so the later moveTo is the
                    // only movement.
                    sg.clearActions();
                    sg.setUserObject(false);
                    // Places the tapped animal near the top of the root's children, offset by its
                    // index, so it draws over the black overlay.
                    sg.setZIndex(getRoot().getChildren().size - 3 + index);   // 设置好zorder
                    setAnimalsTouchAble(Touchable.disabled);
                    final int animalIndex = Integer.parseInt(sg.getName()); // 获取动物的index，用在后面播放动画
                    // 点击后，播放开心的动画
                    sounds.play("right", false);
                    sg.playAnim("happy", false, new Runnable() {
                        @Override
                        public void run() {
                            // Defers the walk to the next frame through the application's runnable
                            // queue instead of starting it inside the animation callback.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // 播放走开的动画
                                    sg.setFlipX(flipX[animalIndex]);
                                    sg.playAnim("run", true);
                                    sg.addAction(Actions.sequence(Actions.moveTo(sleepPositions[animalIndex].x, sleepPositions[animalIndex].y, times[animalIndex]), Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 播放睡觉的动画
                                            sg.playAnim("sleep", true);
                                            // Counts one right answer each time an animal reaches
                                            // its sleep spot.
                                            gameBar.addTimes(true);
                                        }
                                    })));
                                }
                            });
                        }
                    });

                    sentenceImage.setDrawable(showImagePaths[animalIndex]);
                    sentenceImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
                    sentenceImage.setOrigin(Align.center);
                    sentenceImage.setScale(0);
                    // The bubble grows for 0.4 s, the name sound plays, it holds for 2.5 s and
                    // shrinks for 0.5 s, so touch returns about 3.4 s after the tap.
                    sounds.play("in", false);
                    sentenceImage.addAction(Actions.sequence(
                            Actions.scaleTo(1f, 1.0f, 0.4f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    sounds.play(soundsName[animalIndex], false);
                                }
                            }),
                            Actions.delay(2.5f),
                            Actions.scaleTo(0f, 0.0f, 0.5f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Only animals whose user object is still true become tappable
                                    // again; tapped ones stay disabled.
                                    setAnimalsTouchAble(Touchable.enabled);
                                }
                            }),
                            Actions.removeActor()
                    ));
                    // Re-adding puts the bubble at the end of the child list so it draws on top,
                    // and restores it after the previous removeActor.
                    addActor(sentenceImage);
                }
            });
        }
    }

    /**
     * 舞台出现时播放对应的提示音
     */
    @Override
    public void show() {
        super.show();
        playBgm("ch4/g086/sound/bgm_ch4.mp3", 0.15f);
        new BaseMusic(this, "ch3/g084/sound/lvo_begin1.mp3").play(new Runnable() {
            @Override
            public void run() {
                // Runs once the intro voice ends: shows a click hint and unlocks the animals.
                addActor(new Prompt(Prompt.PromptType.click, new Vector2(462, 587)));
                setAnimalsTouchAble(Touchable.enabled);

                // 动物来回移动
                for (int i = 0; i < animals.length; i++) {
                    final int index = i;
                    // After 2 seconds each animal switches to its run clip and paces forever: out
                    // by distance, flip, back, flip again.
                    animals[i].addAction(Actions.delay(2, Actions.sequence(
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    animals[index].playAnim("run", true);
                                    animals[index].setFlipX(moveFlipX[index]);
                                }
                            }),
                            Actions.forever(Actions.sequence(
                                    Actions.moveBy(distance[i], 0, 5.0f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            animals[index].setFlipX(!moveFlipX[index]);
                                        }
                                    }),
                                    Actions.moveBy(-distance[i], 0, 5.0f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            animals[index].setFlipX(moveFlipX[index]);
                                        }
                                    })
                            ))
                    )));
                }
            }
        });
        // Independently of the voice, the intro overlay waits 2 seconds, slides up 800 units in 1
        // second and removes itself.
        beginGroup.addAction(Actions.sequence(
                Actions.delay(2.0f),
                Actions.moveBy(0, 800, 1.0f),
                Actions.removeActor()
        ));
        begin.playAnim("idle", true);
    }

    /**
     * 设置小动物是否可点击
     */
    private void setAnimalsTouchAble(Touchable touchable) {
        for (int i = 0; i < animals.length; i++) {
            // A false user object means the animal was already tapped and forces disabled
            // regardless of the requested value.
            if ((Boolean) animals[i].getUserObject()) {
                animals[i].setTouchable(touchable);
            } else {
                animals[i].setTouchable(Touchable.disabled);
            }
        }
    }

    public int getScore() {
        // 25 points per right answer, so four sleeping animals give 100 and two give 50; returns 0
        // before asyncLoad creates the bar.
        return gameBar != null ? gameBar.getRightTimes() * 25 : 0;
    }
}
