/*
 * Builds the login screen after its asset directory has loaded. The screen layers background
 * images, drifting clouds and looping Spine animations, with a start button that slides a login
 * panel in over a dimming cover. If a non-empty token is stored, onLoadFinish sends the game
 * straight to the main stage through the loading stage. Otherwise it fades in from the logo stage.
 * After either fade the logo stage is disposed. The panel groups share one cover image and move in
 * and out above the top edge through showGroup, changeGroup and hideGroup.
 */
package com.elrotro.mgarden.stages.login;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.stages.other.ConfirmGroup;
import com.elrotro.mgarden.utils.SubpackageUtils;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.PlayManager;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseSpine;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

public class LoginStage extends BaseStage {
    private BaseSpine maimai, dudu, tiantian, nuannuan;
    private BaseSpine tower, tree, title;
    private SpineGroup button;
    private BaseSpine grass1, grass2, grass3, grass4;
    private BaseImage bgSky, bgGround, bgRooter;
    private BaseImage cloud1, cloud2, cover;
    /**
     * Horizontal cloud drift in world units per second; cloudFloat multiplies it by the frame
     * delta.
     */
    private float cloudSpeed = 40;
    public LoginGroup loginGroup;
    public RegisterGroup registerGroup;
    public FindbackGroup findbackGroup;
    public UserdataGroup userdataGroup;

    /**
     * Set through setOffLine before show is called; when true, show opens a warning dialog.
     */
    private boolean offLine;

    public LoginStage() {
        // Registers the login asset directory so onLoadFinish can build its actors from it;
        // dispose removes it again.
        assets.addDir(R.login.class);
    }

    public void setOffLine(boolean offLine) {
        this.offLine = offLine;
    }

