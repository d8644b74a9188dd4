/*
 * Runs a tap-the-named-animal game: a sound names one of four animal kinds and the player taps a
 * balloon of that kind among six on screen. asyncLoad registers sounds and assets, builds the
 * scene and calls newGame; show plays an intro whose finish plays the first cue, enables touch and
 * starts the repeat timer. The shuffled list random supplies both the six balloon numbers and the
 * target order, so targets are always the on-screen balloons in slot order. A correct tap pops the
 * balloon, shows a word image or an animal, then isGameOver advances the target, deals a new round
 * after six, and finishes after two rounds. Wrong taps lower the score and every second
 * consecutive wrong tap shows a hand hint.
 */
package com.elrotro.g088;

import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseStage;
import cn.mirato.utils.TimeListener;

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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Stage088 extends BaseStage {
    private String[] senPath;
    private String[] wordPath;
    private String[] animalPath;
    private float[] animalScale;
    private Balloon[] balloon;
    private List<Vector2> positions;
    /**
     * Numbers 1–8 reshuffled each round; kind is n for 1–4 and n−4 for 5–8, and
     * random.get(rightTimes) is the current target.
     */
    private List<Integer> random;
    /**
     * Correct taps in the current round, 0–5; reset to 0 when a round of six completes.
     */
    private int rightTimes = 0;
    /**
     * Completed rounds; reaching 2 ends the game.
     */
    private int currentTimes = 0;
    private int wrongTimes = 0;
    /**
     * Consecutive wrong taps since the last correct tap or new round, used by playPrompt to hint
     * on every second one.
     */
    private int currentWrong = 0;
    private BaseImage bg;
    private SpineGroup animal;
    private BaseImage word;
    private SpineGroup burst;
    private BaseMusic music;
    private GameBar bar;
    private String[] wrongId;
    private TimeListener timeListener;
    private BaseSound sound;

    public Stage088(String name) {
        super(name);
    }

    @Override
    public void asyncLoad() {
        super.asyncLoad();
        // When the timer fires it restarts itself and replays the target cue, so the name keeps
        // repeating while the player hesitates.
        timeListener = new TimeListener(5) {
            public void timeUp() {
                timeListener.reStart();
                playWord();
            }
        };
        addActor(timeListener);
        sound = new BaseSound(this);
        sound.add("right", "ch5/g088/sound/sfx_touch.mp3");
        sound.add("baozha", "ch5/g088/sound/sfx_qiqiu_bao.mp3");
        sound.add("shouzhi", "ch5/g088/sound/sfx_shouzhidianji.mp3");
        sound.add("wrong", "ch5/g088/sound/sfx_wrong1.mp3");

        senPath = new String[]{
                "ch5/g088/sound/l00en001_svo_duck.mp3",
                "ch5/g088/sound/l00en001_svo_pig.mp3",
                "ch5/g088/sound/l00en001_svo_dog.mp3",
                "ch5/g088/sound/l00en001_svo_cat.mp3",
                "ch5/g088/sound/l00en001_svo_aduck.mp3",
                "ch5/g088/sound/l00en001_svo_apig.mp3",
                "ch5/g088/sound/l00en001_svo_adog.mp3",
                "ch5/g088/sound/l00en001_svo_acat.mp3"};
        // Keys "0"–"3" hold the sentences for kinds 1–4, and "4"–"7" the matching "a" sentences,
        // by array position.
        for (int i = 0; i < senPath.length; i++) {
            sound.add(i + "", senPath[i], 1.0f, 0.8f);
        }
        // Indexed by balloon number minus 5, so only balloons 5–8 use these images.
        wordPath = new String[]{
                "ch5/g088/img/rgb4444_duck_t.png",
                "ch5/g088/img/rgb4444_pig_t.png",
                "ch5/g088/img/rgb4444_dog_t.png",
                "ch5/g088/img/rgb4444_cat_t.png",
        };
        // Indexed by balloon number minus 1, so only balloons 1–4 spawn these animals; animalScale
        // uses the same index.
        animalPath = new String[]{
                "ch5/g087/anim/ya.atlas",
                "ch5/g087/anim/pig.atlas",
                "ch5/g087/anim/dog.atlas",
                "ch5/g087/anim/mao.atlas",
        };
        animalScale = new float[]{
                0.7f,
                1.3f,
                1.3f,
                0.7f,
        };
        // Indexed by target kind minus 1 when a wrong tap is reported.
        wrongId = new String[]{
                "en_wrd003",
                "en_wrd004",
                "en_wrd001",
                "en_wrd002",
        };
        // Six fixed slots, one per balloon, shuffled in place each round; Arrays.asList allows
        // shuffling but not resizing.
        positions = Arrays.asList(new Vector2[]{
                new Vector2(150, 480),
                new Vector2(370, 200),
                new Vector2(530, 520),
                new Vector2(800, 280),
                new Vector2(1050, 620),
                new Vector2(1130, 300),
        });
        random = Arrays.asList(new Integer[]{1, 2, 3, 4, 5, 6, 7, 8});
        bg = new BaseImage("ch5/g088/img/rgb565_bg.png");
        bg.setScale(2);
        bg.setPosition(0, 0);
        addActor(bg);
        // The 12 matches two rounds of six correct taps, each reported by isGameOver.
        bar = new GameBar(this, 0, 12);
        addActor(bar);
        // Six balloons take the first six shuffled numbers, leaving two of the eight unused each
        // round.
        balloon = new Balloon[6];
        newGame();
    }

    @Override
    public void show() {
        super.show();
        playBgm("ch5/g088/sound/bgm_ch1.mp3");
        music = new BaseMusic(this, "ch5/g088/sound/l00en001_lvo_begin.mp3");
        music.setFinish(new Runnable() {

            @Override
            public void run() {
                playWord();
                setTouchable(true);
                timeListener.reStart();
            }
        });
        music.play(false);
    }

    /**
     * Each call replaces all six Balloon objects; every balloon starts untouchable and is enabled
     * only by the intro finish or by isGameOver.
     */
    private void newGame() {
        currentWrong = 0;
        Collections.shuffle(positions);
        Collections.shuffle(random);
        // Balloon i gets random.get(i) and target i is also random.get(i), which keeps the
        // remaining balloons of each kind equal in count to the remaining targets of that kind.
        for (int i = 0; i < balloon.length; i++) {
            final int index = i;
            balloon[i] = new Balloon(random.get(i));
            balloon[i].setPosition(positions.get(i).x, positions.get(i).y, Align.center);
            balloon[i].setColor(1, 1, 1, 0);
            balloon[i].setScale(0.5f);
            balloon[i].setOrigin(Align.center);
            // A random delay up to one second staggers the pop-in, and the idle loop starts only
            // after the fade and scale finish.
            balloon[i].addAction(Actions.sequence(
                    Actions.delay(MathUtils.random(1f)),
                    Actions.parallel(
                            Actions.fadeIn(0.2f),
                            Actions.scaleTo(1, 1, 0.2f)),
                    Actions.run(new Runnable() {

                        @Override
                        public void run() {
                            balloon[index].playAnim("idle", true);
                        }
                    })));
            addActor(balloon[i]);
            balloon[i].addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only the first pointer counts, so extra fingers in a multi-touch gesture are
                    // ignored.
                    if (event.getPointer() > 0)
                        return;
                    timeListener.reset();
                    final Balloon bl = (Balloon) event.getListenerActor();
                    int tappedKind;
                    // Matching compares kinds, not numbers: while the target is 2, tapping balloon
                    // 6 (kind 2) also counts, and the kind-2 balloon left over later matches
                    // target 6.
                    if (bl.getNum() > 4) {
                        tappedKind = bl.getNum() - 4;
                    } else {
                        tappedKind = bl.getNum();
                    }
                    int targetKind;
                    if (random.get(rightTimes) > 4) {
                        targetKind = random.get(rightTimes) - 4;
                    } else {
                        targetKind = random.get(rightTimes);
                    }
                    if (tappedKind == targetKind) {
                        currentWrong = 0;
                        // Blocks further taps during the pop and reveal; isGameOver re-enables
                        // them after its delay.
                        setTouchable(false);
                        sound.play("right", false);
                        sound.play("baozha", false);
                        burst = new SpineGroup("ch5/g088/anim/quanping.atlas");
                        burst.setSizeToSpine();
                        burst.setPosition(bl.getX(Align.center), bl.getY(Align.center), Align.center);
                        burst.playAnim("idle", false, new Runnable() {

                            @Override
                            public void run() {
                                burst.remove();
                            }
                        });
                        addActor(burst);
                        bl.addAction(Actions.sequence(
                                Actions.fadeOut(0.2f),
                                Actions.run(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Balloons 5–8 reveal a word image; because rightTimes has
                                        // not advanced yet, playWord here repeats the current
                                        // target cue.
                                        if (bl.getNum() > 4) {
                                            playWord();
                                            word = new BaseImage(wordPath[bl.getNum()-5]);
                                            word.setScale(2);
                                            // Adds half a unit on an odd width or height so the
                                            // centred image lands on whole coordinates.
                                            word.setPosition(
                                                    bl.getX(Align.center) + (word.getWidth() % 2F == 0F ? 0F : 0.5F),
                                                    bl.getY(Align.center) + (word.getHeight() % 2F == 0F ? 0F : 0.5F),
                                                    Align.center
                                            );
                                            word.setColor(1, 1, 1, 0);
                                            word.setScale(0);
                                            word.setOrigin(Align.center);
                                            word.addAction(Actions.sequence(
                                                    Actions.parallel(
                                                            Actions.scaleTo(1, 1, 0.2f),
                                                            Actions.fadeIn(0.2f)
                                                    ),
                                                    Actions.delay(1.5f),
                                                    Actions.parallel(
                                                            Actions.scaleTo(0, 0, 0.2f),
                                                            Actions.fadeOut(0.2f)
                                                    ),
                                                    Actions.run(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // Setting the number to −1 before removal keeps
                                                            // playPrompt's scan from matching a popped balloon
                                                            // still held in the array.
                                                            bl.setNum(-1);
                                                            bl.remove();
                                                            word.remove();
                                                            isGameOver();
                                                        }
                                                    })
                                            ));
                                            addActor(word);
                                        } else {
                                            // Balloons 1–4 play key num+3, so balloon 1 plays "4",
                                            // the first of the "a" sentences.
                                            sound.play(bl.getNum() + 3 + "", false);
                                            animal = new SpineGroup(animalPath[bl.getNum() - 1], animalScale[bl.getNum() - 1]);
                                            animal.setSizeToSpine();
                                            animal.setPosition(bl.getX(Align.center), bl.getY(Align.center), Align.center);
                                            // The happy animation plays once and then settles into
                                            // a looping idle until the fade 2.5 s later removes
                                            // the animal.
                                            animal.playAnim("happy", false, new Runnable() {

                                                @Override
                                                public void run() {
                                                    animal.playAnim("idle", true);
                                                }
                                            });
                                            animal.addAction(Actions.sequence(
                                                    Actions.delay(2.5f),
                                                    Actions.fadeOut(0.2f),
                                                    Actions.run(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            bl.setNum(-1);
                                                            bl.remove();
                                                            animal.remove();
                                                            isGameOver();
                                                        }
                                                    })));
                                            addActor(animal);
                                        }
                                    }
                                })));
                    } else {
                        // Each wrong tap costs 3 points in getScore.
                        wrongTimes++;
                        timeListener.reStart();
                        setWrong(wrongId[targetKind - 1]);
                        sound.play("wrong", false);
                        // Plays the same key as playWord, kind minus 1 of the current target, e.g.
                        // target 7 gives kind 3 and key "2".
                        sound.play("" + (random.get(rightTimes) > 4 ? random.get(rightTimes) - 4 - 1 : random.get(rightTimes) - 1), false);
                        playPrompt();
                        bl.playAnim("wrong", false, new Runnable() {

                            @Override
                            public void run() {
                                bl.playAnim("idle", true);
                            }
                        });
                    }
                }
            });
            balloon[i].setTouchable(Touchable.disabled);
        }
        for (Balloon aBalloon : balloon) {
            if (aBalloon.getY(Align.center) < 450) {
                aBalloon.toFront();
            }
        }
    }

    /**
     * Called once per correct tap after its reveal ends; despite the name it advances the target
     * and decides between next cue, next round and finish.
     */
    private void isGameOver() {
        rightTimes++;
        bar.addTimes(true);
        // Six correct taps clear all balloons of the round.
        if (rightTimes == 6) {
            // Reset before the delayed newGame reshuffles random, so the next round's targets
            // start from slot 0 of the new order.
            rightTimes = 0;
            currentTimes++;
            if (currentTimes == 2) {
                // After the second round touch stays disabled and the stage's finish action runs
                // after three seconds.
                bg.addAction(Actions.sequence(Actions.delay(3),Actions.run(getOnFinish())));
            } else {
                // New balloons appear 1.5 s after the last pop, and their first cue and touch come
                // 1.5 s later, once the pop-in animations have run.
                bg.addAction(Actions.sequence(
                        Actions.delay(1.5f),
                        Actions.run(new Runnable() {

                            @Override
                            public void run() {
                                newGame();
                            }
                        }), Actions.delay(1.5f),
                        Actions.run(new Runnable() {

                            @Override
                            public void run() {
                                playWord();
                                timeListener.reStart();
                                setTouchable(true);
                            }
                        })));
            }
        } else {
            // A short pause lets the reveal end before the next target is named and balloons
            // accept taps again.
            bg.addAction(Actions.sequence(
                    Actions.delay(0.5f),
                    Actions.run(new Runnable() {

                        @Override
                        public void run() {
                            playWord();
                            timeListener.reStart();
                            setTouchable(true);
                        }
                    })
            ));
        }
    }

    /**
     * Counts a wrong tap and, on every second consecutive one, shows a click hint at a remaining
     * balloon of the target kind.
     */
    private void playPrompt() {
        currentWrong++;
        if (currentWrong == 2) {
            currentWrong = 0;
            int targetKind;
            if (random.get(rightTimes) > 4) {
                targetKind = random.get(rightTimes) - 4;
            } else {
                targetKind = random.get(rightTimes);
            }
            int kind;
            // The target balloon is still on screen, so a match is found.
            Vector2 hintPos = null;
            // Stops at the first balloon whose kind matches, plain or "a" variant, since either
            // one is accepted as correct.
            for (Balloon aBalloon : balloon) {
                if (aBalloon.getNum() > 4) {
                    kind = aBalloon.getNum() - 4;
                } else {
                    kind = aBalloon.getNum();
                }
                if (targetKind == kind) {
                    hintPos = new Vector2(aBalloon.getX(Align.center), aBalloon.getY(Align.center));
                    break;
                }
            }
            Prompt p = new Prompt(Prompt.PromptType.click, hintPos);
            sound.play("shouzhi", false);
            addActor(p);
        } else {
            return;
        }
    }

    private void playWord() {
        // Maps the target number to kind 1–4 and plays key kind−1; target 5 plays "0", the same as
        // target 1.
        int kind = random.get(rightTimes) > 4 ? (random.get(rightTimes) - 4) : random.get(rightTimes);
        sound.play(kind - 1 + "", false);
    }

    /**
     * Applies to all six slots, including popped balloons already removed from the stage, which
     * cannot receive taps anyway.
     */
    private void setTouchable(boolean isTouchable) {
        for (Balloon aBalloon : balloon) {
            if (isTouchable) {
                aBalloon.setTouchable(Touchable.enabled);
            } else {
                aBalloon.setTouchable(Touchable.disabled);
            }
        }
    }

    public int getScore() {
        // Eight per correct tap in the current round, 48 per finished round, a base of 4, minus 3
        // per wrong tap: rightTimes 3, currentTimes 1, wrongTimes 2 gives 24+4+48−6 = 70, and a
        // flawless finish gives 4+96 = 100.
        int score = rightTimes * 8 + 4 + currentTimes * 8 * 6 - wrongTimes * 3;
        // Negative totals from many wrong taps are clamped to 0.
        if (score <= 0) {
            score = 0;
        }
        return score;
    }
}
