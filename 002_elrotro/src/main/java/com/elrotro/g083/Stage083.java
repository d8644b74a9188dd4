/*
 * Runs a round in which four animated animals are called one at a time and the player must tap the
 * animal being called. asyncLoad builds the room, the animal spines, the name bubble (bank) and
 * the sounds. show starts the music and an intro tour in which the bubble visits each animal, and
 * the opening voice line then calls start. start advances index and makes the current target
 * repeat its call every three seconds. The shared click listener walks the tapped animal forward
 * and shows its name, then either sends it off screen and calls start again, or sends it back.
 * After the fourth correct pick, start calls success, which plays the closing voice.
 */
package com.elrotro.g083;

import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.UI.GameBar;
import com.elrotro.widget.Prompt;
import com.elrotro.widget.SpineGroup;

public class Stage083 extends BaseStage {

    /**
     * Spine actors in the same order as animNames and wrongIds, so index - 1 picks the target, its
     * sound key and its wrong id together.
     */
    private SpineGroup[] anims;

    /**
     * Total wrong taps over the whole round; it is never reset, and each one costs five points in
     * getScore.
     */
    protected int wrongTimes;

    private String[] animNames = new String[]{"pig", "duck", "dog", "cat"};
    private String[] wrongIds = new String[]{"en_wrd004", "en_wrd003", "en_wrd001", "en_wrd002"};
    private BaseImage bg, table, sofa, desk, tv, pigHome, text;
    private SpineGroup dog, cat, duck, pig;
    private GameBar bar;
    private BaseGroup bank;
    private BaseMusic bgm, bmBegin, bmEnd;
    private BaseSound sounds;

    /**
     * Count of targets started; after start runs, index - 1 is the current target's slot, so the
     * click handler must not run before the first start.
     */
    private int index;
    /**
     * Lets only one tap be handled at a time; start and the end of a wrong-answer walk back set
     * it, and each accepted tap clears it.
     */
    private boolean clickEnable;
    private ClickListener listener;

    public Stage083(String name) {
        super(name);
    }

    @Override
    public void asyncLoad() {
        bg = new BaseImage("ch2/g083/img/rgb565_bg.png");
        table = new BaseImage("ch2/g083/img/rgb4444_table.png");
        table.setTouchable(Touchable.disabled);
        table.setPosition(620, 118);
        sofa = new BaseImage("ch2/g083/img/rgb4444_sofa.png");
        sofa.setTouchable(Touchable.disabled);
        sofa.setPosition(940, 128);
        desk = new BaseImage("ch2/g083/img/rgb4444_desk.png");
        desk.setTouchable(Touchable.disabled);
        desk.setPosition(386, 370);
        tv = new BaseImage("ch2/g083/img/rgb4444_tv.png");
        tv.setTouchable(Touchable.disabled);
        // Centers the TV's bottom edge on the desk top, 5 to the right and 22 down.
        tv.setPosition(desk.getX(Align.top) + 5, desk.getY(Align.top) - 22, Align.bottom);
        pigHome = new BaseImage("ch2/g083/img/rgb4444_pig_home.png");
        pigHome.setTouchable(Touchable.disabled);
        pigHome.setPosition(0, 126);

        BaseImage imgBank = new BaseImage("ch2/g083/img/rgb4444_bank.png");
        text = new BaseImage("ch2/g083/img/rgb4444_pig.png");
        // The name bubble is the bank image with the name image on top, sized to the image so the
        // name can be centered in it.
        bank = new BaseGroup();
        bank.setSize(imgBank.getWidth(), imgBank.getHeight());
        bank.addActors(imgBank, text);

        anims = new SpineGroup[4];
        dog = new SpineGroup("ch2/g083/anim/dog.atlas");
        cat = new SpineGroup("ch2/g083/anim/mao.atlas", 0.5f);
        duck = new SpineGroup("ch2/g083/anim/ya.atlas", 0.5f);
        pig = new SpineGroup("ch2/g083/anim/pig.atlas");
        duck.setFlipX(true);
        anims[0] = pig;
        anims[1] = duck;
        anims[2] = dog;
        anims[3] = cat;
        // The names set here are reused by showBank to build the name image path and the "_p"
        // voice key.
        for (int i = 0; i < animNames.length; i++) {
            anims[i].setSizeToSpine();
            anims[i].setName(animNames[i]);
            anims[i].playAnim("idle", true);
        }
        dog.setPosition(840, 475, Align.center);
        cat.setPosition(465, 595, Align.center);
        duck.setPosition(300, 310, Align.center);
        pig.setPosition(960, 307, Align.center);
        bar = new GameBar(this, 0, 4);

        // Add order is draw order, so the desk covers the dog and the sofa and pig house draw over
        // the pig and duck; intro adds bank later, so it draws above all of these.
        addActors(bg, dog, desk, cat, tv, pig, duck, sofa, pigHome, bar);
        initListener();

        bmBegin = new BaseMusic(this, "ch2/g083/sound/lvo_begin.mp3", 0.5f);
        bmEnd = new BaseMusic(this, "ch2/g083/sound/lvo_end.mp3", 0.5f);
        bgm = new BaseMusic(this, "ch2/g083/sound/bgm_ch2.mp3");
        sounds = new BaseSound(this, 1.0f);
        sounds.add("right", "ch2/g083/sound/sfx_right.mp3", 0.8f);
        sounds.add("wrong", "ch2/g083/sound/sfx_wrong.mp3", 0.7f);
        sounds.add("touch", "ch2/g083/sound/sfx_touch.mp3", 0.8f);

        sounds.add("pig", "ch2/g083/sound/sfx_pig.mp3", 0.7f);
        sounds.add("duck", "ch2/g083/sound/sfx_duck.mp3", 1.0f);
        sounds.add("dog", "ch2/g083/sound/sfx_dog.mp3", 0.8f);
        sounds.add("cat", "ch2/g083/sound/sfx_cat.mp3", 0.8f);

        sounds.add("pig_p", "ch2/g083/sound/svo_pig.mp3", 1.0f);
        sounds.add("duck_p", "ch2/g083/sound/svo_duck.mp3", 1.0f);
        sounds.add("dog_p", "ch2/g083/sound/svo_dog.mp3", 1.0f);
        sounds.add("cat_p", "ch2/g083/sound/svo_cat.mp3", 1.0f);
    }

