/*
 * Draws one class entry as a Spine button with a number actor and a rating bar, and maps the
 * entry's purchase, lock and download status to both its look and its tap behaviour. refreshState
 * works out a State from the ClassManager info, the dex file on disk and a completion log, and
 * setState resets the visuals and then applies the look for that state. A tap dispatches on the
 * current state: it shakes the button and plays a voice clip, opens a purchase dialog, starts a
 * ClassLoadingGroup download, or launches the class. A long press on a fully downloaded class
 * offers to delete it, and act moves the number to follow the skeleton's num bone every frame.
 */
package com.elrotro.mgarden.stages.classes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Bone;
import com.elrotro.mgarden.stages.other.ConfirmGroup;
import com.elrotro.mgarden.stages.parents.ParentCodeKeyboard;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.PlayManager;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.datautil.ZipTools;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.RatingBar;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;

public class ClazzButton extends Group {
    private SpineGroup button;
    private Number number;
    private float numOffsetY;
    private float numOffsetX;
    /**
     * Static, so one voice clip is tracked across all buttons: a new clip starts only when the
     * stage's musics() no longer contains the last clip started by any button.
     */
    private static Music music;
    /**
     * RGBA8888 grey used to dim the Spine skeleton and the number for entries that are bought but
     * not ready, and for entries not yet bought.
     */
    private static final Color dark = new Color(0x9c9c9cff);
    State state;
    private static final String dirPath = Platform.get().getAppManager().getAbsPath() + "classes/";
    /**
     * Stays null until the two-argument refreshState sets it; the launch, download and deletion
     * paths all pass it to ClassManager or PlayManager.
     */
    private ClassManager.ClassType type;
    RatingBar mRatingBar;

    public ClazzButton(SpineGroup button, int position, String name, String numAtlasName, float numOffsetY, float numOffsetX, float scaleXY) {
        this.button = button;
        this.numOffsetY = numOffsetY;
        this.numOffsetX = numOffsetX;
        setSize(button.getWidth(), button.getHeight());
        number = new Number(Assets.get().get(numAtlasName), position, name);
        number.setPosition((getWidth() - number.getWidth()) / 2, (getHeight() - number.getHeight()) / 2);
        // May be null when the skeleton has no bone named num; act then leaves the number where
        // the constructor centred it.
        numBone = button.getSpine().getSkeleton().findBone("num");
        addActor(button);
        addActor(number);
        setScale(scaleXY);
        setOrigin(Align.center);
        initListener();
        mRatingBar = new RatingBar(new Texture("main/imgs/rating_bar_null.png"),
                new Texture("main/imgs/rating_bar_full.png"));
        mRatingBar.setX((getWidth() - mRatingBar.getWidth()) / 2);
        addActor(mRatingBar);
        // Each button starts as UNBUY until refreshState computes its real state.
        setState(State.UNBUY);
    }

