/*
 * Runs the real lesson's MainGame on the test thread with mocked audio and video.
 * oneThreadAndMusicThatEnds stops the app's own loop and installs the mocks, play() advances
 * frames, music and posted runnables together, and each test starts at the menu, taps through one
 * chapter and checks the rows it wrote. Private stage state is read by reflection to find the
 * actors to tap and the answer being asked. Every chapter test ends by asserting the menu is back,
 * which is where the next one starts.
 */
package cn.mirato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.elrotro.g083.Stage083;
import com.elrotro.g084.Stage084;
import com.elrotro.g085.Stage085;
import com.elrotro.g086.Stage086;
import com.elrotro.g087.Card;
import com.elrotro.g087.Stage087;
import com.elrotro.g088.Balloon;
import com.elrotro.g088.Stage088;
import com.elrotro.l00en001.MainGame;
import com.elrotro.record.RecordStage;
import com.elrotro.videoPlayer.VideoPlayer;
import com.elrotro.videoStage.VideoStage;
import com.elrotro.widget.BaseSplash;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lesson as the host starts it: chapters played from the menu to their end as a child would, with wrong and right
 * taps, back to the menu; their results in garden.db. Each piece of music lasts one second of played time; videos end
 * one second after they start.
 */
public class ChapterGamesTest extends GdxTest {
    /**
     * Every Track made for any music is kept so play() can count down the ones that are playing.
     */
    private static final List<Track> tracks = new ArrayList<Track>();
    /**
     * played holds the file names of every music opened; videos holds the names of prepared videos
     * and is cleared for each chapter.
     */
    private static final List<String> played = new ArrayList<String>();
    private static final List<String> videos = new ArrayList<String>();

    /** A headless music that ends (calls its completion listener) after one second of played time. */
    private static class Track extends MockMusic {
        /**
         * -1 means the track is not counting down. play() sets one second unless the track loops,
         * so looping music never completes.
         */
        float left = -1;
        boolean loop;
        Music.OnCompletionListener done;

        @Override
        public void play() {
            left = loop ? -1 : 1;
        }

        @Override
        public void stop() {
            left = -1;
        }

        @Override
        public void setLooping(boolean loop) {
            this.loop = loop;
        }

        @Override
        public void setOnCompletionListener(Music.OnCompletionListener done) {
            this.done = done;
        }
    }

