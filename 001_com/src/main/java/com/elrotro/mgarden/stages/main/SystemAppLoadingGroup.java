/*
 * Shows a modal panel that brings a system app's local files up to date before launching that app.
 * The static startSystemApp decides whether to launch at once, show a message dialog, or build and
 * show this panel. The show method then calls download, which fetches either a single dex file or
 * a zip; a zip goes on through unzip and renameDex. Progress from both stages reaches setProgress
 * through postRunnable. Success saves the cleared update flags, hides the panel and the stage, and
 * starts the app, while request and isUnzip decide what the close button does.
 */
package com.elrotro.mgarden.stages.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.stages.other.ConfirmGroup;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.ZipTools;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.CommonTools;
import com.elrotro.mgarden.utils.libgdxutil.ImageButton;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * 系统应用加载界面
 */
public class SystemAppLoadingGroup extends Group implements Disposable {
    /**
     * Stage that receives the panel and its dimming cover; the whole stage is hidden once the app
     * is launched.
     */
    private BaseStage stage;
    private BaseImage cover, bg, progressFg, progressBg;
    private ImageButton btnClose;
    private NativeFont font;
    private NativeLabel lab;
    /**
     * Download in flight; it is set by download and cleared by every result callback, by the close
     * button and by hide.
     */
    private Net.HttpRequest request;
    private String classId;
    /**
     * Set just before unzip starts and cleared on unzip success or failure; while it is true the
     * close button does nothing and setProgress shows the unzip text.
     */
    private boolean isUnzip;//是否在解压状态
    /**
     * Root of the per-app folders, each expected to hold <classId>/<classId>.dex; it is computed
     * once when the class is initialized, so the platform app manager must be available by then.
     */
    private final static String dirPath = Platform.get().getAppManager().getAbsPath() + "classes/";

