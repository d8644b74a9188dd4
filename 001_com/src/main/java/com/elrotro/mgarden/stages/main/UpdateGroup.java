/*
 * Checks the server's app version and, when needed, drops a dialog from the top of the stage that
 * shows the release notes and lets the user update. checkUpdate builds the dialog through the
 * private constructor when a newer version exists, and, when forceShow is set, also for an
 * up-to-date version or a failed check, filling in the fields the listeners read. The confirm
 * button branches on update and on the platform: on Android it downloads the APK, asking first
 * when not on Wi-Fi, and passes it to installApp; on iOS it calls installApp with null; elsewhere
 * it just closes. When forceUpdate is set, closing or declining exits the application instead of
 * hiding the dialog.
 */
package com.elrotro.mgarden.stages.main;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.stages.other.ConfirmGroup;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.CommonTools;
import com.elrotro.mgarden.utils.libgdxutil.ImageButton;
import com.elrotro.mgarden.utils.libgdxutil.NativeTextarea;
import com.elrotro.mgarden.utils.netutils.AppAction;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * 更新检查
 */
public class UpdateGroup extends Group implements Disposable {
    private BaseImage cover, bg;
    private BaseImage btnClose;
    private ImageButton btnConfirm;
    private TextureAtlas atlas;
    private NativeFont titleFont, contentFont;
    private NativeLabel title1, title2, labProgress;
    private NativeTextarea contentArea;
    private BaseStage stage;
    /**
     * update is true only when the server reports a newer version, and forceUpdate only when the
     * server's force flag is also 1; forceUpdate turns each way of dismissing into an exit.
     */
    private boolean forceUpdate, update;//强制更新标志
    /**
     * Download address of the new APK, set only on the update path.
     */
    private String apkUrl;

