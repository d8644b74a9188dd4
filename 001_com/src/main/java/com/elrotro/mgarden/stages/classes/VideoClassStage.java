/*
 * Shows a class type's videos as a grid of six tiles that are reused across pages, with arrow
 * buttons, page dots and fling gestures to move between pages. Each tile is a Group: its name
 * holds the class id it currently shows, child 0 is the cover once one is set, and its user object
 * is a VideoloadingGroup. When the class list arrives, onClassInfoLoaded works out the page count
 * and loads each cover from disk, downloading it first if needed. loadCover and changePage both
 * pass through setCover, which swaps the tile's cover and refreshes its loading state for the id
 * now shown.
 */
package com.elrotro.mgarden.stages.classes;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.stages.other.ConfirmGroup;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.PlayManager;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.ImageButton;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class VideoClassStage extends BaseClassStage {
    /**
     * Root folder for per-class files, laid out as dirPath/<classId>/<classId>.png for the cover
     * and .mp4 for the video.
     */
    protected static String dirPath = Platform.get().getAppManager().getAbsPath() + "classes/";
    private Group[] buttons = new Group[6];
    private VideoloadingGroup[] loadings = new VideoloadingGroup[6];
    protected ImageButton nextButton, previousButton;
    private BaseImage bg;
    Music music;


    /**
     * Never below 6, even when fewer videos exist, because onClassInfoLoaded raises smaller
     * results to 6.
     */
    protected int pageCount = 6;
    protected int currentPage = 0;
    /**
     * Keyed by class id. Holds downloaded covers and also the default or lock placeholders that
     * setCover creates for ids without one.
     */
    private HashMap<String, BaseImage> covers = new HashMap<>();
    private Button[] pageDots;
    private ButtonGroup<Button> pageDotsGroup;
    private TextureRegion defaultCover;
    private TextureRegion lockCover;

    public VideoClassStage(ClassManager.ClassType type) {
        super(type);
    }

    @Override
    protected void onClassInfoLoaded() {
        super.onClassInfoLoaded();
        // For example, 14 videos give ceil(14/6) = 3, which the next line raises to 6. Forty
        // videos give 7.
        pageCount = (int) Math.ceil(videoInfos.size() / (float) 6);
        pageCount = pageCount > 6 ? pageCount : 6;
        // Run again so that the next arrow reflects the recomputed page count.
        showButtons().run();
        mClsAndChProgressLog = Platform.get().getAppManager().getClsAndChProgress(UserInfo.get().getUid());
        // A cover already on disk is loaded straight away. Otherwise it is downloaded, and
        // loadCover runs from the download's success callback.
        for (final String classId : videoInfos.keySet()) {
            final File file = new File(dirPath + classId + "/" + classId + ".png");
            if (!file.exists()) {
                NetAction.download(videoInfos.get(classId).getClass_cover(), file, new NetAction.DownloadingListener() {
                    @Override
                    public void success(File file) {
                        loadCover(classId, file);
                    }
                });
            } else {
                loadCover(classId, file);
            }
        }
    }

    protected void loadCover(final String classId, final File file) {
        // Creating a Texture needs the GL context, so the work is posted to the render thread
        // rather than run in the caller, which may be a download callback.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Texture t = new Texture(Gdx.files.absolute(file.getAbsolutePath()));
                BaseImage cover = new BaseImage(t);
                // Replaces any placeholder stored earlier under this id. Only a tile currently
                // showing this id is refreshed here; other tiles pick up the cover when a page
                // change renames them to it.
                covers.put(classId, cover);
                for (Group button : buttons) {
                    if (button != null && button.getName() != null && button.getName().equals(classId)) {
                        setCover(button);
                        break;
                    }
                }
            }
        });
    }

    protected void setCover(Group button) {
        BaseImage cover = covers.get(button.getName());
        // Before the first cover the loading group is the only child. After that, index 0 is the
        // previous cover, which must go before the new one is inserted at 0.
        if (button.getChildren().size > 1)
            button.getChildren().get(0).remove();
        if (cover == null){
            // A class known in videoInfos gets the default cover, and any other id gets the lock
            // cover. This includes every id while videoInfos is still null.
            cover = new BaseImage(videoInfos!=null&&videoInfos.get(button.getName())!=null?defaultCover:lockCover);
            covers.put(button.getName(), cover);
        }
        cover.setSize(button.getWidth(), button.getHeight());
        button.addActorAt(0, cover);
        VideoloadingGroup loading = (VideoloadingGroup) button.getUserObject();
        // The loading state is rebuilt from the class info, the expected .mp4 path and the
        // progress log every time the tile's id or cover changes.
        loading.setState(button, videoInfos==null?null:videoInfos.get(button.getName()), new File(dirPath + button.getName() + "/" + button.getName() + ".mp4"), mClsAndChProgressLog);
    }

    @Override
    protected void setBackground(String... names) {
        // Besides the background this creates both arrow buttons, placed relative to the stage
        // height. showButtons does nothing until they exist.
        bg = new BaseImage(names[0]);
        addActor(bg);
        nextButton = new ImageButton(mTextureAtlas.findRegion("button_next"));
        nextButton.setPosition(1148, getHeight() - 474);
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                changePage(true);
            }
        });
        addActor(nextButton);

        previousButton = new ImageButton(mTextureAtlas.findRegion("button_preview"));
        previousButton.setPosition(199, getHeight() - 475);
        addActor(previousButton);
        previousButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                changePage(false);
            }
        });
    }


    private Runnable showButtons() {
        return new Runnable() {

            @Override
            public void run() {
                // Arrows may not exist yet if class info arrives first. The dots are only read
                // after this check.
                if (previousButton == null || nextButton == null)
                    return;
                // Undoes the touch lock set by changePage, so a page turn accepts new input only
                // once this runs.
                previousButton.setTouchable(Touchable.enabled);
                nextButton.setTouchable(Touchable.enabled);

                if (currentPage <= 0)
                    previousButton.setVisible(false);
                else
                    previousButton.setVisible(true);

                if (currentPage >= pageCount - 1)
                    nextButton.setVisible(false);
                else
                    nextButton.setVisible(true);
                // The dots were made for the page count known in onLoadFinish; a later, longer list
                // has pages without a dot.
                if (currentPage < pageDots.length)
                    pageDots[currentPage].setChecked(true);
            }
        };
    }

    @Override
    public void onLoadFinish() {
        mTextureAtlas = assets.get("classes/videos/video.atlas");

        // For type CH the path stays bg_CH.png; any other type name replaces that part, for
        // example bg_XY.png.
        setBackground("classes/videos/bg_CH.png".replace("bg_CH", "bg_" + type.name()));

        // The placeholders must exist before the tile loop below, because setCover may use them
        // right away.
        defaultCover = new TextureRegion(mTextureAtlas.findRegion("video_default"));
        lockCover = new TextureRegion(mTextureAtlas.findRegion("video_lock"));

        super.onLoadFinish();

        for (int i = 0; i < 6; i++) {
            buttons[i] = new Group();
            buttons[i].setSize(227, 182);
            // Three columns at x = 327, 600 and 873. Indices 0–2 form the top row at y = 407, and
            // 3–5 the bottom row at y = 168.
            buttons[i].setPosition(i % 3 * 273 + 327, i / 3 == 0 ? 407 : 168);

            buttons[i].setName(toClassId(i, 0));
            addlisteners(buttons[i]);

            loadings[i] = new VideoloadingGroup(this);
            buttons[i].setUserObject(loadings[i]);
            buttons[i].addActor(loadings[i]);
            setCover(buttons[i]);

            addActor(buttons[i]);
        }

        pageDotsGroup = new ButtonGroup<>();
        // Sized from pageCount at this moment, which is 6 unless class info has already raised it.
        pageDots = new Button[pageCount];
        Drawable unchecked = new TextureRegionDrawable(mTextureAtlas.findRegion("ic_page_breaks_unselected"));
        Drawable checked = new TextureRegionDrawable(mTextureAtlas.findRegion("ic_page_breaks_selected"));
        Button.ButtonStyle style = new Button.ButtonStyle(unchecked, unchecked, checked);

        for (int i = 0; i < pageDots.length; i++) {
            pageDots[i] = new Button(style);
            pageDots[i].setPosition(i * 27 + 602, 129);
            // Disabled so the dots are indicators only. The ButtonGroup keeps exactly one checked
            // as showButtons moves the selection.
            pageDots[i].setDisabled(true);
            addActor(pageDots[i]);
            pageDotsGroup.add(pageDots[i]);
        }
        pageDots[currentPage].setChecked(true);

        showButtons().run();
        addBack(mTextureAtlas, new Runnable() {
            @Override
            public void run() {
                VideoClassStage.this.dispose();
            }
        });
        // In examine mode all paging controls are removed and no fling listener is added, so only
        // the first page can be seen.
        if (PlayManager.get().isExamine()) {
            nextButton.remove();
            previousButton.remove();
            for (Button button : pageDots) {
                button.remove();
            }
        } else {
            addListener(new ActorGestureListener() {
                @Override
                public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                    // A rightward fling faster than 30 goes back a page, and a leftward one goes
                    // forward.
                    if (velocityX > 30) {
                        changePage(false);
                    } else if (velocityX < -30) {
                        changePage(true);
                    }

                }
            });
        }
    }

    private void changePage(boolean next) {
        if (next) {
            // An arrow that is hidden or touch-disabled blocks the move. This stops paging past
            // the ends and ignores taps or flings during the 0.3 s transition, which ends when
            // showButtons re-enables the arrows.
            if (!nextButton.isVisible() || nextButton.getTouchable() == Touchable.disabled)
                return;
            nextButton.setTouchable(Touchable.disabled);
            currentPage++;
        } else {
            if (!previousButton.isVisible() || previousButton.getTouchable() == Touchable.disabled)
                return;
            previousButton.setTouchable(Touchable.disabled);
            currentPage--;
        }
        // Scheduled on the background so the arrows reappear when the tiles finish fading out.
        bg.addAction(Actions.delay(0.3f, Actions.run(showButtons())));
        for (int i = 0; i < buttons.length; i++) {
            final int index = i;
            final Group button = buttons[i];
            button.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Reads currentPage when the fade-out ends, which is after the increment or
                    // decrement above. For index 1 on page 2 this gives class number 14.
                    button.setName(toClassId(index, currentPage));
                    button.addAction(Actions.fadeIn(0.3f));
                    setCover(button);
                }
            })));
        }
    }

    private void addlisteners(final Group button) {
        button.addListener(new ActorGestureListener() {
            final Color downColor = new Color(0xCCCCCCFF);
            @Override
            public boolean longPress(final Actor actor, float x, float y) {
                final VideoloadingGroup loading = (VideoloadingGroup) actor.getUserObject();
                if (loading.state == VideoloadingGroup.VideoState.BUY_DOWNLOAD_UNLOCK_LATEST ||
                        loading.state == VideoloadingGroup.VideoState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                    final File videoFile = loading.videoFile;
                    new ConfirmGroup().setText("是否删除该课程？").disposeOnHide().show(VideoClassStage.this, new Runnable() {
                        @Override
                        public void run() {
                            // The file is deleted only if the tile still refers to the same file
                            // as when the dialog opened, since a page change may have re-pointed
                            // it. After deletion the version resets to 0, an update is flagged,
                            // and the info is saved.
                            if (loading.videoFile == videoFile && loading.videoFile.delete()) {
                                loading.setState(actor, videoInfos.get(actor.getName()), loading.videoFile, mClsAndChProgressLog);
                                videoInfos.get(actor.getName()).setVersion(0);
                                videoInfos.get(actor.getName()).setUpdate(1);
                                ClassManager.get().saveClassInfo(type, actor.getName());
                            }
                        }
                    }, null);
                    return true;
                } else
                    return false;
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int btn) {
                VideoloadingGroup loading = (VideoloadingGroup) button.getUserObject();
                // A latest, unlocked download plays in the in-game video stage. On desktop it is
                // also opened with the system's default application.
                if (loading.state == VideoloadingGroup.VideoState.BUY_DOWNLOAD_UNLOCK_LATEST) {
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                        try {
                            Desktop.getDesktop().open(new File(loading.videoFile.getAbsolutePath()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    MainGame.get().videoStage.setUid(UserInfo.get().getUid());
                    MainGame.get().videoStage.setClazzId(loading.getClassId());
                    MainGame.get().videoStage.playVideo(loading.videoFile.getAbsolutePath());
                } else if (loading.state == VideoloadingGroup.VideoState.NOT_CAN_DOWNLOAD) {
                    // The lock voice starts only if the last clip started here is not among the
                    // playing musics, so repeated taps do not stack the sound.
                    if (!musics().contains(music, true))
                        music = playMusic("music/voice/lvo_lock.mp3", false, 1, 0);

                }



            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int btn) {
                // Child 0 is the cover, which is tinted grey while pressed and restored to white
                // on release.
                button.getChildren().get(0).setColor(downColor);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int btn) {
                button.getChildren().get(0).setColor(Color.WHITE);
            }
        });
    }

    /**
     * Builds the class id for the button at the given index on the given page.
     *
     * @param index
     * @param page
     * @return
     */
    protected String toClassId(int index, int page) {
        // The number is 1-based and zero-padded to three digits. For type CH, page 1 and index 2
        // give 6·1 + 2 + 1 = 9, so "l00CH009" becomes "l00ch009" after lowercasing. Numbers of 100
        // and above are not padded.
        String classId = "l00" + type.name();
        int classIndex = buttons.length * page + index + 1;
        if (classIndex < 10) {
            classId += "00";
            classId += classIndex;
        } else if (classIndex < 100) {
            classId += "0";
            classId += classIndex;
        } else {
            classId += classIndex;
        }
        return classId.toLowerCase();
    }

    @Override
    public void dispose() {
        // Also releases every cached cover, placeholders included, and each tile's loading group.
        super.dispose();
        for (BaseImage cover : covers.values())
            cover.dispose();
        for (VideoloadingGroup loading : loadings)
            loading.dispose();
    }
}