    public SystemAppLoadingGroup(BaseStage stage, String classId) {
        this.stage = stage;
        this.classId = classId;
        setSize(400, 200);
        final TextureAtlas atlas = Assets.get().get("main/imgs/update.atlas");
        final TextureAtlas videoAtlas = Assets.get().get("classes/videos/video.atlas");
        bg = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion
                ("bg_popup"), 50, 50, 50, 50)));
        progressBg = new BaseImage(new NinePatchDrawable(new NinePatch(videoAtlas
                .findRegion("bg_progress_bar_small"), 10, 10, 5, 5)));
        progressFg = new BaseImage(new NinePatchDrawable(new NinePatch(videoAtlas
                .findRegion("progress_bar_time_v_small"), 10, 10, 5, 5)));
        btnClose = new ImageButton(new TextureRegionDrawable(atlas.findRegion("ic_remove")));

        // The track spans the width less 40 on each side (320 wide), with its bottom 50 above the
        // panel's bottom; the fill is anchored by its left edge at the track's vertical centre, so
        // growing its width extends it to the right.
        bg.setSize(getWidth(), getHeight());
        progressBg.setWidth(getWidth() - 80f);
        progressBg.setPosition(getWidth() * 0.5f, 50, Align.bottom);
        progressFg.setPosition(progressBg.getX(), progressBg.getY(Align.center), Align.left);
        btnClose.setPosition(getWidth() - 15, getHeight() - 15, Align.center);

        font = new NativeFont();
        font.setSize(25);
        lab = new NativeLabel("正在更新数据...0%", font);
        lab.setPosition(getWidth() * 0.5f, getHeight() - 50, Align.top);

        // Gives the fill its minimum width and the label its 0% text before any progress event
        // arrives.
        setProgress(0);
        CommonTools.addActors(this, bg, progressBg, progressFg, lab, btnClose);
        initListener();
    }

    private void initListener() {
        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The cancelled callback in download calls fail, so a cancel reported to the
                // listener ends in the retry prompt rather than closing the panel; with no request
                // the panel closes unless an unzip is running.
                if (request != null) {
                    Gdx.net.cancelHttpRequest(request);
                    request = null;
                } else if (!isUnzip) hide();
            }
        });
    }

    private void download() {
        final ClassResult.ClassInfo info = ClassManager.get().getClassInfos(ClassManager.ClassType.SystemApp)
                .get(classId);
        // With no info for classId no request is made, and the panel keeps its initial 0% text.
        if (info == null) return;
        final File dexFile = new File(dirPath + classId + "/" + classId + ".dex");
        // 只有dex需要更新且zip不需要更新时才单独下载dex
        final boolean dexUpdate = (info.getZip_update() != 1 && info.getDex_update() == 1);
        // Example: zip_update 0 and dex_update 1 fetch dex_url straight into
        // classes/<id>/<id>.dex; zip_update 1 fetches zip_url into the cache as <id>.zip whatever
        // dex_update is, because unzip success clears both flags.
        String url = (dexUpdate) ? info.getDex_url() : info.getZip_url();
        File file = (dexUpdate) ? dexFile : new File(Platform.get().getAppManager().getCachePath() +
                classId + ".zip");
        request = NetAction.download(url, file, new NetAction.DownloadingListener() {
            @Override
            public void success(File result) {
                request = null;
                // A zip still has to be unpacked, and unzip launches the app itself; a dex is
                // already in its final place, so only its flag needs clearing.
                if (!dexUpdate) {
                    isUnzip = true;
                    unzip(result, info);
                } else {
                    // The cleared flag is saved before launching, so the next startSystemApp does
                    // not fetch the dex again.
                    info.setDex_update(0);
                    ClassManager.get().saveClassInfo(ClassManager.ClassType.SystemApp, classId);
                    // Actor and stage changes are posted to the libGDX render thread because the
                    // listener callbacks need not run on it.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                            SystemAppLoadingGroup.this.stage.hide(true);
                            Platform.get().getAppManager().startClass(classId);
                        }
                    });
                }
            }

            @Override
            public void fail(String description) {
                request = null;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // dispose nulls font, so a null font means the panel was already hidden
                        // and disposed and the label must not be touched.
                        if (font != null) {
                            lab.setText("更新失败,请重试");
                            // The label becomes a one-shot retry button: its listener removes
                            // itself before restarting download, so repeated failures do not stack
                            // listeners.
                            lab.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    lab.removeListener(this);
                                    download();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void cancelled() {
                // A cancel, including one made by the close button, takes the same path as a
                // failure and offers the same retry.
                fail(null);
            }

            @Override
            public void onDownloading(final float progress) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(progress);
                    }
                });
            }
        });
    }

    /**
     * Unpacks the zip into dirPath/classId/; setProgress shows the unzip text here because isUnzip
     * was set before this call.
     */
    private void unzip(File file, final ClassResult.ClassInfo info) {
        File dir = new File(dirPath + classId + "/");
        ZipTools.unzip(file, dir, true, new ZipTools.UnzipListener() {
            @Override
            public void onUnzip(final float progress) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(progress);
                    }
                });
            }

            @Override
            public void success() {
                // Both flags are cleared because the zip has replaced the dex as well; the rename
                // runs before the launch so that startClass finds classId.dex.
                info.setZip_update(0);
                info.setDex_update(0);
                ClassManager.get().saveClassInfo(ClassManager.ClassType.SystemApp, classId);
                //修改dex名字
                renameDex(classId);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // If the panel was disposed in the meantime, the app is not launched
                        // either.
                        if (font == null) return;
                        lab.setText("  数据更新成功");
                        isUnzip = false;
                        hide();
                        SystemAppLoadingGroup.this.stage.hide(true);
                        Platform.get().getAppManager().startClass(classId);
                    }
                });
            }

            @Override
            public void fail(String description) {
                // Clearing isUnzip lets the close button hide the panel again; no retry is offered
                // after an unzip failure.
                isUnzip = false;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (font == null) return;
                        lab.setText("  数据解压失败");
                    }
                });
            }
        });
    }

    /**
     * Gives the first .dex file found in the app folder the fixed name classId.dex that
     * startSystemApp checks; only one file is renamed, and which one comes first depends on
     * listFiles order.
     */
    private void renameDex(String classId) {
        //修改dex名字为classId.dex
        File dir = new File(dirPath + classId);
        if (!dir.isDirectory()) return;
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.getName().endsWith(".dex")) {
                file.renameTo(new File(dirPath + classId + "/" + classId + ".dex"));
                break;
            }
        }
    }

    private void setProgress(float progress) {
        // The fill keeps at least 20 pixels, the left and right insets of its nine-patch, and
        // grows over the rest of the track: with the 320-wide track, 0.5 gives 300 * 0.5 + 20 =
        // 170; the percentage is truncated, so 0.999 shows 99%.
        progressFg.setWidth((progressBg.getWidth() - 20) * progress + 20);
        if (font != null)
            lab.setText((isUnzip ? "正在解压数据..." : "正在更新数据...") + (int) (progress * 100) + "%");
    }

    //启动系统应用
    public static void startSystemApp(final BaseStage stage, final String classId) {
        // Launches directly only when the dex exists and neither update flag is 1; with no class
        // info an existing dex is launched as it is and a missing one brings up a message dialog;
        // every other case goes through the loading panel.
        final ClassResult.ClassInfo info = ClassManager.get().getClassInfos(ClassManager.ClassType.SystemApp)
                .get(classId);
        final File file = new File(dirPath + classId + "/" + classId + ".dex");
        if (info == null) {
            if (file.exists()) {
                stage.hide(true);
                Platform.get().getAppManager().startClass(classId);
            } else {
                new ConfirmGroup().disposeOnHide().setText("暂时无法进入成长屋").show(stage, null, null);
            }
            return;
        }
        if (!file.exists() || info.getZip_update() == 1 || info.getDex_update() == 1) {
            new SystemAppLoadingGroup(stage, classId).show();
            return;
        }
        stage.hide(true);
        Platform.get().getAppManager().startClass(classId);
    }

    public void show() {
        // The cover is a 1x1 image stretched over the stage; it starts fully transparent and eases
        // to 0.6 alpha to dim what lies behind the panel.
        cover = new BaseImage(1, 1);
        cover.setColor(Color.CLEAR);
        cover.setSize(stage.getWidth(), stage.getHeight());
        cover.addAction(Actions.alpha(0.6f, 0.5f));
        setColor(1, 1, 1, 0);
        // The panel starts invisible 100 above centre and fades in while moving down by the same
        // 100, so it ends centred.
        setPosition(stage.getWidth() * 0.5f, stage.getHeight() * 0.5f + 100, Align.center);
        addAction(Actions.parallel(Actions.fadeIn(0.5f), Actions.moveBy(0, -100, 0.5f, Interpolation.circleOut)));
        stage.addActors(cover, this);
        // The download begins as soon as the panel is shown, while the half-second entrance
        // animation is still running.
        download();
    }

    public void hide() {
        // The cover fades out and the panel reverses its entrance; the panel removes and disposes
        // itself only when that animation ends, while any request is cancelled at once.
        cover.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
        addAction(Actions.sequence(
                Actions.parallel(Actions.fadeOut(0.5f), Actions.moveBy(0, 100, 0.5f, Interpolation.circleOut)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        dispose();
                    }
                })));
        if (request != null) {
            Gdx.net.cancelHttpRequest(request);
        }
        request = null;
    }

    @Override
    public void dispose() {
        // Nulling font is the signal the posted callbacks check to learn that the panel is gone.
        if (request != null) {
            Gdx.net.cancelHttpRequest(request);
        }
        if (font != null) {
            font.dispose();
        }
        if (cover != null) {
            cover.dispose();
        }
        cover = null;
        font = null;
        request = null;
    }
}
