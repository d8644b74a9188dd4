/*
 * libGDX application listener that owns the stages and sends frames, resizes, resumes, back keys
 * and keyboard changes to whichever stage setStage made current. create must run first. It runs
 * the supplied callback, starts user info loading on a background executor, builds the logo,
 * login, loading and video stages, and makes the logo stage current. Other code reaches this
 * object through the static get and switches stages with setStage. dispose releases each stage
 * field that is set, then the shared assets.
 */
package com.elrotro.mgarden.access;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.elrotro.mgarden.stages.classes.EnglishStage;
import com.elrotro.mgarden.stages.login.LoginStage;
import com.elrotro.mgarden.stages.other.ClazzVideoStage;
import com.elrotro.mgarden.stages.other.LoadingStage;
import com.elrotro.mgarden.stages.other.LogoStage;
import com.elrotro.mgarden.stages.parents.ParentsStage;
import com.elrotro.mgarden.stages.parents.PersonalCenterStage;
import com.elrotro.mgarden.stages.parents.SettingsCenterStage;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.CommonTools;
import com.elrotro.mgarden.utils.libgdxutil.GrayImage;
import com.elrotro.mgarden.utils.netutils.AppAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.OnKeyboardChangeListener;
import com.elrotro.mgarden.utils.platform.Platform;

public class MainGame implements ApplicationListener, OnKeyboardChangeListener {

    /**
     * Set by the constructor, so get returns null until a MainGame has been constructed, and
     * afterwards returns the last one built.
     */
    private static MainGame instance;

    private Runnable onCreate;

    public LoginStage loginStage;
    public LogoStage logoStage;
    public LoadingStage loadingStage;
    public BaseStage mainStage;
    public ParentsStage parentsStage;
    public PersonalCenterStage personalCenterStage;
    public ClazzVideoStage videoStage;
    public EnglishStage englishStage;
    public SettingsCenterStage settingsCenterStage;

    /**
     * Set only through setStage; render and checkBack use it without a null check, so it must be
     * set before the first frame.
     */
    private BaseStage currentStage;

    public MainGame(Runnable onCreate) {
        instance = this;
        this.onCreate = onCreate;
    }

    public static MainGame get() {
        return instance;
    }

    @Override
    public void create() {
        onCreate.run();
        Platform.get().setKeyboardChangeListener(this);
        AppAction.getMarketShowStatus();
        final AsyncExecutor exe = new AsyncExecutor(1);
        exe.submit(new AsyncTask<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                UserInfo.init(null);
                return true;
            }
        });
        exe.dispose();
        loadingStage = new LoadingStage();
        videoStage = new ClazzVideoStage("", "");
        loginStage = new LoginStage();
        logoStage = new LogoStage(loginStage, loadingStage, videoStage);
        setStage(logoStage);
        Gdx.app.log("AbsPath", Platform.get().getAppManager().getAbsPath());
        Gdx.app.log("CachePath", Platform.get().getAppManager().getCachePath());
    }

    public void setStage(BaseStage stage) {
        currentStage = stage;
        // Input goes to the same stage that renders, so switching stages also switches which stage
        // receives touches and keys.
        Gdx.input.setInputProcessor(stage);
    }

    public BaseStage currentStage() {
        return currentStage;
    }

    @Override
    public void resize(int width, int height) {
        // Only the current stage's viewport is updated; a stage switched in later keeps its old
        // viewport size until the next resize.
        if (currentStage != null) currentStage.getViewport().update(width, height);
    }

    @Override
    public void render() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        currentStage.act();
        currentStage.draw();
        checkBack();
    }

    private void checkBack() {
        // Android BACK and desktop ESCAPE both go to the current stage's onBack, once per press,
        // because isKeyJustPressed is true only on the first frame of a press.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            currentStage.onBack();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // toResume is a one-shot flag: show runs on the first resume after the stage sets it, and
        // then the flag is cleared.
        if (currentStage != null && currentStage.toResume) {
            currentStage.show();
            currentStage.toResume = false;
        }
    }

    @Override
    public void onKeyBoardChanged(boolean visible, float height) {
        if (currentStage != null) {
            Actor focus = currentStage.getKeyboardFocus();
            if (focus == null) return;
            System.out.println(height + "");
            if (visible) {
                // The keyboard height is converted from a screen point to stage coordinates, and
                // the focused actor's position from its parent's space, so both are compared on
                // the same y axis.
                Vector2 kbPos = currentStage.screenToStageCoordinates(new Vector2(0, height));
                Vector2 fcPos = focus.getParent().localToStageCoordinates(new Vector2(focus.getX(), focus.getY()));
                System.out.println(kbPos + " " + fcPos);
                if (fcPos.y > kbPos.y) {
                    // focus 在键盘的上方
                    // 不做任何处理
                } else {
                    // Shifts the whole root up by the gap: with the keyboard top at stage y 300
                    // and the focus at y 120, the root moves to y 180, lifting the focus to the
                    // keyboard edge.
                    currentStage.getRoot().setPosition(0, kbPos.y - fcPos.y);
                }
            } else {
                // Hiding the keyboard puts the root back at the origin, whatever shift was applied
                // before.
                currentStage.getRoot().setPosition(0, 0);
            }
        }
    }

    @Override
    public void dispose() {
        GrayImage.disposeShader();
        CommonTools.dispose();
        UserInfo.dispose();
        if (logoStage != null) logoStage.dispose();
        if (loadingStage != null) loadingStage.dispose();
        if (loginStage != null) loginStage.dispose();
        if (mainStage != null) mainStage.dispose();
        if (parentsStage != null) parentsStage.dispose();
        if (personalCenterStage != null) personalCenterStage.dispose();
        if (videoStage != null) videoStage.dispose();
        if (settingsCenterStage != null) settingsCenterStage.dispose();
        if (englishStage != null) englishStage.dispose();
        // Clearing the fields lets a later dispose skip stages that are already released.
        logoStage = null;
        loadingStage = null;
        loginStage = null;
        mainStage = null;
        parentsStage = null;
        personalCenterStage = null;
        videoStage = null;
        settingsCenterStage = null;
        englishStage = null;
        Assets.get().dispose();
    }
}