    @Override
    public void onLoadFinish() {
        bgSky = new BaseImage("login/img/sky.png");
        bgGround = new BaseImage("login/img/ground.png");
        bgRooter = new BaseImage("login/img/rooter.png");
        cloud1 = new BaseImage("login/img/cloud.png");
        cloud2 = new BaseImage("login/img/cloud.png");

        tower = new BaseSpine("login/anim/dc.json");

        bgSky.setPosition(0, getHeight(), Align.topLeft);
        bgRooter.setPosition(254, 137);
        // cloud1 starts centred on the left edge and cloud2 on the right edge, so they cross the
        // sky at different times.
        cloud1.setPosition(0, getHeight() - 25, Align.top);
        cloud2.setPosition(getWidth(), getHeight() - 5, Align.top);

        tower.setPosition(1032, 402);

        //草
        grass1 = new BaseSpine("login/anim/cao1.json");
        grass2 = new BaseSpine("login/anim/cao2.json");
        grass3 = new BaseSpine("login/anim/cao3.json");
        grass4 = new BaseSpine("login/anim/cao4.json");
        tree = new BaseSpine("login/anim/shu1.json");

        grass1.setPosition(242, 400);
        grass2.setPosition(1188, 405);
        grass3.setPosition(360, 385);
        grass4.setPosition(65, 333);
        tree.setPosition(745, 368);

        maimai = new BaseSpine("login/anim/maogou.json");
        dudu = new BaseSpine("login/anim/xiong1.json");
        tiantian = new BaseSpine("login/anim/tuzi_22052.json");
        nuannuan = new BaseSpine("login/anim/huli_22052.json");

        maimai.setPosition(713, 401);
        dudu.setPosition(503, 258);
        tiantian.setPosition(408, 115);
        nuannuan.setPosition(960, 110);

        // tiantian loops "idle1" and is left out of the later playIdle call, which would otherwise
        // switch it to "idle".
        tiantian.playAnim("idle1", true);

        title = new BaseSpine("login/anim/maitian052.json");
        button = new SpineGroup("login/anim/anniu1052.json");
        button.setSizeToSpine();
        button.setSizeToSpine();
        button.playAnim("idle", true);
        title.setPosition(getWidth() * .5f, getHeight() - 330);
        button.setPosition(getWidth() * .5f, 100, Align.bottom);
        // The argument order sets the drawing order: sky, clouds and far grass behind the ground,
        // then characters, title and button on top.
        addActors(bgSky, cloud1, cloud2, grass1, grass2,
                tower,
                bgGround,
                grass3, grass4, tree,
                bgRooter,
                maimai, dudu, tiantian, nuannuan,
                title,
                button
        );
        //播放
        playIdle(tower, grass1, grass2, grass3, grass4, tree,
                maimai, dudu, nuannuan,
                title);
        //登录界面
        loginGroup = new LoginGroup(this);
        registerGroup = new RegisterGroup(this);
        userdataGroup = new UserdataGroup(this);
        findbackGroup = new FindbackGroup(this);
        //监听
        initListener();
        //审核用户处理
        if ((Gdx.app.getType() == Application.ApplicationType.Applet || Gdx.app.getType() == Application.ApplicationType.iOS)
                && PlayManager.get().isExamine()) {
            // On Applet or iOS builds in examine mode, a UserInfo with a fixed token and uid is
            // installed, so the token check below takes the logged-in branch.
            UserInfo.init(new UserInfo());
            UserInfo.get().setToken("REVIEW_ACCOUNT_TOKEN");
            UserInfo.get().setUid("100000018");
        }
        //如果有用户
        if (UserInfo.get() != null && UserInfo.get().getToken() != null && UserInfo.get().getToken().length() > 0) {
            // A non-empty token skips the login panels: the main stage is created for the app's
            // package name, handed to the loading stage, and the current stage fades to the
            // loading stage.
            MainGame.get().mainStage = SubpackageUtils.createMainStage(Platform.get().getAppManager().getPackageName());
            MainGame.get().loadingStage.show(MainGame.get().mainStage);
            StageAnim.fade(MainGame.get().currentStage(), MainGame.get().loadingStage, new Runnable() {
                @Override
                public void run() {
                    if (MainGame.get().logoStage != null) MainGame.get().logoStage.dispose();
                }
            });
        } else if (MainGame.get().currentStage() == MainGame.get().logoStage) {
            // Without a token, this stage fades in only when the logo stage is current; in any
            // other case no transition starts here.
            StageAnim.fade(MainGame.get().currentStage(), LoginStage.this, new Runnable() {
                @Override
                public void run() {
                    if (MainGame.get().logoStage != null) MainGame.get().logoStage.dispose();
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        if (offLine)
            new ConfirmGroup().setText("您的账号在其他设备登录，如非您本人所为，\n可能密码已经泄露，请及时修改密码").
                    disposeOnHide().show(this, null, null);
        // Every show logs ClassManager out and restarts the login music on a loop, whichever
        // branch reached this stage.
        ClassManager.get().logout();
        playMusic("music/bgm/bgm_login.mp3", true, 1, 1);
    }

    private void initListener() {
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Fills the login panel from stored preferences before it slides in.
                loginGroup.setLoginFromPref();
                showGroup(loginGroup);
            }
        };
        button.addListener(clickListener);
    }

    public void showGroup(Group group) {
        // The cover is created lazily on the first showGroup as a clear 1x1 image stretched to the
        // stage. hideGroup uses it without a null check, so it must follow a showGroup.
        if (cover == null) {
            cover = new BaseImage(1, 1);
            cover.setColor(Color.CLEAR);
        }
        cover.setSize(getWidth(), getHeight());
        cover.addAction(Actions.alpha(0.6f, .5f));
        // The panel starts with its bottom on the top edge, just off screen. It then moves to the
        // centre over 0.5 seconds with a circleOut ease.
        group.setPosition(getWidth() * .5f, getHeight(), Align.bottom);
        group.addAction(Actions.moveToAligned(getWidth() * .5f, getHeight() * .5f, Align.center, .5f, Interpolation.circleOut));
        // Adding cover and panel last draws them above the whole scene while the cover fades to
        // 0.6 alpha.
        addActors(cover, group);
    }

    public void changeGroup(Group nowGroup, Group toGroup) {
        nowGroup.addAction(Actions.sequence(
                Actions.moveToAligned(getWidth() * .5f, getHeight(), Align.bottom, .5f, Interpolation.circleIn),
                Actions.removeActor()
        ));
        toGroup.setPosition(getWidth() * .5f, getHeight(), Align.bottom);
        // The incoming panel waits 0.48 seconds, just under the outgoing 0.5-second slide, so the
        // two motions barely overlap.
        toGroup.addAction(Actions.delay(.48f, Actions.moveToAligned(getWidth() * .5f, getHeight() * .5f, Align.center, .5f, Interpolation.circleOut)));
        addActor(toGroup);
    }

    public void hideGroup(Group group) {
        // The cover fades to zero while the panel slides back above the top edge. Both are removed
        // from the stage when their sequences end.
        cover.addAction(Actions.sequence(Actions.alpha(0, .5f), Actions.removeActor()));
        group.addAction(Actions.sequence(Actions.moveToAligned(getWidth() * .5f, getHeight(), Align.bottom, .5f, Interpolation.circleIn), Actions.removeActor()));
    }


    private void playIdle(BaseSpine... spines) {
        for (BaseSpine baseSpine : spines) {
            baseSpine.playAnim("idle", true);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        cloudFloat(delta, cloud1);
        cloudFloat(delta, cloud2);

    }

    private void cloudFloat(float delta, BaseImage cloud) {
        // Each frame moves the cloud left by speed times delta. For example, 40 units per second
        // at a delta of 1/60 moves it about 0.67 units.
        cloud.moveBy(-cloudSpeed * delta, 0);
        if (cloud.getRight() < 0) {
            // Once the cloud's right edge passes the left edge, its left edge is put on the right
            // edge, with its top 0 to 50 units below the stage top.
            cloud.setPosition(getWidth(), getHeight() - MathUtils.random(50), Align.topLeft);
        }
    }

    @Override
    public void dispose() {
        // Disposes the panel groups and the cover, unregisters the assets and clears MainGame's
        // loginStage field, so a new LoginStage must be created afterwards.
        super.dispose();
        if (loginGroup != null) loginGroup.dispose();
        if (findbackGroup != null) findbackGroup.dispose();
        if (registerGroup != null) registerGroup.dispose();
        if (userdataGroup != null) userdataGroup.dispose();
        if (cover != null) cover.dispose();
        assets.removeDir(R.login.class);
        MainGame.get().loginStage = null;
    }
}
