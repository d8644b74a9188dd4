/*
 * Draws a dimmed overlay over a class video thumbnail that shows the video's availability, and
 * turns taps into download, play or voice-prompt actions. setState copies the size of the origin
 * actor and works out the highest completed class number for this class type from the progress
 * log. It then picks a VideoState from the video info, the pay flag, whether the file exists and
 * that number, and posts label changes to the render thread. The click listener switches on that
 * state. Download callbacks update the UI only while the overlay still shows the same class, and
 * dispose makes later posted runnables do nothing.
 */
package com.elrotro.mgarden.stages.classes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.stages.other.ConfirmGroup;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class VideoloadingGroup extends Group implements Disposable {
    private BaseImage bg;
    private NativeFont font;
    private NativeLabel lab;
    private Actor wait;
    /**
     * Package-private. It is written by setState and by the download success and fail callbacks,
     * and read by the click listener to choose an action.
     */
    VideoState state;
    File videoFile;
    private ClassResult.VideoInfo videoInfo;
    private String classId;
    private ClassManager.ClassType type;
    /**
     * Non-null only while a download is in flight. In the two download states a tap cancels it if
     * it is set, and otherwise starts a new one.
     */
    private Net.HttpRequest request;

    public VideoloadingGroup(final VideoClassStage stage) {
        // Copied once from the stage. setState matches progress-log ids against its name, and
        // downloadVideo passes it to saveClassInfo.
        type=stage.type;
        TextureAtlas atlas = Assets.get().get("classes/videos/video.atlas");
        bg = new BaseImage(atlas, "video_default");
        // Black at 55% alpha dims the thumbnail under the overlay.
        bg.setColor(new Color(0, 0, 0, 0.55f));

        font = new NativeFont();
        font.setSize(20);

        lab = new NativeLabel("获取视频信息", font);
        // Each overlay has its own spinner, so one item's setState leaves another's download spinning.
        wait = new BaseImage("common/ic_loading.png");
        wait.setOrigin(Align.center);
        // Rotates -90 degrees each second, forever, around its centre. The spinner is only added
        // to the group by downloadVideo.
        wait.addAction(Actions.forever(Actions.rotateBy(-90, 1)));
        addActor(bg);
        addActor(lab);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                switch (state) {
                    // Both download states share one block, so the same tap either starts a
                    // download or cancels the one in flight.
                    case BUY_DOWNLOAD_UNLOCK_NOLATEST: //点击开始下载
                    case BUY_UNDOWNLOAD_UNLOCK: { //点击开始下载
                        if (request != null) {
                            Gdx.net.cancelHttpRequest(request);
                            request = null;
                        } else {
                            checkWifiAndDownload();
                        }
                    }
                    break;
                    case BUY_DOWNLOAD_UNLOCK_LATEST: { //点击开始播放
                        MainGame.get().videoStage.playVideo(videoFile.getAbsolutePath());
                    }
                    break;
                    case UNBUY: {
                        // The clip is skipped while stage.music is still in stage.musics(),
                        // compared by identity, so repeated taps don't stack voice clips.
                        if (!stage.musics().contains(stage.music, true)) {
                            stage.music = stage.playMusic("music/voice/lvo_unpay.mp3", false, 1f, 0f);
                        }
                    }
                    break;
                    case NOT_CAN_DOWNLOAD: {
                        if (!stage.musics().contains(stage.music, true)) {
                            stage.music = stage.playMusic("music/voice/lvo_lock.mp3", false, 1f, 0f);
                        }
                    }
                    break;
                    case BUY_UNDOWNLOAD_LOCK: {
                        if (!stage.musics().contains(stage.music, true)) {
                            stage.music = stage.playMusic("music/voice/lvo_lock_4.mp3", false, 1f, 0f);
                        }
                    }
                    break;
                }

            }
        });
    }

    public void setState(Actor origin, ClassResult.VideoInfo info, File target, Map<String, List<Map<String,String>>> mClsAndChProgressLog){
        // Holds the largest number found in completed log entries for this type, or 0 if there are
        // none. For example, a matching completed id whose text from index 5 on is "3" makes
        // compNum 3.
        int compNum = 0;
        if(mClsAndChProgressLog!=null){
            List<Map<String,String>> cls = mClsAndChProgressLog.get("cls");
            if(cls!=null){
                for(Map<String,String> cl:cls){
                    // The id is matched case-insensitively by substring against the enum name.
                    // Entries without "u_cls_id" or "u_cls_is_comp" are not guarded here.
                    if(cl.get("u_cls_id").toUpperCase().contains(type.name().toUpperCase())){
                        if(cl.get("u_cls_is_comp").equalsIgnoreCase("1")){
                            try{
                                // An id whose text from index 5 on isn't an integer is logged and
                                // skipped, so one bad entry doesn't stop the loop.
                                int num = Integer.parseInt(cl.get("u_cls_id").substring(5));
                                if(num>compNum){
                                    compNum=num;
                                }
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // Cancels any download still running before the overlay is reused. The old request's
        // callbacks then fail their classId check and leave the UI alone.
        if (request != null) {
            Gdx.net.cancelHttpRequest(request);
            request = null;
        }
        wait.remove();
        // font is null only after dispose. In that case nothing is updated.
        if (font == null) {
            return;
        }
        videoInfo = info;
        videoFile = target;
        // The origin actor's name becomes the class id. Its text from index 5 on is parsed as the
        // class index below.
        classId = origin.getName();
        bg.setSize(origin.getWidth(), origin.getHeight());
        setSize(bg.getWidth(), bg.getHeight());

        lab.setPosition(getWidth() * 0.5f, getHeight() * 0.35f, Align.center);

        // A missing or empty URL gives NOT_CAN_DOWNLOAD whether or not the class is paid for.
        if (info == null || info.getUrl() == null || info.getUrl().length() == 0) {
            state = VideoState.NOT_CAN_DOWNLOAD;
            // state is set at once, but the label and visibility changes run later on the render
            // thread through postRunnable.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    lab.setText("课程还不能下载");
                    setVisible(true);
                }
            });
            return;
        }
        // Unlike the log parsing above, a non-numeric tail here is not caught and propagates out
        // of setState.
        int index = Integer.parseInt(classId.substring(5));
        if (1 != info.getIs_pay()) {
            state = VideoState.UNBUY;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    lab.setText("   未购买");
                    setVisible(true);
                }
            });
        } else {
            // && binds tighter than ||. With compNum 3, indexes up to 4 are unlocked and index 5
            // is locked. With compNum 0, only index 1 and below pass.
            if(compNum==0&&1==index||index <= compNum+1) {
                if (target.exists()) {
                    // A non-zero update flag marks the local file as outdated. A successful
                    // download resets it to 0.
                    if (info.getUpdate() != 0) {
                        state = VideoState.BUY_DOWNLOAD_UNLOCK_NOLATEST;
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                lab.setText("点击更新视频");
                                setVisible(true);
                            }
                        });
                    } else {
                        // The overlay is hidden so the thumbnail shows through.
                        state = VideoState.BUY_DOWNLOAD_UNLOCK_LATEST;
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                setVisible(false);
                            }
                        });
                    }
                } else {
                    state = VideoState.BUY_UNDOWNLOAD_UNLOCK;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            lab.setText("点击下载视频");
                            setVisible(true);
                        }
                    });
                }
            } else {
                state = VideoState.BUY_UNDOWNLOAD_LOCK;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                    lab.setText("视频还未解锁");
                    setVisible(true);
                    }
                });
            }
        }
    }

    public void setState(Actor origin, ClassResult.VideoInfo info, File target){

    }

    private void checkWifiAndDownload() {
        // On Wi-Fi the download starts at once. Otherwise a confirm dialog warns about mobile
        // data, and downloadVideo runs only from its confirm callback, with null as the second
        // callback.
        if (Platform.get().getAppManager().isWifi()) {
            downloadVideo();
            return;
        }
        new ConfirmGroup().disposeOnHide().setText("当前wifi不可用，继续下载将消耗流量").show(((BaseStage) getStage()), new Runnable() {
            @Override
            public void run() {
                downloadVideo();
            }
        }, null);
    }

    private void downloadVideo() {
        // Centres the spinner horizontally, with its bottom 10 px above the top of the label.
        wait.setPosition(lab.getX(Align.center), lab.getY(Align.top) + 10, Align.bottom);
        addActor(wait);
        lab.setText("下载中...0%");
        // Captures the id and type at the start of the download. Each callback compares the
        // captured id by reference with the current field, so after setState for another item the
        // callbacks skip UI work.
        final String classId = this.classId;
        final ClassManager.ClassType type= this.type;
        request = NetAction.download(videoInfo.getUrl(), videoFile, new NetAction.DownloadingListener() {

            @Override
            public void success(File file) {
                // The update flag and the saved class info change even when the overlay has since
                // moved to another item. Only the UI part is guarded.
                request = null;
                videoInfo.setUpdate(0);
                ClassManager.get().saveClassInfo(type,classId);
                if (classId == VideoloadingGroup.this.classId) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (font == null) return;
                            wait.remove();
                            state = VideoState.BUY_DOWNLOAD_UNLOCK_LATEST;
                            setVisible(false);
                        }
                    });
                }
            }

            @Override
            public void fail(String message) {
                request = null;
                Gdx.app.log("downloadVideoFailed", message);
                if (classId == VideoloadingGroup.this.classId) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (font == null) return;
                            wait.remove();
                            // A failed first download offers a retry. A failed update keeps the
                            // update text but switches state to BUY_UNDOWNLOAD_UNLOCK, so a later
                            // cancel shows the first-time download prompt.
                            if (state == VideoState.BUY_UNDOWNLOAD_UNLOCK) {
                                lab.setText("下载失败,请重试");
                            } else if (state == VideoState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                                lab.setText("点击更新视频");
                                state = VideoState.BUY_UNDOWNLOAD_UNLOCK;
                            }
                        }
                    });
                }
            }

            @Override
            public void cancelled() {
                request = null;
                if (classId == VideoloadingGroup.this.classId) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (font == null) return;
                            wait.remove();
                            // Restores the tap prompt that matches the current state, without
                            // changing state.
                            if (state == VideoState.BUY_UNDOWNLOAD_UNLOCK) {
                                lab.setText("点击下载视频");
                            } else {
                                lab.setText("点击更新视频");
                            }
                        }
                    });
                }

            }

            @Override
            public void onDownloading(final float progress) {
                if (classId == VideoloadingGroup.this.classId) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (font == null) return;
                            // progress is truncated to a whole percentage, so 0.456 shows 45%.
                            // Zero or negative progress shows text without a number.
                            if (progress > 0) {
                                lab.setText("下载中..." + ((int) (progress * 100)) + "%");
                            } else {
                                lab.setText("下载中......");
                            }
                        }
                    });
                }

            }
        });
    }

    public String getClassId() {
        // Returns an upper-cased copy of the id last set by setState.
        return classId.toUpperCase();
    }

    @Override
    public void dispose() {
        // Setting font to null is the flag that setState and every posted callback runnable check
        // before touching the UI.
        if (font != null) font.dispose();
        font = null;
        if (request != null) Gdx.net.cancelHttpRequest(request);
        request = null;
    }

    /**
     * UNBUY means the class is unpaid. In the BUY states, DOWNLOAD means the file exists, UNLOCK
     * means the index is within compNum+1, and LATEST or NOLATEST follows the update flag.
     */
    public enum VideoState {
        NOT_CAN_DOWNLOAD, BUY_DOWNLOAD_UNLOCK_LATEST, BUY_UNDOWNLOAD_UNLOCK, BUY_UNDOWNLOAD_LOCK, UNBUY, BUY_DOWNLOAD_UNLOCK_NOLATEST
    }
}