    private UpdateGroup(BaseStage stage) {
        this.stage = stage;
        //这里可以加个进度条       app弹窗的进度
        atlas = Assets.get().get("main/imgs/update.atlas");
        bg = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_popup"), 50,
                50, 50, 50)));
        // The dialog takes the natural size of the background nine-patch, and every child is
        // placed relative to that size.
        setSize(bg.getWidth(), bg.getHeight());
        btnConfirm = new ImageButton(atlas.findRegion("ic_determine"));
        btnClose = new BaseImage(atlas, "ic_remove");
        btnConfirm.setPosition(getWidth() * 0.5f, 57, Align.bottom);
        btnClose.setPosition(getWidth() - 15, getHeight() - 15, Align.center);

        titleFont = new NativeFont();
        titleFont.setSize(30);
        contentFont = new NativeFont();
        contentFont.setSize(18);
        title1 = new NativeLabel("新版本更新", titleFont, Color.BROWN);
        title2 = new NativeLabel("您有新版本可以更新,快去更新吧!", titleFont, Color.BROWN);
        // The progress label is built here but added to the dialog only when downloadApk starts.
        labProgress = new NativeLabel("正在更新00%", titleFont, Color.FIREBRICK);
        title2.setFontScale(0.8f);
        title2.setSize(title2.getPrefWidth(), title2.getPrefHeight());
        // The content area is disabled so the notes are read-only; it fills the dialog less 106 in
        // width and 110 in height, hanging 30 below the subtitle.
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(contentFont, Color.BROWN, null, null, null);
        contentArea = new NativeTextarea("", style);
        contentArea.setDisabled(true);
        contentArea.setSize(getWidth() - 106, getHeight() - 110);

        title1.setPosition(getWidth() * 0.5f, getHeight() - 44, Align.top);
        title2.setPosition(getWidth() * 0.5f, title1.getY() - 24, Align.top);
        labProgress.setPosition(btnConfirm.getX(Align.center), btnConfirm.getY(Align.top) + 10, Align.bottom);
        contentArea.setPosition(getWidth() * 0.5f, title2.getY() - 30, Align.top);
        initListener();
    }

    public static void checkUpdate(final BaseStage stage, final boolean forceShow, Actor origin) {
        AppAction.checkVersion(new NetAction.Callback<AppAction.AppResult>(CommonTools.defaultWait(origin)) {
            @Override
            public void success(AppAction.AppResult result) {
                // Integer version codes are compared, so an equal or lower server version counts
                // as up to date.
                if (result.getVersion() > Platform.get().getAppManager().versionCode()) {
                    UpdateGroup version = new UpdateGroup(stage);
                    version.update = true;
                    version.forceUpdate = result.getForceUpdate() == 1;
                    version.title2.setText(version.forceUpdate ? "必须更新才能继续玩哦" : "您有新版本可以更新,快去更新吧!");
                    version.contentArea.setText(result.getContent());
                    version.apkUrl = result.getUrl();
                    // A forced update hides the close button, leaving confirm as the only way
                    // forward.
                    version.btnClose.setVisible(!version.forceUpdate);
                    version.show();
                } else if (forceShow) {
                    // Only on a manual check: update stays false, so confirm merely closes this
                    // dialog.
                    UpdateGroup version = new UpdateGroup(stage);
                    version.title2.setText("当前版本已是最新版");
                    version.contentArea.setText(result.getContent());
                    version.show();
                }
            }

            @Override
            public void fail(NetResult result) {
                Gdx.app.log("version check", result.getDescription());
                // A failed automatic check is only logged; on a manual check the error description
                // becomes the subtitle and the installed version name is shown as the content.
                if (forceShow) {
                    UpdateGroup version = new UpdateGroup(stage);
                    version.title2.setText(result.getDescription());
                    version.contentArea.setText("最新版本:" + Platform.get().getAppManager().versionName());
                    version.show();
                }
            }
        });
    }

    private void initListener() {
        btnConfirm.addListener(new ClickListener() {
            @Override
            @SuppressWarnings("All")
            public void clicked(InputEvent event, float x, float y) {
                // Without a newer version, confirm only dismisses the dialog.
                if (!update) {
                    UpdateGroup.this.hide();
                    return;
                }
                // On Android a Wi-Fi connection downloads at once; otherwise a dialog warns about
                // mobile data, and declining exits the app for a forced update or hides this
                // dialog.
                if (Gdx.app.getType() == Application.ApplicationType.Android) {
                    //安卓下载安装包
                    if (Platform.get().getAppManager().isWifi()) {
                        downloadApk();
                        return;
                    }
                    //不是wifi的情况
                    new ConfirmGroup().setText("当前Wifi不可用,继续下载将消耗流量")
                            .disposeOnHide()
                            .show(((BaseStage) getStage()), new Runnable() {
                                @Override
                                public void run() {
                                    downloadApk();
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    if (forceUpdate)
                                        Gdx.app.exit();
                                    else UpdateGroup.this.hide();
                                }
                            });

                } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    //ios  跳转到app Store
                    Platform.get().getAppManager().installApp(null);
                } else {
                    // Platforms other than Android and iOS have no install path here, so the
                    // dialog just closes.
                    hide();
                }

            }
        });
        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

    /**
     * Shared by the close button: a forced update exits the app rather than hiding the dialog.
     */
    public void close() {
        if (forceUpdate) {
            Gdx.app.exit();
        } else {
            hide();
        }
    }

    private void downloadApk() {
        // The wait indicator and progress label are added and the close button is removed, so the
        // dialog cannot be closed mid-download; the close button returns only on failure.
        final Actor wait = CommonTools.defaultWait(btnConfirm);
        addActor(wait);
        addActor(labProgress);
        btnClose.remove();
        // The APK is saved under one fixed file name in the cache folder.
        String path = Platform.get().getAppManager().getCachePath() + "ElrotroGarden.apk";
        NetAction.download(apkUrl, new File(path), new NetAction.DownloadingListener() {
            @Override
            public void success(final File result) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        labProgress.setText("正在进行安装");
                        Platform.get().getAppManager().installApp(result);
                    }
                });
            }

            @Override
            public void onDownloading(final float progress) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Progress of zero or less shows text with no percentage instead of 0%;
                        // 0.437 shows 43% because the cast truncates.
                        if (progress > 0) {
                            labProgress.setText("正在更新" + (int) (progress * 100) + "%");
                        } else {
                            labProgress.setText("正在更新......");
                        }
                    }
                });
            }

            @Override
            public void fail(String description) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the indicator goes and the close button comes back; confirm
                        // still calls downloadApk again, and for a forced update close exits.
                        wait.remove();
                        labProgress.setText("更新失败!请重试");
                        addActor(btnClose);
                    }
                });
            }
        });
    }

    public void show() {
        CommonTools.addActors(this, bg, title1, title2, contentArea, btnClose, btnConfirm);
        // The cover is created once and reused if show runs again; its alpha eases to 0.65 over
        // half a second.
        if (cover == null) {
            cover = new BaseImage(1, 1);
            cover.setColor(Color.CLEAR);
            cover.setSize(stage.getWidth(), stage.getHeight());
        }
        // The dialog starts with its bottom at the stage's top edge, out of view, and slides to
        // the centre in 0.5 seconds.
        setPosition(stage.getWidth() * 0.5f, stage.getHeight(), Align.bottom);
        cover.addAction(Actions.alpha(0.65f, 0.5f));
        addAction(Actions.sequence(Actions.moveToAligned(stage.getWidth() * 0.5f, stage.getHeight() * 0.5f, Align.center, 0.5f, Interpolation.circleOut)));
        stage.addActors(cover, this);
    }

    private void hide() {
        cover.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.removeActor()));
        // Hiding reverses the slide; once the dialog is back above the stage it is disposed and
        // then removed.
        addAction(Actions.sequence(Actions.moveToAligned(stage.getWidth() * 0.5f, stage.getHeight(), Align.bottom, 0.5f, Interpolation.circleIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                dispose();
                remove();
            }
        })));
    }


    @Override
    public void dispose() {
        // clear drops all children, actions and listeners of the group before the fonts they use
        // are disposed.
        clear();
        if (cover != null) cover.dispose();
        if (titleFont != null) titleFont.dispose();
        if (contentFont != null) contentFont.dispose();
        cover = null;
        titleFont = null;
        contentFont = null;
    }
}
