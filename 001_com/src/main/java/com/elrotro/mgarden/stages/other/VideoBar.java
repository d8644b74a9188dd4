/*
 * An overlay of playback controls for a VideoStage: a top strip with a back button, and a bottom
 * strip with a play/pause toggle and a seekable progress bar. show slides both strips in and adds
 * the bar to the stage; hide slides them out and removes it. act moves the fill while the player
 * plays. Dragging on the track moves only the knob until release, when the knob's position becomes
 * a seek. setPlayer must run before the bar acts or shows, since both read the player.
 */
package com.elrotro.mgarden.stages.other;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.CommonTools;
import com.elrotro.mgarden.utils.libgdxutil.ImageButton;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.libgdxutil.VideoPlayer;

public class VideoBar extends Group {
    private TextureAtlas atlas;
    private VideoStage videoStage;
    private Group topGroup, bottomGroup;
    private BaseImage bottomBg;
    private Button btnPlay;
    private BaseImage progressBg, progress, knob;
    private ImageButton btnBack;
    private VideoPlayer player;

    public VideoBar(VideoStage videoStage) {
        this.videoStage = videoStage;

        atlas = Assets.get().get("classes/videos/video.atlas");
        // The bar spans the stage's width minus the left margin on each side, and is offset by
        // that margin.
        setSize(videoStage.getWidth() - videoStage.getLeft() * 2, videoStage.getHeight());
        setPosition(videoStage.getLeft(), 0);
        topGroup = new Group();
        bottomGroup = new Group();
        topGroup.setSize(getWidth(), 100);
        bottomGroup.setSize(getWidth(), 120);
        // Both strips start just outside the bar, the top one above its top edge and the bottom
        // one below its bottom edge, so the first show slides them into view.
        topGroup.setPosition(0, getHeight(), Align.bottomLeft);
        bottomGroup.setPosition(0, 0, Align.topLeft);
        bottomBg = new BaseImage(1, 1);
        bottomBg.setColor(0, 0, 0, 0.6f);
        bottomBg.setSize(bottomGroup.getWidth(), bottomGroup.getHeight());

        Drawable checked = new TextureRegionDrawable(atlas.findRegion("stop"));
        Drawable unchecked = new TextureRegionDrawable(atlas.findRegion("play"));
        // The checked state shows the stop image and means the video is playing; unchecked shows
        // the play image.
        btnPlay = new Button(new Button.ButtonStyle(unchecked, null, checked));
        btnPlay.setPosition(30, bottomGroup.getHeight() * 0.5f, Align.left);

        progressBg = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_progress_bar_big"), 20, 20, 10, 10)));
        progress = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("progress_bar_time_v_big"), 20, 20, 10, 10)));
        knob = new BaseImage(atlas, "progress_bar_move_big");

        progress.setTouchable(Touchable.disabled);
        knob.setTouchable(Touchable.disabled);
        // The track fills the space from 20 right of the play button to 20 short of the strip's
        // right edge.
        progressBg.setWidth(bottomGroup.getWidth() - btnPlay.getRight() - 40);
        progressBg.setPosition(bottomGroup.getWidth() - 20, bottomGroup.getHeight() * 0.5f, Align.right);

        progress.setPosition(progressBg.getX(), progressBg.getY(Align.center), Align.left);

        knob.setPosition(progress.getX(), progress.getY(Align.center), Align.left);

        setProgress(0);
        CommonTools.addActors(bottomGroup, bottomBg, progressBg, progress, knob, btnPlay);

        btnBack = new ImageButton(atlas.findRegion("ic_back"));
        btnBack.setPosition(30, topGroup.getHeight() - 30, Align.topLeft);

        topGroup.addActor(btnBack);

        CommonTools.addActors(this, bottomGroup, topGroup);

        topGroup.setTouchable(Touchable.childrenOnly);
        bottomGroup.setTouchable(Touchable.childrenOnly);
        setTouchable(Touchable.childrenOnly);

        initListener();
    }

    public void show() {
        // Once playback has ended, any running slides are cleared, so the check below passes and
        // the bar appears with a full progress fill.
        if (videoStage.finish) {
            topGroup.clearActions();
            bottomGroup.clearActions();
            setProgress(1);
        }

        // Actions still running on the bottom strip mean a slide is under way. Both show and hide
        // do nothing then, so taps during the 0.3-second slide are ignored.
        if (bottomGroup.getActions().size <= 0) {
            topGroup.addAction(Actions.moveToAligned(0, getHeight(), Align.topLeft, 0.3f, Interpolation.circleOut));
            bottomGroup.addAction(Actions.moveToAligned(0, 0, Align.bottomLeft, 0.3f, Interpolation.circleOut));
            videoStage.addActor(VideoBar.this);

            // Brings the toggle in line with the player's real state each time the bar appears.
            btnPlay.setChecked(player.isPlaying());
        }
    }

    public void hide() {
        if (bottomGroup.getActions().size <= 0) {
            topGroup.addAction(Actions.moveToAligned(0, getHeight(), Align.bottomLeft, 0.3f, Interpolation.circleOut));
            bottomGroup.addAction(
                    Actions.sequence(
                            Actions.moveToAligned(0, 0, Align.topLeft, 0.3f, Interpolation.circleOut),
                            Actions.removeActor(this)
                    )
            );
        }
    }

    private void initListener() {
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                if (actor == btnBack) {
                    StageAnim.fade(videoStage, videoStage.lastStage, new Runnable() {
                        @Override
                        public void run() {
                            videoStage.stop();
                        }
                    });
                } else if (actor == btnPlay) {
                    // The button's own click handling has already flipped its checked state, so
                    // checked here means the user asked to play. After the end of playback, that
                    // request restarts the video through replay.
                    if (btnPlay.isChecked()) {
                        if (videoStage.finish) {
                            videoStage.replay();
                        } else {
                            player.play();
                        }
                    } else {
                        player.pause();
                    }

                }

            }
        };
        btnBack.addListener(listener);
        btnPlay.addListener(listener);
        progressBg.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer drives the knob. Returning false for any other pointer
                // keeps its drag and release from reaching this listener.
                if (pointer > 0)
                    return false;
                else {
                    isDrag = true;
                    // The clamp keeps the knob's right edge between 40 and the track width, the
                    // same range the fill covers in setProgress.
                    if (x < 40) {
                        x = 40;
                    } else if (x > progressBg.getWidth()) {
                        x = progressBg.getWidth();
                    }
                    knob.setX(progressBg.getX() + x - knob.getWidth());
                }
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (x < 40) {
                    x = 40;
                } else if (x > progressBg.getWidth()) {
                    x = progressBg.getWidth();
                }
                knob.setX(progressBg.getX() + x - knob.getWidth());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // This maps the knob's right edge x back to a time, (x-40)/(W-40)*duration, the
                // inverse of setProgress. For example, W=1000 and x=520 give 0.5 of the duration.
                float position = (knob.getRight() - progressBg.getX() - 40) / (progressBg.getWidth() - 40) * player.duration();
                player.seekTo((int) position);
                isDrag = false;
            }
        });
    }

    private boolean isDrag;

    public void setProgress(float percent) {
        // The fill width runs from 40 at zero to the full track width at one; for example, a
        // 1000-wide track at 0.25 gives 280. The knob follows the fill's right edge except during
        // a drag, so playback updates don't pull it out from under the finger.
        progress.setWidth((progressBg.getWidth() - 40) * percent + 40);
        if (!isDrag) {
            knob.setX(progress.getRight() - knob.getWidth());
        }
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
        // A freshly prepared player is treated as playing, so the toggle shows the stop image.
        btnPlay.setChecked(true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The 1f factor makes the division floating point; integer division would truncate every
        // value below the full duration to zero.
        if (player.isPlaying())
            setProgress(player.currentPosition() * 1f / player.duration());
    }
}
