/*
 * Covers the whole stage with a dimmed layer that leaves a clear hole where a target texture is
 * drawn, and points at the target with a hand animation. It plays type-specific voice clips on a
 * Timer and, after a delay, lets a tap dismiss it. The constructor only stores its arguments; the
 * actors and the background texture are built in setStage when the group joins a stage. One second
 * later playGuideVoice starts the clips and attaches listeners. Being removed from the stage calls
 * dispose and then the onDone callback. pendingTask always holds the most recently scheduled task,
 * so dispose can cancel whichever step is waiting.
 */
package com.elrotro.mgarden.utils.ui;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;
import com.elrotro.mgarden.utils.prefs.GamePrefs;

public class GuideOverlay extends Group implements Disposable {
    /**
     * Receives the event and coordinates of the tap that dismissed the overlay. It is called after
     * the 0.3 s fade and before the overlay is removed.
     */
    public interface ClickCallback {
        public void onClick(InputEvent e, float x, float y);
    }

    public enum GuideType {
        HOUSE, GUIDEPOST, CLASS, BACK, MAIN_SLIDE
    }

    Texture backgroundTexture;
    Texture targetTexture;
    GuideType type = GuideType.HOUSE;
    ClickCallback clickHandler;
    private SpineGroup mascot;

    public GuideType getType() {
        return type;
    }