    @Override
    public void show() {
        super.show();
        bgm.play(true);
        // start runs only once the opening voice ends, so taps are ignored while it plays; the
        // first target's call is then played at once instead of after three seconds.
        bmBegin.play(new Runnable() {
            @Override
            public void run() {
                start();
                sounds.play(animNames[0], false);
            }
        });
        intro();
    }

    /**
     * Builds one action sequence on bank that visits each animal in array order: it sets the
     * animal's name, moves above it, pops in with a touch sound, plays its talk animation and
     * sound, holds two seconds and pops out. The positions are computed while the sequence is
     * built, so they use where the animals stand at show time.
     */
    private void intro(){
        SequenceAction sequence = Actions.sequence();
        for(int i  = 0; i < animNames.length; i ++){
            final SpineGroup anim = anims[i];
            final String name = animNames[i];
            sequence.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    text.setDrawable("ch2/g083/img/rgb4444_dog.png".replace("dog", name));
                    text.setPosition(bank.getWidth() * 0.5f, bank.getHeight() * 0.5f, Align.center);
                }
            }));
            float y = anim.getY(Align.top) - 20, x = anim.getX(Align.top);
            // Clamps the bubble so its top stays inside the stage; with stage height 720 and
            // bubble height 200, a y of 600 becomes 520.
            if (!(y + bank.getHeight() < getHeight())) {
                y = getHeight() - bank.getHeight();
            }
            sequence.addAction(Actions.moveToAligned(x, y, Align.bottom));
            sequence.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    sounds.play("touch", false);
                }
            }));
            sequence.addAction(Actions.scaleTo(1.2f, 1.2f, 0.3f));
            sequence.addAction(Actions.scaleTo(1.0f, 1.0f, 0.2f));
            sequence.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    anim.playAnim("talk", false, anim.animRun("idle", true));
                    sounds.play(name, false);
                }
            }));
            sequence.addAction(Actions.delay(2.0f));
            sequence.addAction(Actions.scaleTo(1.2f, 1.2f, 0.2f));
            sequence.addAction(Actions.scaleTo(0, 0, 0.3f));
        }
        // Scale 0 hides the bubble until the first pop, and the center origin makes it grow from
        // its middle.
        bank.setOrigin(Align.center);
        bank.addAction(sequence);
        bank.setScale(0);
        addActor(bank);
    }

    private void start(){
        // The test uses the value before the increment, so the fifth call (old value 4) leads to
        // success; otherwise the new index - 1 is the target just chosen.
        if(index ++ >= animNames.length){
            success();
        }
        else {
            // Repeats the target's talk animation and call every three seconds until a correct tap
            // clears this animal's actions.
            anims[index - 1].addAction(Actions.forever(Actions.delay(3.0f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    anims[index - 1].playAnim("talk", false, anims[index - 1].animRun("idle", true));
                    sounds.play(animNames[index - 1], false);
                }
            }))));
            clickEnable = true;
        }
    }

    /**
     * Counts wrong taps for the current target only; it resets on a correct tap and whenever a
     * hint is shown.
     */
    protected int wrong;

    private void initListener() {
        listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (clickEnable) {
                    clickEnable = false;
                    final SpineGroup spine = (SpineGroup) event.getListenerActor();
                    spine.playAnim("run", true);
                    // Dog and duck walk 120 right, pig and cat walk 120 left, and the cat also
                    // moves 160 down; the wrong branch later reverses this same offset.
                    spine.addAction(Actions.sequence(Actions.moveBy(spine == dog || spine == duck ? 120 : -120, spine == cat ? -160 : 0, 0.8f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            spine.playAnim("idle", true);
                            showBank(true, spine);
                        }
                    }), Actions.delay(0.3f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if(spine == anims[index - 1]) {
                                wrong = 0;
                                // Stops the repeating call loop that start added, which runs on
                                // this same actor.
                                spine.clearActions();
                                spine.playAnim("happy", false, new Runnable() {
                                    @Override
                                    public void run() {
                                        showBank(false, spine);
                                        spine.playAnim("run", true);
                                        // Leaves by a full stage width in its walking direction
                                        // over three seconds, with pig and duck also moving 200
                                        // down, then removes itself from the stage.
                                        spine.addAction(Actions.sequence(Actions.moveBy(spine == dog || spine == duck ? getWidth() : -getWidth(), spine == pig || spine == duck ? -200 : 0, 3.0f), Actions.removeActor()));
                                        if (spine == duck || spine == pig) {
                                            spine.addAction(Actions.delay(1.0f, Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    spine.toFront();
                                                }
                                            })));
                                        }
                                        // Removing the listener keeps a solved animal from being
                                        // tapped while it leaves.
                                        spine.clearListeners();
                                        bar.addTimes(true);
                                        // clickEnable stays false until start enables it for the
                                        // next target; after the last target, start calls success
                                        // instead.
                                        start();
                                    }
                                });
                            }
                            else {
                                sounds.play("wrong", false);
                                wrongTimes++;
                                wrong++;
                                // Every third miss on the same target adds a click prompt at the
                                // target's center.
                                if(wrong >= 3){
                                    wrong = 0;
                                    addActor(new Prompt(Prompt.PromptType.click, new Vector2(anims[index - 1].getX(Align.center), anims[index - 1].getY(Align.center))));
                                }
                                setWrong(wrongIds[index - 1]);
                                spine.playAnim("wrong", false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Flipped so the animal faces the way back; it is flipped
                                        // again when it arrives.
                                        spine.setFlipX(!spine.isFlipX());
                                        showBank(false, spine);
                                        spine.playAnim("run", true);
                                        spine.addAction(Actions.sequence(Actions.moveBy(spine == dog || spine == duck ? -120 : 120, spine == cat ? 160 : 0, 0.6f), Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                spine.setFlipX(!spine.isFlipX());
                                                spine.playAnim("idle", true);
                                                clickEnable = true;
                                            }
                                        })));
                                    }
                                });
                            }
                        }
                    }))));
                }
            }
        };

        dog.addListener(listener);
        cat.addListener(listener);
        pig.addListener(listener);
        duck.addListener(listener);
    }

    /**
     * Shows or hides the shared name bubble above anim. Showing swaps in the animal's name image,
     * moves the bubble and pops it with a touch sound, and plays the "_p" voice at once rather
     * than inside the sequence. Hiding pops the bubble out to scale 0.
     */
    private void showBank(boolean show, SpineGroup anim) {
        SequenceAction sequence = Actions.sequence();
        if(show){
            text.setDrawable("ch2/g083/img/rgb4444_dog.png".replace("dog", anim.getName()));
            text.setPosition(bank.getWidth() * 0.5f, bank.getHeight() * 0.5f, Align.center);
            float y = anim.getY(Align.top) - 20, x = anim.getX(Align.top);
            if (!(y + bank.getHeight() < getHeight())) {
                y = getHeight() - bank.getHeight();
            }
            sequence.addAction(Actions.moveToAligned(x, y, Align.bottom));
            sequence.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    sounds.play("touch", false);
                }
            }));
            sequence.addAction(Actions.scaleTo(1.2f, 1.2f, 0.2f));
            sequence.addAction(Actions.scaleTo(1.0f, 1.0f, 0.1f));
            sounds.play(anim.getName() + "_p", false);
        }
        else {
            sequence.addAction(Actions.scaleTo(1.2f, 1.2f, 0.1f));
            sequence.addAction(Actions.scaleTo(0, 0, 0.2f));
        }
        bank.addAction(sequence);
    }

    private void success(){
        // start has already raised index to five when it calls this, so the closing voice is
        // played and handed the callback from getOnFinish.
        if(index > anims.length){
            bmEnd.play(getOnFinish());
        }
    }

    /**
     * Each correct answer counted by the bar is worth 25, and each wrong tap costs 5; 4 correct
     * with 3 misses gives 100 - 15 = 85, and many misses can make the score negative.
     */
    public int getScore() {
        return bar.getRightTimes() * 25 - wrongTimes * 5;
    }
}
