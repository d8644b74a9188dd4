/*
 * Shows a download (and, for zip packages, unzip) progress overlay on top of a class button and
 * drives fetching that class's files. The constructor places the group over the button, adds it to
 * the button's parent and calls checkWifiAndDownload, which either downloads directly or first
 * asks for confirmation when not on Wi-Fi. downloadClass picks the dex or zip URL, and a
 * downloaded zip then goes through unzip. Both success paths mark the class info as current, save
 * it, remove the overlay and set the button to BUY_DOWNLOAD_UNLOCK_LATEST; a failure or cancel
 * only removes the overlay.
 */
package com.elrotro.mgarden.stages.classes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.stages.other.ConfirmGroup;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.ZipTools;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class ClassLoadingGroup extends Group {
    /**
     * Shared by every instance; entries are added in downloadClass and only cleared by onBack, so
     * it can still hold requests that have already finished.
     */
    private static Array<Net.HttpRequest> requests = new Array<>();
    private NativeFont font;
    private BaseImage progressFg;
    private BaseImage progressBg;
    private NativeLabel lab;
    /**
     * The in-flight download; downloadClass sets it and it is reset to null on success, failure or
     * remove, so a click or remove only cancels a live request.
     */
    private Net.HttpRequest request;
    private String dirPath = Platform.get().getAppManager().getAbsPath() + "classes/";
    private ClazzButton button;
    private ClassResult.ClassInfo info;
    private String classId;
    private File file;
    private ClassManager.ClassType type;
    /**
     * True while unzipping; setProgress reads it to switch the label's leading word from the
     * download text to the unzip text.
     */
    private boolean isUnzip;

    public ClassLoadingGroup(ClassManager.ClassType type, ClazzButton button) {
        this.type = type;
        TextureAtlas atlas = Assets.get().get("classes/videos/video.atlas");
        progressBg = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_progress_bar_small"),
                10, 10, 5, 5)));
        progressFg = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("progress_bar_time_v_small"),
                10, 10, 5, 5)));
        font = new NativeFont();
        font.setSize(16);
        lab = new NativeLabel("下载00%", font, Color.CYAN);
        addActor(progressBg);
        addActor(progressFg);
        addActor(lab);
        this.button = button;
        this.classId = button.getName();
        info = ClassManager.get().getClassInfos(type).get(classId);
        // Without class info there are no URLs, so the group returns before being sized, added to
        // the parent or starting any download.
        if (info == null) return;
        file = new File(dirPath + classId + "/" + classId + ".dex");
        setSize(button.getWidth(), button.getHeight());
        setPosition(button.getX(), button.getY());
        progressBg.setWidth(getWidth());
        progressBg.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 8, Align.top);
        progressFg.setPosition(progressBg.getX(), progressBg.getY(Align.center), Align.left);
        lab.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 8, Align.bottom);
        setProgress(0);
        button.getParent().addActor(this);
        checkWifiAndDownload();
        // Tapping the overlay cancels the download; the listener handles cancelled the same way as
        // fail, which removes the overlay.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (request != null) Gdx.net.cancelHttpRequest(request);
            }
        });
    }

    private void checkWifiAndDownload() {
        if (Platform.get().getAppManager().isWifi()) {
            downloadClass();
        } else {
            // The cast to BaseStage relies on this group having just been added to the button's
            // parent. Confirming starts downloadClass, and declining removes the overlay.
            new ConfirmGroup().setText("当前Wifi不可用，继续下载将消耗流量").disposeOnHide().show((BaseStage) getStage(), new Runnable() {
                @Override
                public void run() {
                    downloadClass();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            });
        }
    }

    private void setProgress(float progress) {
        // The bar keeps a 20-unit minimum width and grows linearly: with a 120-wide background,
        // progress 0.5 gives 20 + 100 * 0.5 = 70. The label truncates, so 0.456 shows 45. The font
        // check skips the label once remove has disposed the font.
        progressFg.setWidth(20 + (progressBg.getWidth() - 20) * progress);
        if (font != null) lab.setText((isUnzip ? "解压" : "下载") + (int) (100 * progress) + "%");
    }

    private void downloadClass() {
        final boolean isDex;
        // Only a dex-only update (dex_update is 1 and zip_update is not 1) fetches the single dex
        // file straight into place. Every other combination downloads the full zip into the cache
        // folder and unzips it.
        if (info.getZip_update() == 1 || info.getDex_update() != 1) {
            isDex = false;
        } else {
            isDex = true;
        }
        String url;
        File target;
        if (isDex) {
            url = info.getDex_url();
            target = file;
        } else {
            url = info.getZip_url();
            target = new File(Platform.get().getAppManager().getCachePath() + classId + ".zip");
        }
        request = NetAction.download(url, target, new NetAction.DownloadingListener() {
            @Override
            public void success(File file) {
                // Cleared first so a later remove does not try to cancel a request that has
                // already finished.
                request = null;
                if (!isDex) {
                    unzip(file, classId);
                } else {
                    info.setDex_update(0);
                    ClassManager.get().saveClassInfo(type, classId);
                    // Actor changes are posted with postRunnable so they run on the render thread
                    // rather than inside the download callback.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            remove();
                            button.setState(ClazzButton.State.BUY_DOWNLOAD_UNLOCK_LATEST);
                        }
                    });
                }
            }

            @Override
            public void fail(String message) {
                request = null;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                });
            }

            @Override
            public void cancelled() {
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
        // Recorded so the static onBack can cancel it even after this overlay is gone.
        requests.add(request);
    }

    private void unzip(File zipFile, final String classId) {
        isUnzip = true;
        // Extracts into classes/<classId>, the folder where ClazzButton.refreshState looks for the
        // dex file.
        ZipTools.unzip(zipFile, new File(dirPath + classId), true, new ZipTools.UnzipListener() {
            @Override
            public void success() {
                info.setZip_update(0);
                info.setDex_update(0);
                ClassManager.get().saveClassInfo(type, classId);
                isUnzip = false;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        button.setState(ClazzButton.State.BUY_DOWNLOAD_UNLOCK_LATEST);
                    }
                });
            }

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
            public void fail(String message) {
                isUnzip = false;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                });
            }
        });
    }

    @Override
    public boolean remove() {
        // Cancels any live request and disposes the font once. Nulling both means later calls,
        // which several callbacks can trigger, do nothing more than super.remove.
        if (request != null) Gdx.net.cancelHttpRequest(request);
        if (font != null) font.dispose();
        request = null;
        font = null;
        return super.remove();
    }

    /**
     * Cancels every recorded request from all instances and empties the shared list; it does not
     * remove the overlays themselves.
     */
    public static final void onBack() {
        for (Net.HttpRequest req : requests) {
            Gdx.net.cancelHttpRequest(req);
        }
        requests.clear();
    }
}