    private void initListener() {
        addListener(new ActorGestureListener() {
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                // Deletion is only offered for a fully downloaded, current class; in every other
                // state the press falls through to the default long-press handling.
                if (state == State.BUY_DOWNLOAD_UNLOCK_LATEST) {
                    new ConfirmGroup().setText("是否删除该课程？").disposeOnHide().show((BaseStage) getStage(), new Runnable() {
                        @Override
                        public void run() {
                            // After the folder is cleared, both versions become "0" and both
                            // update flags become 1. The dex file is then gone, and a later
                            // download sees zip_update 1 and fetches the full zip. Nothing changes
                            // if the folder is missing.
                            File dir = new File(dirPath + getName());
                            if (dir.exists() && dir.isDirectory()) {
                                ZipTools.clearDir(dir);
                                setState(State.BUY_UNDOWNLOAD_UNLOCK);
                                ClassResult.ClassInfo info = ClassManager.get().getClassInfos(type).get(getName());
                                info.setDex_version("0");
                                info.setZip_version("0");
                                info.setDex_update(1);
                                info.setZip_update(1);
                                ClassManager.get().saveClassInfo(type, getName());
                            }
                        }
                    }, null);
                    return true;
                }
                return super.longPress(actor, x, y);
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int btn) {
                final BaseStage stage = (BaseStage) getStage();
                // Taps are ignored when the stage is a BaseClassStage whose checkCommon returns
                // false; the cases below dereference stage without a null check.
                if (stage != null && stage instanceof BaseClassStage && !((BaseClassStage) stage).checkCommon()) {
                    return;
                }
                switch (state) {
                    case UNBUY:
                        // The shake is only queued when no actions are running, so repeated taps
                        // don't stack rotations. Each sequence turns -8, +16 and -8 degrees over
                        // 0.12 s and ends at the starting angle, and it runs three times.
                        if (getActions().size < 1) addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f),
                                Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
                        if (!stage.musics().contains(music, true)) {
                            music = stage.playMusic("music/voice/lvo_unpay.mp3", false, 1, 0);
                        }
                        new ConfirmGroup().setText("是否购买课程？").disposeOnHide().show((BaseStage) getStage(), new Runnable() {
                            @Override
                            public void run() {
                                // Purchasing passes through the parent password keyboard before it
                                // opens the course center and hides the stage.
                                showPwdKeyboard(new Runnable() {
                                    @Override
                                    public void run() {
                                        Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                                        stage.hide(true);
                                    }
                                });
                            }
                        }, null);
                        break;
                    case NOT_CAN_DOWNLOAD:
                        if (getActions().size < 1) addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f),
                                Actions.rotateBy(-8, 0.03f))));
                        if (!stage.musics().contains(music, true)) {
                            music = stage.playMusic("music/voice/lvo_lock.mp3", false, 1, 0);
                        }
                        break;
                    case BUY_DOWNLOAD_UNLOCK_LATEST:
                        // The class launches only after the idle animation completes. The button's
                        // index in the stage's clazzButtons list is recorded as the current play
                        // for this type, then the stage hides and the class named after this
                        // button starts.
                        button.playAnim("idle", false, new Runnable() {
                            @Override
                            public void run() {
                                int index = ((BaseClassStage)getStage()).clazzButtons.indexOf(ClazzButton.this, true);
                                PlayManager.get().setCurrentPlay(type, index);
                                button.playAnim("idle3", false);
                                stage.hide(true);
                                Platform.get().getAppManager().startClass(getName());
                            }
                        });
                        break;
                    case BUY_UNDOWNLOAD_LOCK:
                        if (getActions().size < 1) addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f),
                                Actions.rotateBy(-8, 0.03f))));
                        if (!stage.musics().contains(music, true)) {
                            music = stage.playMusic("music/voice/lvo_lock_4.mp3", false, 1, 0);
                        }
                        break;
                    case BUY_UNDOWNLOAD_UNLOCK:
                    case BUY_DOWNLOAD_UNLOCK_NOLATEST:
                        // The loading group adds itself to this button's parent and starts
                        // downloading; falling through to default has no further effect.
                        new ClassLoadingGroup(type, ClazzButton.this);
                    default:
                        break;
                }
            }
        });
    }

    private void showPwdKeyboard(Runnable gotoRunnable) {
        // The preference defaults to true, so the keyboard is used unless it has been switched
        // off; with it off, gotoRunnable runs at once.
        if (PrefManager.get().preSettings.getBoolean("sp_parent_pwd_keyboard_enable", true)) {
            Window.WindowStyle style = new Window.WindowStyle();
            style.titleFont = new NativeFont();
            ParentCodeKeyboard codeKeyboard = new ParentCodeKeyboard("", style, gotoRunnable);
            codeKeyboard.show((BaseStage) getStage());
        } else {
            gotoRunnable.run();
        }
    }

    public enum State {
        NOT_CAN_DOWNLOAD, BUY_DOWNLOAD_UNLOCK_LATEST, BUY_UNDOWNLOAD_UNLOCK, BUY_UNDOWNLOAD_LOCK, UNBUY, BUY_DOWNLOAD_UNLOCK_NOLATEST
    }

    public SpineGroup getButton() {
        return button;
    }

    /**
     * Does nothing; the state is only recomputed by the overload that also takes the progress log.
     */
    public void refreshState(ClassManager.ClassType type) {
    }

    private Bone numBone;

    public State getState() {
        return state;
    }

    public void refreshState(final ClassManager.ClassType type,
                             Map<String, List<Map<String, String>>> mClsAndChProgressLog) {
        // refresh lock, download and rating state from the progress log
        this.type = type;
        final ClassResult.ClassInfo info = ClassManager.get().getClassInfos(type).get(getName());
        int compNum = 0;
        if (mClsAndChProgressLog != null) {
            List<Map<String, String>> cls = mClsAndChProgressLog.get("cls");
            if (cls != null) {
                for (Map<String, String> cl : cls) {
                    // compNum becomes the highest completed number among log entries whose id
                    // contains the type name, ignoring case. For example, completed ids whose text
                    // after the first five characters is 1 and 3 give 3. An entry with a
                    // non-numeric tail is logged and skipped.
                    if (cl.get("u_cls_id").toUpperCase().contains(type.name().toUpperCase())) {
                        if (cl.get("u_cls_is_comp").equalsIgnoreCase("1")) {
                            try {
                                int num = Integer.parseInt(cl.get("u_cls_id").substring(5));
                                if (num > compNum) { // max num
                                    compNum = num;
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (cls != null) {
                for (Map<String, String> cl : cls) {
                    if (cl.get("u_cls_id").equalsIgnoreCase(getName())) {
                        if (cl.get("u_cls_current_total_exp") != null) {
                            // Experience is taken as a fraction of 3200, so 1600 fills half the
                            // bar; only the first entry matching this button's name is used.
                            mRatingBar.setPercentage(Integer.parseInt(cl.get("u_cls_current_total_exp")) / 3200.0f);
                        }
                        break;
                    }
                }
            }
        }

        File file;
        // Without a zip URL the class counts as not downloadable, whatever its payment state.
        if (info == null || info.getZip_url() == null || info.getZip_url().length() == 0) {
            setState(State.NOT_CAN_DOWNLOAD);
        } else {
            file = new File(dirPath + getName() + "/" + getName() + ".dex");
            // The class number is the part of the name after its first five characters, parsed the
            // same way as the log ids so the two can be compared.
            int index = Integer.parseInt(getName().substring(5));
            if (1 == info.getIs_pay()) {
                // A paid class is unlocked up to one past the highest completed number. With
                // compNum 2, numbers 1 to 3 are unlocked and 4 is locked; with no completions,
                // only number 1 is unlocked.
                if ((compNum == 0 && 1 == index) || index <= compNum + 1) {
                    if (file.exists()) {
                        // Latest needs both update flags at 0, which ClassLoadingGroup sets after
                        // a successful download. A dex file with a pending update gets the dimmed
                        // NOLATEST look, and tapping it starts a new download.
                        if (info.getZip_update() == 0 && info.getDex_update() == 0) {
                            setState(State.BUY_DOWNLOAD_UNLOCK_LATEST);
                        } else {
                            setState(State.BUY_DOWNLOAD_UNLOCK_NOLATEST);
                        }
                    } else {
                        setState(State.BUY_UNDOWNLOAD_UNLOCK);
                    }
                } else {
                    setState(State.BUY_UNDOWNLOAD_LOCK);
                }
            } else {
                setState(State.UNBUY);
            }
        }
    }

    public void setState(State state) {
        this.state = state;
        // Every call first resets visibility and tint, so each case only sets what it changes.
        mRatingBar.setVisible(false);
        button.getSpine().setColor(Color.WHITE);
        number.setColor(Color.WHITE);
        number.setVisible(false);
        switch (state) {
            case NOT_CAN_DOWNLOAD:
                button.playAnim("idle2", false);
                break;
            case BUY_DOWNLOAD_UNLOCK_LATEST:
                button.playAnim("idle3", false);
                number.setVisible(true);
                mRatingBar.setVisible(true);
                break;
            case BUY_DOWNLOAD_UNLOCK_NOLATEST:
            case BUY_UNDOWNLOAD_UNLOCK:
                mRatingBar.setVisible(true);
                button.playAnim("idle3", false);
                button.getSpine().setColor(dark);
                number.setColor(dark);
                number.setVisible(true);
                break;
            case BUY_UNDOWNLOAD_LOCK:
                button.playAnim("idle6", false);
                break;
            case UNBUY:
                button.playAnim("idle5", false);
                button.getSpine().setColor(dark);
                break;
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The number copies the num bone's scale and rotation each frame. It is centred on the
        // bone's position, shifted right by half the group's width plus numOffsetX and up by
        // numOffsetY.
        if (numBone != null) {
            number.setScale(numBone.getScaleX(), numBone.getScaleY());
            number.setRotation(numBone.getRotation());
            number.setPosition(numBone.getX() + getWidth() / 2 + numOffsetX,
                    numBone.getY() + numOffsetY, Align.center);
        }
    }
}
