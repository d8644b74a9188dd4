/*
 * Drives a BaseScreen through small chapters made of two stub stages. It checks the order of
 * construction, show and load, how often the menu returns, the observer notification, and the
 * database rows a chapter leaves behind. Frames are rendered by hand with zero delta until the
 * wanted stage is current. Each test points Resource.root at a folder under target, whose name
 * becomes the class id in update_class, and the root is set back to the lesson's afterwards.
 */
package cn.mirato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Input;
import com.elrotro.R.Rl00en001;
import com.elrotro.g083.Stage083;
import com.elrotro.record.RecordStage;
import com.elrotro.videoStage.VideoStage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BaseScreenTest extends GdxTest {
    /**
     * Static so the stub stages, which BaseChapter builds from a class and an argument array, can
     * write to it.
     */
    static final List<String> log = new ArrayList<String>();

    /**
     * Scores 80; together with Second's 60, a chapter of both gives the 70 asserted below.
     */
    public static class First extends BaseStage {
        public First(String chapterId, int index) {
            super(chapterId);
            log.add("First " + chapterId + " " + index);
        }

        @Override
        public void show() {
            super.show();
            log.add("show First");
        }

        public int getScore() {
            return 80;
        }
    }

    /**
     * Logs in asyncLoad rather than show, so the order check proves that loading happened.
     */
    public static class Second extends BaseStage {
        public Second(String chapterId) {
            super(chapterId);
            log.add("Second");
        }

        @Override
        public void asyncLoad() {
            log.add("load Second");
        }

        public int getScore() {
            return 60;
        }
    }

    /**
     * menus counts showMenu calls. shown tracks the stage last passed to setStage and reads null
     * once the chapter is left.
     */
    private int menus;
    private BaseStage shown;
    private final BaseScreen screen = new BaseScreen() {
        @Override
        protected void showMenu() {
            menus++;
        }

        @Override
        protected void setStage(BaseStage stage) {
            super.setStage(stage);
            shown = stage;
        }
    };

    @Before
    public void ownClass() {
        Resource.root = "target/l00test/";
    }

    @After
    public void lessonClass() {
        Resource.root = "assets/l00en001/";
    }

    private void showUntil(Class<?> stageClass) {
        // Allows up to 100 frames, because a stage may take several frames to load, and fails if
        // the stage never becomes current.
        for (int i = 0; i < 100 && !stageClass.isInstance(shown); i++) {
            screen.render(0);
        }
        assertTrue(stageClass.isInstance(shown));
    }

    @Test
    public void runsStagesInOrderThenMenuAndRecordsResults() throws Exception {
        final List<Object> notified = new ArrayList<Object>();
        SqljetDatabaseOpenHelper.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                notified.add(data);
            }
        });
        log.clear();
        BaseChapter chapter = new BaseChapter("ch2");
        chapter.addStage(First.class, new Object[]{"ch2", 7});
        chapter.addStage(Second.class, new Object[]{"ch2"});
        // The lesson has one chapter, so finishing it completes the class, as update_class
        // asserts.
        screen.chapterCount = 1;
        screen.setChapter(chapter);
        showUntil(First.class);
        // en_wrd001 is marked twice and en_wrd002 once, giving three wrongs in total and two rows
        // in rec_wrong.
        shown.setWrong("en_wrd001");
        shown.setWrong("en_wrd002");
        shown.setWrong("en_wrd001");
        shown.getOnFinish().run();
        showUntil(Second.class);
        // Finishing First led on to Second, not back to the menu.
        assertEquals(0, menus);
        shown.getOnFinish().run();
        screen.render(0);

        assertEquals(Arrays.asList("First ch2 7", "show First", "Second", "load Second"), log);
        assertEquals(1, menus);
        // The observer received the chapter id exactly once.
        assertEquals(Arrays.<Object>asList("ch2"), notified);
        assertEquals("[{u_ch_score=70, u_ch_wrong_times=3, u_be_ch_is_exist=0}]",
                rows("rec_ch", "u_ch_id", "ch2", "u_ch_score", "u_ch_wrong_times", "u_be_ch_is_exist"));
        assertEquals("[{study_id=en_wrd001, u_study_wrong_times=2}, {study_id=en_wrd002, u_study_wrong_times=1}]",
                rows("rec_wrong", "u_ch_id", "ch2", "study_id", "u_study_wrong_times"));
        assertEquals("[{u_ch_is_comp=1, u_ch_total_times=1, u_ch_score_highest=70, is_need_sync=1}]",
                rows("update_ch", "u_ch_id", "ch2", "u_ch_is_comp", "u_ch_total_times", "u_ch_score_highest", "is_need_sync"));
        assertEquals("[{u_cls_is_comp=1, u_cls_score_avg=70}]",
                rows("update_class", "u_cls_id", "l00test", "u_cls_is_comp", "u_cls_score_avg"));
    }

    @Test
    public void backLeavesTheChapterAsExited() throws Exception {
        BaseChapter chapter = new BaseChapter("ch3");
        chapter.addStage(Second.class, new Object[]{"ch3"});
        chapter.addStage(First.class, new Object[]{"ch3", 1});
        screen.setChapter(chapter);
        showUntil(Second.class);
        shown.keyDown(Input.Keys.BACK);
        screen.render(0);

        assertEquals(1, menus);
        assertEquals(null, shown);
        assertEquals("[{u_ch_score=60, u_be_ch_is_exist=1}]", rows("rec_ch", "u_ch_id", "ch3", "u_ch_score", "u_be_ch_is_exist"));
        assertEquals("[]", rows("update_ch", "u_ch_id", "ch3", "u_ch_is_comp"));
    }

    @Test
    public void replayKeepsTheHighestScoreAndCountsPlays() throws Exception {
        // A separate root keeps this class's totals apart from the other tests' totals.
        Resource.root = "target/l00replay/";
        // Plays the same chapter twice, once with each stub, so the higher score of 80 is kept
        // although the later play scored 60, and the play count reaches 2.
        for (Class<? extends BaseStage> stageClass : Arrays.<Class<? extends BaseStage>>asList(First.class, Second.class)) {
            BaseChapter chapter = new BaseChapter("ch4");
            chapter.addStage(stageClass, stageClass == First.class ? new Object[]{"ch4", 2} : new Object[]{"ch4"});
            screen.setChapter(chapter);
            showUntil(stageClass);
            shown.getOnFinish().run();
            screen.render(0);
        }
        assertEquals("[{u_ch_total_times=2, u_ch_score_highest=80}]",
                rows("update_ch", "u_ch_id", "ch4", "u_ch_total_times", "u_ch_score_highest"));
        assertEquals("[{u_cls_total_times=2, u_cls_current_total_exp=1100, u_cls_unlock_exp=1100, u_cls_max_exp=3200}]", rows("update_class",
                "u_cls_id", "l00replay", "u_cls_total_times", "u_cls_current_total_exp", "u_cls_unlock_exp", "u_cls_max_exp"));
    }

    @Test
    public void buildsLessonStagesFromBoxedArguments() {
        BaseChapter chapter = new BaseChapter("ch5");
        chapter.addStage(VideoStage.class, new Object[]{"ch1", 0, VideoStage.VideoType.lauChangeBar});
        chapter.addStage(RecordStage.class, new Object[]{"ch5", Rl00en001.ch5.g089.class, new String[]{"cat"}, new String[]{"its a cat"}});
        chapter.addStage(Stage083.class, new Object[]{"ch2", 1});
        assertTrue(chapter.createStage(0) instanceof VideoStage);
        assertTrue(chapter.createStage(1) instanceof RecordStage);
        // createStage throws rather than returning null when no constructor fits the arguments.
        try {
            chapter.createStage(2);
            throw new AssertionError("no constructor takes (String, int)");
        } catch (IllegalArgumentException expected) {
        }
    }
}