    /** Runnables posted by the lesson (as the recorder's callback) run on the test thread between frames. */
    @BeforeClass
    public static void oneThreadAndMusicThatEnds() throws Exception {
        // Stops the headless application's own loop and waits for its thread, so rendering and
        // posted runnables happen only inside play().
        Gdx.app.exit();
        ((Thread) field(Gdx.app, "mainLoopThread")).join();
        Gdx.audio = new MockAudio() {
            @Override
            public Music newMusic(FileHandle file) {
                // Every music file the lesson asks for must exist, and a missing file fails the
                // test with its path.
                assertTrue(file.path(), file.exists());
                played.add(file.name());
                Track track = new Track();
                tracks.add(track);
                return track;
            }
        };
        new MainGame(new BaseEvent() {
            @Override
            public VideoPlayer createVideoPlayer() {
                return new VideoPlayer() {
                    @Override
                    public void prepare(FileHandle file) {
                        assertTrue(file.exists());
                        videos.add(file.name());
                        // The video is prepared at once, so VideoStage starts playing in the same
                        // call.
                        onPrepare.run();
                    }

                    @Override
                    public void play() {
                        // The delay runs as an actor action, so the video ends only while frames
                        // are rendered with the player on the stage.
                        addAction(Actions.delay(1, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                onFinish.run();
                            }
                        })));
                    }
                };
            }
        }).create();
    }

    /** Plays frames of 0.1 s for the given seconds, or until a stage of the class shows (checked). */
    private static BaseStage play(float seconds, Class<?> until) throws Exception {
        // Renders seconds × 10 frames of 0.1 s, stopping early only when the current stage's class
        // is exactly until, so a subclass does not count. play(0, BaseStage.class) renders nothing
        // and just asserts that the plain menu stage is current.
        for (int i = 0; i < seconds * 10 && (until == null || shown() == null || shown().getClass() != until); i++) {
            ((HeadlessApplication) Gdx.app).executeRunnables();
            // Iterates over a copy because a completion callback can open new music, which adds to
            // tracks.
            for (Track track : new ArrayList<Track>(tracks)) {
                // A one-second track drops below zero after about ten frames and calls its
                // listener once, since left then stays negative.
                if (track.left >= 0 && (track.left -= 0.1f) < 0 && track.done != null) {
                    track.done.onCompletion(track);
                }
            }
            BaseScreen.getScreen().render(0.1f);
            Thread.sleep(1);
        }
        if (until != null) {
            assertEquals(until, shown().getClass());
        }
        return shown();
    }

    /** Whether a finger on the actor's centre reaches it (visible, touchable, not covered). */
    private static boolean reaches(Actor actor) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // hit with touchable set to true returns the topmost touchable actor, so a hidden,
        // untouchable or covered actor fails.
        Actor hit = actor.getStage().hit(centre.x, centre.y, true);
        return hit != null && hit.isDescendantOf(actor);
    }

    /** A child's tap: only on what the finger reaches. */
    private static void tap(Actor actor) {
        assertTrue(actor.toString(), reaches(actor));
        click(actor);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static void playChapter(String chapter) throws Exception {
        videos.clear();
        // Menu buttons are found by the names "ch1", "ch2" and so on that MainScreen gives them,
        // and they are clicked without the reach check.
        click(play(0, BaseStage.class).getRoot().findActor(chapter));
        play(30, BaseSplash.class);
    }

    private static void menu() throws Exception {
        // Waits up to 60 s for a plain BaseStage to be current; finding the ch6 button proves it
        // is the menu, with at least six chapters.
        assertTrue(play(60, BaseStage.class).getRoot().findActor("ch6") != null);
    }

    private static void assertMenuAndRecords(String chapter, String score, String wrongs) throws Exception {
        menu();
        assertEquals(score, rows("rec_ch", "u_ch_id", chapter, "u_ch_score", "u_ch_wrong_times", "u_be_ch_is_exist"));
        assertEquals(wrongs, rows("rec_wrong", "u_ch_id", chapter, "study_id", "u_study_wrong_times"));
        // The chapter must also be marked complete.
        assertEquals("[{u_ch_is_comp=1}]", rows("update_ch", "u_ch_id", chapter, "u_ch_is_comp"));
    }

    @Test
    public void chapter1SplashAndVideoThenTheMenuShowsAgain() throws Exception {
        playChapter("ch1");
        play(30, VideoStage.class);
        menu();
        // Chapter 1 shows exactly one video, named after the lesson root folder, the chapter and
        // index 0.
        assertEquals(Arrays.asList("l00en001_ch1_0.mp4"), videos);
    }

    @Test
    public void chapter2SplashVideoAndFindTheAnimal() throws Exception {
        playChapter("ch2");
        play(30, VideoStage.class);
        BaseStage game = play(30, Stage083.class);
        Actor[] animals = field(game, "anims"); // asked in this order: pig, duck, dog, cat
        play(13, null); // the opening: a bubble names each animal in turn
        // This is the one wrong answer; it is recorded against the pig's study id, en_wrd004, and
        // leaves a score of 95.
        tap(animals[2]); // the dog while the pig is asked
        play(3, null);
        // animals is in asking order, so tapping them in turn answers each question correctly.
        for (Actor animal : animals) {
            tap(animal);
            play(5, null); // the animal found runs off the stage
        }
        assertMenuAndRecords("ch2", "[{u_ch_score=95, u_ch_wrong_times=1, u_be_ch_is_exist=0}]",
                "[{study_id=en_wrd004, u_study_wrong_times=1}]");
    }

    @Test
    public void chapter3SleepyAnimalsAndWhichIsIt() throws Exception {
        playChapter("ch3");
        BaseStage game = play(30, Stage084.class);
        play(3, null);
        // Every animal is tapped once, since Stage084 has no wrong answer to give.
        for (Actor animal : (Actor[]) field(game, "animals")) {
            tap(animal);
            play(4, null);
        }
        game = play(30, Stage085.class);
        play(10, null);
        // cat, dog, duck, pig: the study ids also used in chapter 2
        String asked = new String[]{"en_wrd002", "en_wrd001", "en_wrd003", "en_wrd004"}[(Integer) ((List<?>) field(game, "randomNum")).get(0)];
        tap((Actor) field(game, "wrongAnimal"));
        play(1, null);
        for (int i = 0; i < 4; i++) {
            tap((Actor) field(game, "rightAnimal"));
            play(7, null);
        }
        // Stage084 100 (it has no wrong answer), Stage085 4 * 25 - 5
        assertMenuAndRecords("ch3", "[{u_ch_score=97, u_ch_wrong_times=1, u_be_ch_is_exist=0}]",
                "[{study_id=" + asked + ", u_study_wrong_times=1}]");
    }

    @Test
    public void chapter4WalksPastTheFourAnimalsThenRecordsCompletion() throws Exception {
        playChapter("ch4");
        BaseStage game = play(30, Stage086.class);
        play(9, null);
        for (int i = 0; i < 4; i++) {
            Actor animal = ((Actor[]) field(game, "animals"))[i];
            tap(animal);
            // Each tap starts the next video, ch4_0 to ch4_3 in order.
            assertEquals("l00en001_ch4_" + i + ".mp4", videos.get(i));
            play(2, null);
            tap((Actor) field(game, "button"));
            play(5, null);
            // An animal already visited can no longer be tapped.
            assertFalse(reaches(animal));
        }
        // A fifth video plays after the fourth animal.
        assertEquals("l00en001_ch4_4.mp4", videos.get(4));
        assertMenuAndRecords("ch4", "[{u_ch_score=100, u_ch_wrong_times=0, u_be_ch_is_exist=0}]", "[]");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chapter5MatchesPopsAndRecordsThenSavesScoresAndWrongs() throws Exception {
        playChapter("ch5");
        BaseStage game = play(30, Stage087.class);
        play(1, null);
        for (int round = 0; round < 3; round++) {
            // The list is copied because matched pairs are removed from it here while the stage
            // keeps its own list.
            List<Card> cards = new ArrayList<Card>((List<Card>) field(game, "cards"));
            if (round == 1) {
                // In the second round a dog card and a duck card are tapped first as a mismatch;
                // this is Stage087's only wrong answer and counts once against en_wrd001.
                tap(card(cards, "dog"));
                tap(card(cards, "duck"));
                play(1, null);
            }
            while (!cards.isEmpty()) {
                Card first = cards.remove(0);
                // Pairs are found by name: the first remaining card and the other card with the
                // same name.
                Card second = card(cards, first.getName());
                cards.remove(second);
                tap(first);
                tap(second);
                play(4, null);
            }
        }
        play(2, null);
        assertEquals(95, ((Stage087) game).getScore());

        game = play(30, Stage088.class);
        play(2, null);
        // Study ids for balloon kinds 1 to 4, in that order.
        String[] kindIds = {"en_wrd003", "en_wrd004", "en_wrd001", "en_wrd002"};
        String wrongId = null;
        for (int pop = 0; pop < 12; pop++) {
            // random[rightTimes] is the balloon being asked for now, reduced to kinds 1 to 4.
            int kind = kind(((List<Integer>) field(game, "random")).get((Integer) field(game, "rightTimes")));
            if (pop == 0) {
                // Two taps on a balloon of another kind count two wrongs against the asked kind.
                wrongId = kindIds[kind - 1];
                Balloon other = balloon(game, kind, false);
                tap(other);
                play(1, null);
                tap(other);
                play(1, null);
            }
            tap(balloon(game, kind, true));
            // The sixth and twelfth pops wait 7 s instead of 4.
            play(pop % 6 == 5 ? 7 : 4, null);
        }
        assertEquals(94, ((Stage088) game).getScore());

        play(30, RecordStage.class);
        // The card mismatch counts once against en_wrd001 and the balloon wrongs count twice
        // against wrongId; when both are en_wrd001 they merge into a single row of 3.
        assertMenuAndRecords("ch5", "[{u_ch_score=94, u_ch_wrong_times=3, u_be_ch_is_exist=0}]",
                wrongId.equals("en_wrd001") ? "[{study_id=en_wrd001, u_study_wrong_times=3}]"
                        : "[{study_id=en_wrd001, u_study_wrong_times=1}, {study_id=" + wrongId + ", u_study_wrong_times=2}]");
        // Shows that the read-along reached its sentences, whose voice files are named in lower
        // case.
        assertTrue(played.contains("lvo_its_a_pig_s.mp3"));
    }

    private static Card card(List<Card> cards, String name) {
        for (Card card : cards) {
            if (card.getName().equals(name)) {
                return card;
            }
        }
        throw new AssertionError(name);
    }

    private static int kind(int num) {
        // Maps 1 to 8 onto 1 to 4: 5 becomes 1 and 6 becomes 2, while numbers up to 4 stay the
        // same.
        return num > 4 ? num - 4 : num;
    }

    /** A balloon on the stage of the kind, or of another kind. */
    private static Balloon balloon(BaseStage game, int kind, boolean same) throws Exception {
        for (Balloon balloon : (Balloon[]) field(game, "balloon")) {
            // Considers only balloons still on the stage with a positive number; same chooses
            // whether the kind must match or differ.
            if (balloon.getStage() != null && balloon.getNum() > 0 && (kind(balloon.getNum()) == kind) == same) {
                return balloon;
            }
        }
        throw new AssertionError(kind);
    }
}
