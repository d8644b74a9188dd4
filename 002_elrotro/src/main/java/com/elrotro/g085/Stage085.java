/*
 * A four-round tap-the-matching-animal game stage. asyncLoad builds every asset and fixes the
 * order of the four rounds in randomNum; show plays the intro animation and then calls newGame.
 * Each newGame call shows two animals and a sentence with its voice line. A correct tap runs a
 * nested callback chain that raises rightTimes and either calls newGame again or, at four, plays
 * the ending whose voice triggers getOnFinish(). rightTimes, wrongTimes, slots and the current
 * rightAnimal, wrongAnimal and sen fields are shared between newGame and its click listeners, and
 * getScore turns the two counters into a score.
 */
package com.elrotro.g085;

import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseSpine;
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
import com.elrotro.widget.PraiseVoice;
import com.elrotro.widget.Ribbon;
import com.elrotro.widget.SpineGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class Stage085 extends BaseStage {

    /**
     * Rebuilt by every newGame call; the click listeners and the nested callbacks read this field
     * rather than a captured local, so they act on whichever animal the current round created.
     */
    private SpineGroup rightAnimal;
    private SpineGroup wrongAnimal;
    private BaseSound sounds;
    /**
     * A permutation of 0 to 3. The entry at position rightTimes is the animal index for the
     * current round, and that index selects from animalPath, animalScale, senPath, soundPath and
     * wrongId, so those five arrays must keep the same order.
     */
    private List<Integer> randomNum;
    /**
     * Two centre points shuffled at the start of every round; index 0 always receives the right
     * animal and index 1 the wrong one, so the correct side changes at random.
     */
    private List<Vector2> slots;
    private BaseImage ticket;
    private BaseImage bank;
    private BaseMusic beginMusic;
    private BaseMusic promptMusic;
    private BaseSpine begin;
    private String[] soundPath;
    private String[] senPath;
    /**
     * Duration in seconds of each scale-and-fade pop-in and pop-out in this stage.
     */
    private float time = 0.3f;
    private BaseImage sen;
    private BaseImage bg;
    private String[] animalPath;
    private float[] animalScale;
    /**
     * Indexed by the right animal's index, not the tapped wrong one, when passed to setWrong.
     */
    private String[] wrongId;
    private GameBar gameBar;
    /**
     * Counts correct answers and doubles as the current round's position in randomNum. It is
     * raised only after the correct animal reaches the centre, so code that runs earlier in the
     * round still sees the current round's value.
     */
    private int rightTimes = 0;
    /**
     * Counts every wrong tap across all rounds; only getScore reads it.
     */
    private int wrongTimes = 0;
    private BaseMusic endMusic;
    private TimeListener timeListener;

    public Stage085(String name) {
        super(name);
    }

    /**
     * Runs before show. randomNum is shuffled only here, so the order of the four rounds stays
     * fixed for the life of the stage.
     */
    @Override
    public void asyncLoad() {
        promptMusic=new BaseMusic(this,"ch3/g085/sound/l00en001_lvo_prompt.mp3");
        // timeUp plays the prompt voice and restarts the timer, so the prompt repeats while the
        // player stays idle. A wrong tap calls reStart, while a correct tap calls reset instead.
        timeListener=new TimeListener(10f) {
            public void timeUp() {
                promptMusic.play(false);
                timeListener.reStart();
            }
        };
        addActor(timeListener);
        // Arrays.asList returns a fixed-size list backed by the array; Collections.shuffle only
        // swaps elements, so shuffling it works.
        randomNum = Arrays.asList(new Integer(0), new Integer(1), new Integer(2), new Integer(3));
        // These are centre points, because newGame places animals with Align.center.
        slots = Arrays.asList(new Vector2(464, 314), new Vector2(832, 314));
        Collections.shuffle(randomNum);
        wrongId = new String[]{"en_wrd002", "en_wrd001", "en_wrd003", "en_wrd004"};
        animalPath = new String[]{"ch3/g084/anim/mao.atlas", "ch3/g084/anim/dog.atlas","ch3/g084/anim/ya.atlas",
                "ch3/g084/anim/pig.atlas"};
        animalScale = new float[]{0.7f,1.3f,0.7f,1.3f};
        senPath = new String[]{"ch3/g085/img/rgb4444_a_cat.png", "ch3/g085/img/rgb4444_a_dog.png",
                "ch3/g085/img/rgb4444_a_duck.png", "ch3/g085/img/rgb4444_a_pig.png"};
        soundPath = new String[]{"ch3/g085/sound/l00en001_lvo_acat.mp3", "ch3/g085/sound/l00en001_lvo_adog.mp3",
                "ch3/g085/sound/l00en001_lvo_aduck.mp3", "ch3/g085/sound/l00en001_lvo_apig.mp3"};
        bg = new BaseImage("ch3/g085/img/rgb565_bg.png");
        bg.setPosition(0, 0);
        addActor(bg);
        gameBar = new GameBar(this, 0, 4);
        addActor(gameBar);
        bank = new BaseImage("ch3/g085/img/rgb4444_bank.png");
        // The bank is centred horizontally at y 58 with a centred origin, and it starts
        // transparent at half scale so show can grow it in place.
        bank.setPosition(getWidth() / 2, 58, Align.center);
        bank.setOrigin(Align.center);
        bank.setColor(1, 1, 1, 0);
        bank.setScale(0.5f);
        addActor(bank);
        begin = new BaseSpine("ch3/g085/anim/cock.atlas");
        begin.setPosition(getWidth() / 2 + 1, getHeight() / 2 );
        addActor(begin);
        sounds = new BaseSound(this);
        sounds.add("huanhu", "ch3/g085/sound/sfx_dedaoruchangquan_huanhu.mp3");
        sounds.add("ruchangquan", "ch3/g085/sound/sfx_ruchangquan.mp3");
        sounds.add("success", "ch3/g085/sound/sfx_success.mp3");
        sounds.add("success1", "ch3/g085/sound/sfx_baitian_zhengque.mp3");
        sounds.add("wrong", "ch3/g085/sound/sfx_wrong1.mp3");
        sounds.add("right", "ch3/g085/sound/sfx_touch.mp3");
        sounds.add("gongji", "ch3/g085/sound/sfx_gongjijiao.mp3");
        sounds.add("perfect", "ch3/g085/sound/sfx_perfect.mp3");
    }

    /**
     * The intro spine animation plays once and then fades out over 1 s and is removed. After a 2 s
     * delay the bank pops in over time (0.3 s), and only then does the first round start, about
     * 3.3 s after the animation ends.
     */
    @Override
    public void show() {
        super.show();
        playBgm("ch3/g085/sound/bgm_ch1_game.mp3");
        beginMusic=new BaseMusic(this,"ch3/g085/sound/l00en001_lvo_begin.mp3");
        beginMusic.play(false);
        sounds.play("gongji", false);
        begin.playAnim("animation", false, new Runnable() {
            @Override
            public void run() {
                begin.addAction(sequence(fadeOut(1), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        begin.remove();
                        bank.addAction(sequence(delay(2),parallel(scaleTo(1, 1, time),fadeIn(time)),Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                newGame();
                            }
                        })));
                    }
                })));
            }
        });
    }

    /**
     * Builds one round. It draws the right animal from position rightTimes and a different one for
     * the wrong choice, pops both in and then shows the sentence. Click listeners are attached
     * only after the sentence voice has been started and the pulse steps have run.
     */
    private void newGame() {
        Collections.shuffle(slots);
        rightAnimal = new SpineGroup(animalPath[randomNum.get(rightTimes)], animalScale[randomNum.get(rightTimes)]);
        rightAnimal.setSizeToSpine();
        // Index 1 is mirrored horizontally; the same check is repeated for the wrong animal.
        if(randomNum.get(rightTimes)==1){
            rightAnimal.setFlipX(true);
        }
        rightAnimal.playAnim("idle", true);
        // The half-pixel nudge keeps the left edge on a whole pixel when a size is odd. For a
        // width of 201 the centre becomes 464.5, so x is 464.5 - 100.5 = 364. For a width of 200
        // the centre stays at 464, and x is 464 - 100 = 364.
        rightAnimal.setPosition(slots.get(0).x + (rightAnimal.getWidth() % 2 == 0 ? 0 : 0.5f),
                slots.get(0).y + (rightAnimal.getHeight() % 2 == 0 ? 0 : 0.5f),Align.center);
        // The animal starts invisible at half size; with the origin centred, the later scaleTo
        // grows it around its middle rather than its corner.
        rightAnimal.setColor(1,1,1,0);
        rightAnimal.setScale(0.5f);
        rightAnimal.setOrigin(Align.center);
        addActor(rightAnimal);
        rightAnimal.addAction(parallel(scaleTo(1, 1, time), fadeIn(time)));
        // pick a different animal index for the wrong choice
        int wrongPos;
        do{
            // MathUtils.random(3) includes 3, so wrongPos is 0 to 3. It is a position in randomNum,
            // not an animal index. Because randomNum is a permutation, any position other than
            // rightTimes gives a different animal. Each try fails with chance 1/4, so the loop
            // ends quickly.
            wrongPos=MathUtils.random(3);
        }while (wrongPos==rightTimes);
        // This animal sits in slots.get(1), the slot not used by the right animal.
        wrongAnimal = new SpineGroup(animalPath[randomNum.get(wrongPos)], animalScale[randomNum.get(wrongPos)]);
        wrongAnimal.setSizeToSpine();
        if(randomNum.get(wrongPos)==1){
            wrongAnimal.setFlipX(true);
        }
        wrongAnimal.playAnim("idle", true);
        wrongAnimal.setPosition(slots.get(1).x + (wrongAnimal.getWidth() % 2 == 0 ? 0 : 0.5f),
                slots.get(1).y + (wrongAnimal.getHeight() % 2 == 0 ? 0 : 0.5f),Align.center);
        wrongAnimal.setColor(1,1,1,0);
        wrongAnimal.setScale(0.5f);
        wrongAnimal.setOrigin(Align.center);
        addActor(wrongAnimal);
        // The sentence image is created only after the wrong animal has finished popping in, so
        // both animals are fully visible before the sentence appears.
        wrongAnimal.addAction(sequence(parallel(scaleTo(1, 1, time), fadeIn(time)), Actions.run(new Runnable() {
            @Override
            public void run() {
                sen = new BaseImage(senPath[randomNum.get(rightTimes)]);
                // It is centred 20 px right of the stage's middle at y 536, using the same
                // odd-size half-pixel rule.
                sen.setPosition(getWidth() / 2 + 20 + (sen.getWidth() % 2 == 0 ? 0 : 0.5f),
                        536 + (sen.getHeight() % 2 == 0 ? 0 : 0.5f), Align.center);
                sen.setColor(1, 1, 1, 0);
                sen.setScale(0.5f);
                sen.setOrigin(Align.center);
                addActor(sen);
                // Only the first round waits an extra 3 s. Afterwards the voice starts and the
                // image pulses 1.1, 1, 1.1, so it stays at 1.1 until it shrinks out.
                sen.addAction(sequence(delay( rightTimes == 0 ? 3 : 0), parallel(scaleTo(1, 1, time), fadeIn(time)), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        new BaseMusic(Stage085.this, soundPath[randomNum.get(rightTimes)],2f)
                                .play(false);
                    }
                }), scaleTo(1.1f, 1.1f, 0.2f), scaleTo(1, 1, 0.2f), scaleTo(1.1f, 1.1f, 0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Until these listeners are added, taps on either animal do nothing. The
                        // listeners are added fresh to each round's new animals.
                        timeListener.reStart();
                        wrongAnimal.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // Each tap on the wrong animal counts, because wrongAnimal stays
                                // touchable; repeated taps keep lowering the score.
                                timeListener.reStart();
                                promptMusic.stop();
                                wrongTimes++;
                                setWrong(wrongId[randomNum.get(rightTimes)]);
                                sounds.play("wrong", false);
                                PraiseVoice.getInstance().play(Stage085.this, PraiseVoice.Type.en_encourage);
                                // The right animal is blocked while the wrong animation plays and
                                // is enabled again in that animation's callback.
                                rightAnimal.setTouchable(Touchable.disabled);
                                wrongAnimal.playAnim("wrong", false, new Runnable() {
                                    @Override
                                    public void run() {
                                        wrongAnimal.playAnim("idle", true);
                                        rightAnimal.setTouchable(Touchable.enabled);
                                    }
                                });
                            }
                        });
                        rightAnimal.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // Both animals are disabled at once, so no further tap can count
                                // in this round while the rest of the chain runs.
                                timeListener.reset();
                                promptMusic.stop();
                                sounds.play("right", false);
                                PraiseVoice.getInstance().play(Stage085.this, PraiseVoice.Type.en_praise);
                                rightAnimal.setTouchable(Touchable.disabled);
                                wrongAnimal.setTouchable(Touchable.disabled);
                                wrongAnimal.addAction(parallel(scaleTo(0.5f, 0.5f, time),fadeOut(time)));
                                // The animal slides horizontally to centre x 640 over 0.5 s,
                                // keeping its centre y; the parallel wraps a single action.
                                rightAnimal.addAction(sequence(parallel(moveToAligned(640, rightAnimal.getY(Align.center), Align.center, 0.5f)),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                // rightTimes is raised here, after the slide. The
                                                // check against 4 further down therefore sees the
                                                // new count.
                                                rightTimes++;
                                                gameBar.addTimes(true);
                                                sounds.play("success", false);
                                                sounds.play("success1", false);
                                                Ribbon.show(Stage085.this);
                                                rightAnimal.playAnim("happy", false, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        rightAnimal.playAnim("run", true);
                                                        // The run animation moves the animal 800 px left
                                                        // over 2 s; starting from centre x 640 it ends at
                                                        // centre x -160.
                                                        rightAnimal.addAction(sequence(moveBy(-800, 0, 2), Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Both animals are removed from the stage; the wrong
                                                                // one had already faded to zero alpha.
                                                                rightAnimal.remove();
                                                                wrongAnimal.remove();
                                                                sen.addAction(sequence(parallel(scaleTo(0.5f, 0.5f, time), fadeOut(time)),
                                                                        delay(1), Actions.run(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                sen.remove();
                                                                                // Four correct answers have used all four entries of
                                                                                // randomNum. Any other count starts the next round,
                                                                                // and newGame is never called at 4, so
                                                                                // randomNum.get(rightTimes) stays in range.
                                                                                if (rightTimes == 4) {
                                                                                    sounds.play("perfect", false);
                                                                                    // The finish callback is attached to the end voice,
                                                                                    // so the stage's getOnFinish() runs when that voice
                                                                                    // completes. bg carries the 1 s delay because it
                                                                                    // stays on stage for the whole game.
                                                                                    endMusic=new BaseMusic(Stage085.this,"ch3/g085/sound/l00en001_lvo_end.mp3");
                                                                                    endMusic.setFinish(getOnFinish());
                                                                                    bg.addAction(sequence(delay(1), Actions.run(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            endMusic.play(false);
                                                                                        }
                                                                                    })));
                                                                                    // The ticket appears at the bank's centre, invisible
                                                                                    // and at half size like the other pop-ins.
                                                                                    ticket = new BaseImage("ch3/g085/img/rgb4444_ticket.png");
                                                                                    ticket.setPosition(bank.getX(Align.center), bank.getY(Align.center),
                                                                                            Align.center);
                                                                                    ticket.setScale(0.5f);
                                                                                    ticket.setColor(1, 1, 1, 0);
                                                                                    ticket.setOrigin(Align.center);
                                                                                    sounds.play("ruchangquan", false);
                                                                                    // A 0.3 s pop-in and then four pulses of 0.5 s each;
                                                                                    // the cheer sound plays about 2.3 s after the ticket
                                                                                    // starts appearing.
                                                                                    ticket.addAction(sequence(parallel(scaleTo(1, 1, time), fadeIn(time))
                                                                                            , repeat(4, sequence(scaleTo(1.1f, 1.1f, 0.25f), scaleTo(1, 1, 0.25f))),
                                                                                            Actions.run(new Runnable() {
                                                                                                @Override
                                                                                                public void run() {
                                                                                                    sounds.play("huanhu", false);
                                                                                                }
                                                                                            })));
                                                                                    addActor(ticket);
                                                                                    // After 3.5 s the ticket shrinks out over 0.3 s, and
                                                                                    // 0.5 s later the bank shrinks out too.
                                                                                    bg.addAction(sequence(delay(3.5f), Actions.run((new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            ticket.addAction(sequence(parallel(scaleTo(0.5f, 0.5f, time), fadeOut(time)),
                                                                                                    delay(0.5f), Actions.run(new Runnable() {
                                                                                                        @Override
                                                                                                        public void run() {
                                                                                                            bank.addAction(parallel(scaleTo(0.5f, 0.5f, time), fadeOut(time)));
                                                                                                        }
                                                                                                    })));
                                                                                        }
                                                                                    }))));
                                                                                } else {
                                                                                    newGame();
                                                                                }
                                                                            }
                                                                        })));
                                                            }
                                                        })));
                                                    }
                                                });
                                            }
                                        })));
                            }
                        });
                    }
                })));
            }
        })));
    }

    /**
     * Each correct answer is worth 25 and each wrong tap costs 5, with the result floored at 0.
     * For example, 4 right and 3 wrong give 100 - 15 = 85, while 1 right and 6 wrong give 25 - 30
     * = -5, which returns 0.
     */
    public int getScore() {
        return rightTimes * 25 - wrongTimes * 5 > 0 ? rightTimes * 25 - wrongTimes * 5 : 0;
    }
}
