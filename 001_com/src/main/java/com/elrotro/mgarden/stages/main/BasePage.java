/*
 * Builds one page of the main screen: a background, a clickable house chosen by the page type,
 * extra decorations for some types, a tree, an optional signpost for the next page type, and a dog
 * character that is animated onto and off the page. The constructor adds only the background and
 * the signpost; the house, decorations and tree are created in setStage because their positions
 * depend on the stage height. Clicking the house plays a door animation, runs the side-view dog to
 * the door and then calls the HouseClickListener after setting isEntryClazz. A later show() reads
 * that flag to run the dog back out. jumpInto, walkIntoRight and walkIntoLeft bring the dog on and
 * keep the whole page untouchable until its greeting ends.
 */
package com.elrotro.mgarden.stages.main;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;

import java.util.Random;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class BasePage extends Group {

    /**
     * Static, so every page shares and reshuffles the same array; the dog click handler uses
     * element 0 as the animation name, which with this single entry is always "bark".
     */
    static final Array<String> DOG_ANIMATION_NAMES = new Array<>(new String[]{"bark"});
    SpineGroup mGuidePost;
    GuidePostClickListener mGuidePostClickListener;
    PageType mPageType;
    PageType mNextPageType;
    SpineGroup mHouse;
    HouseClickListener mHouseClickListener;
    /**
     * Created lazily by the entry methods and swapped with dogSide; the flows below keep at most
     * one of the two visible after each move finishes.
     */
    SpineGroup dog;
    /**
     * Side-view runner, moved across the page with actions; its origin is centred so the scale
     * actions shrink and grow it about its middle.
     */
    SpineGroup dogSide;
    /**
     * Holds only the most recently played sound, reassigned on every play, so stopSound can stop
     * just that one.
     */
    Sound sound;
    /**
     * Set only when the house listener is about to be notified, and cleared by show() when it
     * plays the dog's return run.
     */
    boolean isEntryClazz = false;
    Image tree;

    public BasePage(PageType pageType, PageType nextPageType) {
        mPageType = pageType;
        mNextPageType = nextPageType;
        final Image bg = new Image(new Texture("main/imgs/bg2.png"));
        addActor(bg);


        // The signpost exists only when a next page type is given; the skin falls through to
        // "siwei" for any type other than RZ, MA or EN.
        if (nextPageType != null) {
            mGuidePost = new SpineGroup("main/anims/others/lubiao.json");
            mGuidePost.setPosition(1126, 21);
            addActor(mGuidePost);
            mGuidePost.getSpine().setSkin(nextPageType == PageType.RZ ? "renzi" : nextPageType == PageType.MA ? "shuxue" :
                    nextPageType == PageType.EN ? "yingyu" : "siwei");
            mGuidePost.playAnim("idle3", true);
            mGuidePost.setSizeToSpine();
            mGuidePost.addListener(new ClickListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Restores the red channel lowered in touchDown, giving press feedback; the
                    // callback fires on any release after a press on the signpost, even if the
                    // pointer has moved off it.
                    event.getListenerActor().getColor().r = 1;
                    if (mGuidePostClickListener != null)
                        mGuidePostClickListener.onGuidePostClick(BasePage.this);
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 0.8f;
                    // Returning true claims the touch so this listener receives the matching
                    // touchUp.
                    return true;
                }
            });
        }

    }

    public BasePage setGuidePostClickListener(GuidePostClickListener l) {
        mGuidePostClickListener = l;
        return this;
    }

    public BasePage setHouseClickListener(HouseClickListener l) {
        mHouseClickListener = l;
        return this;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            // mPageType must be one of these four cases, since mHouse is dereferenced right after
            // the switch.
            switch (mPageType) {
                case RZ:
                    mHouse = new SpineGroup("main/anims/others/renzi.json");
                    addActor(mHouse);
                    addBubble();
                    break;
                case MA:
                    mHouse = new SpineGroup("main/anims/others/shuxue.json");
                    addActor(mHouse);
                    addDirigible();
                    break;
                case EN:
                    mHouse = new SpineGroup("main/anims/others/yingyu.json");
                    addActor(mHouse);
                    break;
                case LO:
                    mHouse = new SpineGroup("main/anims/others/siwei.json");
                    addActor(mHouse);
                    break;
            }
            // The y offsets are measured down from the top: with a stage height of 720, EN, LO and
            // RZ houses sit at y = 44 and the MA house at y = 50.
            if (mPageType == PageType.EN || mPageType == PageType.LO || mPageType == PageType.RZ)
                mHouse.setPosition(259, getHeight() - 676);
            else
                mHouse.setPosition(259, getHeight() - 670);
            mHouse.playAnim("idle", true);
            mHouse.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Blocks further clicks until the door animation completes; touch comes back
                    // in the completion runnable or through stopSound.
                    mHouse.setTouchable(Touchable.disabled);

                    // open the door
                    sound = Assets.get().get("music/voice/sfx_button_in.mp3");
                    sound.play();
                    // Once "idle2" ends, the door sounds play, the idle dog is hidden and the
                    // side-view dog runs to this page type's door, shrinking to 0.8 over the same
                    // second.
                    mHouse.playAnim("idle2", false, new Runnable() {
                        @Override
                        public void run() {
                            sound = Assets.get().get("music/voice/sfx_kaimen.mp3");
                            sound.play();
                            sound = Assets.get().get("music/voice/sfx_kaimenhou_paojinqu.mp3");
                            sound.play();
                            mHouse.setTouchable(Touchable.enabled);
                            if (dog != null)
                                dog.setVisible(false);
                            if (dogSide == null) {
                                dogSide = new SpineGroup("main/anims/others/dog_side.json");
                                dogSide.setOrigin(Align.center);
                                addActor(dogSide);
                            }
                            dogSide.playAnim("run", true);
                            dogSide.setVisible(true);
                            dogSide.getSpine().getSkeleton().setFlipX(true);
                            dogSide.addAction(Actions.scaleTo(0.8f, 0.8f, 1));
                            // doorVector2.y counts down from the top, so it is subtracted from the
                            // page height to get a scene2d y.
                            dogSide.addAction(sequence(moveTo(mPageType.doorVector2.x,
                                    getHeight() - mPageType.doorVector2.y, 1f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mHouseClickListener != null) {
                                                // The flag is set only when a listener exists, so
                                                // show() plays the return run only after a real
                                                // notification.
                                                isEntryClazz = true;
                                                mHouseClickListener.onClick(mPageType);
                                            }
                                        }
                                    })));
                        }
                    });
                }
            });

            tree = new Image(new Texture("main/imgs/shu.png"));
            tree.setPosition(100, 30);
            addActor(tree);
        }
    }

    /**
     * One listener is shared by all four bubbles; the bubble clicked is taken from the event,
     * disabled while its "click" animation plays, then returned to its idle loop and re-enabled.
     */
    ClickListener mBubbleClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            if (actor != null && actor instanceof SpineGroup) {
                actor.setTouchable(Touchable.disabled);
                final SpineGroup group = (SpineGroup) actor;
                group.playAnim("click", false, new Runnable() {
                    @Override
                    public void run() {
                        group.playAnim("idle", true);
                        actor.setTouchable(Touchable.enabled);
                    }
                });
            }
        }
    };

    /**
     * Four bubbles come from one Spine file and differ only by skin and x position. Each starts
     * its idle loop after its own random delay in [0, 1) seconds, so the loops are out of step
     * with each other.
     */
    void addBubble() {
        final SpineGroup bubbleMai = new SpineGroup("main/anims/others/qipao.json");
        bubbleMai.setPosition(552, getHeight() - 199);
        bubbleMai.getSpine().setSkin("1");
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                bubbleMai.playAnim("idle", true);
            }
        }, new Random().nextFloat());

        final SpineGroup bubbleTian = new SpineGroup("main/anims/others/qipao.json");
        bubbleTian.setPosition(660, getHeight() - 173);
        bubbleTian.getSpine().setSkin("2");
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                bubbleTian.playAnim("idle", true);
            }
        }, new Random().nextFloat());

        final SpineGroup bubbleRen = new SpineGroup("main/anims/others/qipao.json");
        bubbleRen.setPosition(770, getHeight() - 172);
        bubbleRen.getSpine().setSkin("3");
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                bubbleRen.playAnim("idle", true);
            }
        }, new Random().nextFloat());

        final SpineGroup bubbleZi = new SpineGroup("main/anims/others/qipao.json");
        bubbleZi.setPosition(875, getHeight() - 199);
        bubbleZi.getSpine().setSkin("4");
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                bubbleZi.playAnim("idle", true);
            }
        }, new Random().nextFloat());

        // The timers above fire later on the Timer thread's schedule, so adding the actors after
        // scheduling still shows each bubble before its idle loop starts.
        addActor(bubbleMai);
        addActor(bubbleTian);
        addActor(bubbleRen);
        addActor(bubbleZi);
        bubbleMai.addListener(mBubbleClickListener);
        bubbleRen.addListener(mBubbleClickListener);
        bubbleZi.addListener(mBubbleClickListener);
        bubbleTian.addListener(mBubbleClickListener);
    }

    /**
     * Adds a looping airship-style decoration only to MA pages; it has no listener.
     */
    void addDirigible() {
        final SpineGroup dirigible = new SpineGroup("main/anims/others/feit.json");
        dirigible.setPosition(338, getHeight() - 160);
        addActor(dirigible);
        dirigible.playAnim("idle", true);
    }

    /**
     * Plays the return run only when both dogs exist and a house entry was recorded; otherwise it
     * just resets the house to its idle loop.
     */
    public void show() {
        if (dog != null && dogSide != null && isEntryClazz) {
            isEntryClazz = false;
            if (dog != null)
                dog.setVisible(false);
            if (dogSide == null) {
                dogSide = new SpineGroup("main/anims/others/dog_side.json");
                dogSide.setOrigin(Align.center);
                addActor(dogSide);
            }
            dogSide.setVisible(true);
            dogSide.playAnim("run", true);
            dogSide.getSpine().getSkeleton().setFlipX(false);
            // The house stays on "idle3" while the dog runs out and goes back to "idle" when it
            // arrives.
            mHouse.playAnim("idle3", true);

            // Scheduled through Timer, so the door sound plays 1.3 seconds later regardless of the
            // actor actions.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    sound = Assets.get().get("music/voice/sfx_guanmen.mp3");
                    sound.play();
                }
            }, 1.3f);
            sound = Assets.get().get("music/voice/sfx_gou_wulipaochulai.mp3");
            sound.play();
            // The dog grows back from 0.8 to full size while running to the rest point (729, 45)
            // over one second.
            dogSide.addAction(parallel(Actions.scaleTo(1, 1, 1), sequence(moveTo(729, 45, 1f), run(new Runnable() {
                @Override
                public void run() {
                    // If another entry method hid dogSide before this run finished, the swap is
                    // skipped so the dog is not shown twice.
                    if (dogSide.isVisible()) {
                        dogSide.setVisible(false);
                        if (dog == null) {
                            dog = new SpineGroup("main/anims/others/gou.json");
                            addActor(dog);
                        } else
                            dog.setPosition(729, 45);
                        dog.setVisible(true);
                        dog.playAnim("idle", true);
                        mHouse.playAnim("idle", true);
                    }
                }
            }))));
        } else
            mHouse.playAnim("idle", true);
    }

    /**
     * Drops the dog in from above the top edge while fading it in, then plays "jump_b", then
     * "hello" with the page's welcome voice, and re-enables the page three seconds later on the
     * idle loop.
     */
    public void jumpInto() {
        // Disabling the whole page blocks house, signpost and dog clicks until the greeting ends.
        setTouchable(Touchable.disabled);
        if (dog == null) {
            dog = new SpineGroup("main/anims/others/gou.json");
            addActor(dog);
            dog.addListener(mDogClickListener);
        }
        if (dogSide == null) {
            dogSide = new SpineGroup("main/anims/others/dog_side.json");
            dogSide.setOrigin(Align.center);
            addActor(dogSide);
        }

        sound = Assets.get().get("music/voice/sfx_gou_chuxian.mp3");
        sound.play();
        // Hiding dogSide also makes any pending arrival runnable from show or a walk skip its
        // swap.
        dogSide.setVisible(false);
        dogSide.setPosition(729, 45);
        dog.setVisible(true);
        // Starting at the page height plus the dog's height places it fully above the visible area
        // before the half-second drop.
        dog.setPosition(729, getHeight() + dog.getHeight());
        dog.playAnim("jump_a", false);
        // Alpha is zeroed first so the parallel fadeIn runs from fully transparent.
        dog.getColor().a = 0;
        dog.addAction(parallel(sequence(
                moveTo(729, 45, 0.5f), run(new Runnable() {
            @Override
            public void run() {
                dog.playAnim("jump_b", false, new Runnable() {
                    @Override
                    public void run() {
                        dog.playAnim("hello", false);
                        dog.addAction(sequence(delay(3), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dog.playAnim("idle", true);
                                setTouchable(Touchable.enabled);
                            }
                        })));
                        // The welcome voice follows the page type, with the MA clip used for any
                        // type other than EN, RZ or LO.
                        sound = Assets.get().get(mPageType == PageType.EN ? "music/voice/svo_welcome_en.mp3" : mPageType == PageType.RZ ? "music/voice/svo_welcome_rz.mp3" :
                            mPageType == PageType.LO ? "music/voice/svo_welcome_lo.mp3" : "music/voice/svo_welcome_ma.mp3");
                        sound.play();
                    }
                });
            }
        })), fadeIn(0.5f)));
    }

    /**
     * Stops only the sound played last; earlier sounds keep playing. It also undoes the house lock
     * from a click, so it needs setStage to have created mHouse.
     */
    public void stopSound() {
        if (sound != null)
            sound.stop();
        mHouse.setTouchable(Touchable.enabled);
    }

    /**
     * Brings the side-view dog in from past the right edge, walks it to the rest point, then swaps
     * in the idle dog for the greeting; the page stays untouchable until "hello" ends.
     */
    public void walkIntoRight() {
        setTouchable(Touchable.disabled);
        if (dogSide == null) {
            dogSide = new SpineGroup("main/anims/others/dog_side.json");
            dogSide.setOrigin(Align.center);
            addActor(dogSide);
        }
        if (dog != null)
            dog.setVisible(false);
        if (mGuidePost != null)
            mGuidePost.toFront();

        // Starts two dog widths past the right edge; with a page width of 1280 and a dog width of
        // 200, x starts at 1680.
        dogSide.setPosition(getWidth() + dogSide.getWidth() * 2, 45);
        dogSide.setVisible(true);
        // Resets the 0.8 scale left behind by a house entry run.
        dogSide.setScale(1);
        dogSide.getSpine().getSkeleton().setFlipX(true);
        dogSide.playAnim("run", true);
        sound = Assets.get().get("music/voice/sfx_gou_huanchangjing_pao.mp3");
        sound.play();
        // Duration is distance over 600 units per second: from x = 1680 the run covers 951 units
        // and takes about 1.59 seconds.
        dogSide.addAction(sequence(moveTo(729, 45, Math.abs(729 - dogSide.getX()) / 600f), run(new Runnable() {
            @Override
            public void run() {
                // Skips the swap if dogSide was hidden by another call before arriving.
                if (dogSide.isVisible()) {
                    dogSide.setVisible(false);
                    if (dog == null) {
                        dog = new SpineGroup("main/anims/others/gou.json");
                        addActor(dog);
                        dog.addListener(mDogClickListener);
                    } else
                        dog.setVisible(true);
                    dog.setPosition(729, 45);
                    sound = Assets.get().get(mPageType == PageType.EN ? "music/voice/svo_welcome_en.mp3" : mPageType == PageType.RZ ? "music/voice/svo_welcome_rz.mp3" :
                            mPageType == PageType.LO ? "music/voice/svo_welcome_lo.mp3" : "music/voice/svo_welcome_ma.mp3");
                    sound.play();

                    dog.playAnim("hello", false, new Runnable() {
                        @Override
                        public void run() {
                            dog.playAnim("idle", true);
                            setTouchable(Touchable.enabled);
                        }
                    });
                }
            }
        })));
    }

    /**
     * Mirror of walkIntoRight from the left edge with the skeleton unflipped; it differs only in
     * sending the tree to the front, so the dog passes behind it.
     */
    public void walkIntoLeft() {
        setTouchable(Touchable.disabled);
        if (dogSide == null) {
            dogSide = new SpineGroup("main/anims/others/dog_side.json");
            dogSide.setOrigin(Align.center);
            addActor(dogSide);
        }
        if (tree != null)
            tree.toFront();
        if (dog != null)
            dog.setVisible(false);
        // Starts two dog widths left of the page; with a dog width of 200 it starts at x = -400,
        // covers 1129 units and takes about 1.88 seconds at 600 per second.
        dogSide.setPosition(-dogSide.getWidth() * 2, 45);
        dogSide.setVisible(true);
        dogSide.setScale(1);
        dogSide.getSpine().getSkeleton().setFlipX(false);
        dogSide.playAnim("run", true);
        sound = Assets.get().get("music/voice/sfx_gou_huanchangjing_pao.mp3");
        sound.play();
        dogSide.addAction(sequence(moveTo(729, 45, Math.abs(729 - dogSide.getX()) / 600f), run(new Runnable() {
            @Override
            public void run() {
                if (dogSide.isVisible()) {
                    dogSide.setVisible(false);
                    if (dog == null) {
                        dog = new SpineGroup("main/anims/others/gou.json");
                        addActor(dog);
                        dog.addListener(mDogClickListener);
                    } else
                        dog.setVisible(true);
                    dog.setPosition(729, 45);
                    sound = Assets.get().get(mPageType == PageType.EN ? "music/voice/svo_welcome_en.mp3" : mPageType == PageType.RZ ? "music/voice/svo_welcome_rz.mp3" :
                            mPageType == PageType.LO ? "music/voice/svo_welcome_lo.mp3" : "music/voice/svo_welcome_ma.mp3");
                    sound.play();
                    dog.playAnim("hello", false, new Runnable() {
                        @Override
                        public void run() {
                            setTouchable(Touchable.enabled);
                            dog.playAnim("idle", true);
                        }
                    });
                }
            }
        })));
    }

    /**
     * Reacts only while the dog is on "idle", so clicks during other animations are ignored. It
     * reshuffles the shared names, plays the matching sound, runs the chosen animation once and
     * goes back to idle.
     */
    ClickListener mDogClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            DOG_ANIMATION_NAMES.shuffle();
            if (dog.getSpine().currentAnim().equals("idle")) {
                switch (DOG_ANIMATION_NAMES.get(0)) {
                    case "full":
                        sound = Assets.get().get("music/voice/sfx_goudaha_xin.mp3");
                        sound.play();
                        break;
                    case "bark":
                        sound = Assets.get().get("music/voice/sfx_goujiao_xin.mp3");
                        sound.play();
                        break;
                }
                dog.playAnim(DOG_ANIMATION_NAMES.get(0), false, new Runnable() {
                    @Override
                    public void run() {
                        dog.playAnim("idle", true);
                    }
                });
            }
        }
    };

    /**
     * Receives the page type whose house was entered, once the dog reaches the door.
     */
    public interface HouseClickListener {
        void onClick(PageType pageType);
    }

    /**
     * Receives the page whose signpost was released.
     */
    public interface GuidePostClickListener {
        void onGuidePostClick(BasePage page);
    }
}