    public void setClickHandler(ClickCallback clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * Shared by the hand and the target image. The handler runs inside the sequence before
     * removeActor, so it fires while the overlay is still attached. The removal that follows
     * triggers setStage(null), which disposes the overlay and runs onDone.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(final InputEvent e, final float x, final float y) {
            addAction(Actions.sequence(
                    Actions.fadeOut(0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (clickHandler != null)
                                clickHandler.onClick(e, x, y);
                        }
                    }),
                    Actions.removeActor()
            ));
        }
    };

    public boolean isHouse() {
        return type == GuideType.HOUSE;
    }

    SpineGroup handAnim;
    Image targetImage;
    Vector2 position;
    Sound voice;
    Timer.Task pendingTask;
    Runnable onDone;

    /**
     * pos is measured from the top-left corner, as the pixmap is; setStage converts it for stage
     * placement. Only MAIN_SLIDE overlays get the name "GuideGroup".
     */
    public GuideOverlay(Vector2 pos, Texture target, GuideType type, Runnable cb) {
        if (type == GuideType.MAIN_SLIDE)
            setName("GuideGroup");
        position = pos;
        targetTexture = target;
        this.type = type;
        onDone = cb;
    }

    /**
     * Listeners are attached only after each type's delay, so taps before then do nothing. Counted
     * from being added to the stage, HOUSE plays clip 1 at 1 s and clip 2 at 3.2 s, shows the hand
     * and plays clip 3 at 5.9 s, and accepts taps at 9.7 s. MAIN_SLIDE attaches no listener here.
     */
    void playGuideVoice() {

        if (GuideType.GUIDEPOST == type) {
            voice = Assets.getInstance().get("music/voice/lvo_guide_guidepost.mp3");
            voice.play();
            // After 3 s the hand and target dismiss through clickListener, which calls
            // clickHandler. A tap on the dim background instead records KEY_GUIDEPOST_GUIDE_DONE
            // and removes the overlay without calling clickHandler.
            pendingTask = Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    handAnim.addListener(clickListener);
                    targetImage.addListener(clickListener);
                    // Finds the dim layer by the name given in setStage, which is "background" for
                    // every type except MAIN_SLIDE.
                    Actor actor = findActor("background");
                    if (actor != null) {
                        actor.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent e, float x, float y) {
                                GuideOverlay.this.addAction(Actions.sequence(
                                        Actions.fadeOut(0.3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                Preferences prefences = GamePrefs.getPreferences();
                                                prefences.putBoolean(GamePrefs.KEY_GUIDEPOST_GUIDE_DONE, true);
                                                // flush writes the flag out at once, so it is stored
                                                // even if the game stops right after the tap.
                                                prefences.flush();
                                            }
                                        }),
                                        Actions.removeActor()
                                ));
                            }
                        });
                    }
                }
            }, 3);
        } else if (GuideType.CLASS == type) {
            voice = Assets.getInstance().get("music/voice/lvo_guide_class.mp3");
            voice.play();
            pendingTask = Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    handAnim.addListener(clickListener);
                    targetImage.addListener(clickListener);
                }
            }, 3);
        } else if (GuideType.HOUSE == type) {
            voice = Assets.getInstance().get("music/voice/lvo_guide_house_1.mp3");
            voice.play();
            pendingTask = Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    // Each step reassigns voice and pendingTask, so dispose stops the clip that is
                    // playing and cancels whichever step is still pending.
                    voice = Assets.getInstance().get("music/voice/lvo_guide_house_2.mp3");
                    voice.play();
                    pendingTask = Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            // setStage hid the hand for HOUSE, and it appears together with the
                            // third clip.
                            handAnim.setVisible(true);
                            voice = Assets.getInstance().get("music/voice/lvo_guide_house_3.mp3");
                            voice.play();
                            pendingTask = Timer.schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    handAnim.addListener(clickListener);
                                    targetImage.addListener(clickListener);
                                }
                            }, 3.8f);
                        }
                    }, 2.7f);
                }
            }, 2.2f);
        } else if (GuideType.BACK == type) {
            voice = Assets.getInstance().get("music/voice/lvo_guide_back.mp3");
            voice.play();
            // Works like GUIDEPOST, but with a 1 s delay and the KEY_BACK_GUIDE_DONE flag.
            pendingTask = Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    handAnim.addListener(clickListener);
                    targetImage.addListener(clickListener);

                    Actor actor = findActor("background");
                    if (actor != null) {
                        actor.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent e, float x, float y) {
                                GuideOverlay.this.addAction(Actions.sequence(
                                        Actions.fadeOut(0.3f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                Preferences prefences = GamePrefs.getPreferences();
                                                prefences.putBoolean(GamePrefs.KEY_BACK_GUIDE_DONE, true);
                                                prefences.flush();
                                            }
                                        }),
                                        Actions.removeActor()
                                ));
                            }
                        });
                    }
                }
            }, 1f);
        } else if (GuideType.MAIN_SLIDE == type) {
            // Only the clip plays and no task or listener is set, so this type is dismissed
            // through dismissGuide or by removing it from outside.
            voice = Assets.getInstance().get("music/voice/lvo_guide_main_slide.mp3");
            voice.play();
        }
    }

    /**
     * Works for any type: it fades out, records KEY_GUIDE_DISMISSED and removes the overlay, and
     * that removal then runs dispose and onDone through setStage(null).
     */
    public void dismissGuide() {
        addAction(Actions.sequence(
                Actions.fadeOut(0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Preferences prefences = GamePrefs.getPreferences();
                        prefences.putBoolean(GamePrefs.KEY_GUIDE_DISMISSED, true);
                        prefences.flush();
                    }
                }),
                Actions.removeActor()
        ));
    }

    @Override
    public void dispose() {
        // clear() removes all children, actions and listeners before the background texture is
        // freed. targetTexture came from the caller and is not disposed here.
        clear();
        try {
            if (backgroundTexture != null) backgroundTexture.dispose();
        } catch (Exception e) {
        }
        if (voice != null) voice.stop();
        if (pendingTask != null) {
            pendingTask.cancel();
        }
    }

    /**
     * The mascot is created on the first call and reused after that. It starts fully transparent
     * above the top edge, then drops to y 45 while fading in over 0.5 s. It then plays jump_b,
     * then hello, then loops mouth. The 8.7 s timer that switches it to a looping idle starts when
     * jump_b ends, alongside hello.
     */
    public void showMascot() {
        if (mascot == null) {
            mascot = new SpineGroup("main/anims/others/gou.json");
            addActor(mascot);
        }
        mascot.setPosition(729, getHeight() + mascot.getHeight());
        mascot.getColor().a = 0;
        mascot.playAnim("jump_a", false);
        mascot.addAction(Actions.parallel(Actions.sequence(Actions.moveTo(729, 45, 0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                mascot.playAnim("jump_b", false, new Runnable() {
                    @Override
                    public void run() {
                        mascot.playAnim("hello", false, new Runnable() {
                            @Override
                            public void run() {
                                mascot.playAnim("mouth", true);
                            }
                        });
                        mascot.addAction(Actions.sequence(Actions.delay(8.7f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                mascot.playAnim("idle", true);
                            }
                        })));
                    }
                });
            }
        })), Actions.fadeIn(0.5f)));
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());

            // The pixmap size is the stage size truncated to whole pixels. The Texture made from
            // it is stretched back to the exact stage size.
            Pixmap pixmap = new Pixmap((int) stage.getWidth(), (int) stage.getHeight(), Pixmap.Format.RGBA4444);
            if (type != GuideType.MAIN_SLIDE) {
                // The int constructor reads RGBA8888, so 153 is black with alpha 0x99, about 60%
                // opacity.
                pixmap.setColor(new Color(153));
                // Dim everything except the area covered by the target texture
                for (int x = 0; x < pixmap.getWidth(); x++) {
                    for (int y = 0; y < pixmap.getHeight(); y++) {
                        // The hole is the half-open rectangle [x, x+width) by [y, y+height). With
                        // position (100, 50) and an 80x40 target, pixels x 100 to 179 and y 50 to
                        // 89 are left unpainted. Every pixel is visited once.
                        if (!(x >= position.x && x < position.x + targetTexture.getWidth() && (y >= position.y && y < position.y + targetTexture.getHeight()))) {
                            pixmap.drawPixel(x, y);
                        }
                    }
                }
            } else {
                pixmap.setColor(new Color(153));
                pixmap.fill();
            }
            backgroundTexture = new Texture(pixmap);
            // The background fills the stage and sits below the target and hand, so taps outside
            // the target reach it. Its name is what findActor looks up later.
            Image background = new Image(new TextureRegion(backgroundTexture));
            background.setSize(stage.getWidth(), stage.getHeight());
            if (type == GuideType.MAIN_SLIDE)
                background.setName("backgroundSlide");
            else
                background.setName("background");
            pixmap.dispose();
            addActor(background);

            targetImage = new Image(new TextureRegion(targetTexture));
            // Converts the top-left y to the stage's bottom-up y. With height 720, y 50 and a
            // 40-pixel target, the image's y is 630, which puts it over the undimmed hole.
            targetImage.setPosition(position.x, this.getHeight() - position.y - targetImage.getHeight());
            addActor(targetImage);
            handAnim = new SpineGroup("main/anims/others/hand.json");

            addActor(handAnim);
            if (type == GuideType.HOUSE) handAnim.setVisible(false);
            // The hand starts 20 units right of the target centre, with its top edge level with
            // that centre.
            handAnim.setPosition(targetImage.getX() + targetImage.getWidth() / 2 + 20, targetImage.getY() + targetImage.getHeight() / 2 - handAnim.getHeight());
            float x = handAnim.getX();
            float y = handAnim.getY();

            if (type == GuideType.MAIN_SLIDE) {
                // The hand swipes 100 left, back, 100 right and back, taking 1 s per move, so each
                // cycle lasts 4 s.
                handAnim.addAction(Actions.repeat(RepeatAction.FOREVER,
                        Actions.sequence(
                                Actions.moveTo(x - 100, y, 1),
                                Actions.moveTo(x, y, 1),
                                Actions.moveTo(x + 100, y, 1),
                                Actions.moveTo(x, y, 1)
                        )));
            } else {
                handAnim.playAnim("idle", true);
            }

            // Voice and listeners start one second after the overlay is attached.
            pendingTask = Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    playGuideVoice();
                }
            }, 1);
        } else {
            // This runs on every removal, whether from a tap, from dismissGuide or from outside,
            // so onDone runs once the overlay has been disposed.
            dispose();
            if (onDone != null)
                onDone.run();
        }
    }
}
