package cn.mirato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.elrotro.l00en001.MainGame;
import com.elrotro.videoPlayer.VideoPlayer;
import com.elrotro.videoStage.VideoStage;
import com.elrotro.widget.BaseSplash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The lesson as the host starts it: menu, a chapter button, the chapter's stages, back to the menu.
 */
public class LessonTest extends GdxTest {
    private final List<String> videos = new ArrayList<String>();
    private Runnable videoFinish;

    @Test
    public void chapterButtonPlaysTheChapterThenTheMenuShowsAgain() throws Exception {
        new MainGame(new BaseEvent() {
            @Override
            public VideoPlayer createVideoPlayer() {
                return new VideoPlayer() {
                    @Override
                    public void prepare(FileHandle file) {
                        assertTrue(file.exists());
                        videos.add(file.name());
                    }

                    @Override
                    public void setOnFinish(Runnable onFinish) {
                        videoFinish = onFinish;
                    }
                };
            }
        }).create();
        click(shown().getRoot().findActor("ch1"));
        renderUntil(BaseSplash.class).getOnFinish().run();
        renderUntil(VideoStage.class);
        assertEquals(Arrays.asList("l00en001_ch1_0.mp4"), videos);
        videoFinish.run();
        renderUntil(BaseStage.class);
        assertTrue(shown().getRoot().findActor("ch6") != null);
    }
}
