package cn.mirato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elrotro.g086.Stage086;
import com.elrotro.g087.Card;
import com.elrotro.g087.Stage087;
import com.elrotro.g088.Balloon;
import com.elrotro.g088.Stage088;
import com.elrotro.l00en001.MainGame;
import com.elrotro.record.RecordStage;
import com.elrotro.videoPlayer.VideoPlayer;
import com.elrotro.widget.BaseSplash;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Chapters 4 and 5 played from the menu to their end, with right and wrong taps, and their results in garden.db.
 */
public class ChapterGames45Test extends GdxTest {
    private static final float FRAME = 1 / 30f;
    private final List<String> videos = new ArrayList<String>();
    private final List<String> played = new ArrayList<String>();
    private final List<Voice> voices = new ArrayList<Voice>();
    private Runnable videoEnd;
    private Audio audio;
    private float clock;

    /** Headless music never ends: here a voice ends after one second of played time. */
    private class Voice extends MockMusic {
        private Music.OnCompletionListener listener;
        private boolean looping;
        private float end;

        @Override
        public void play() {
            end = clock + 1;
            voices.add(this);
        }

        @Override
        public void stop() {
            voices.remove(this);
        }

        @Override
        public void setLooping(boolean looping) {
            this.looping = looping;
        }

        @Override
        public void setOnCompletionListener(Music.OnCompletionListener listener) {
            this.listener = listener;
        }
    }

    @Before
    public void startLesson() {
        audio = Gdx.audio;
        Gdx.audio = new MockAudio() {
            @Override
            public Music newMusic(FileHandle file) {
                assertTrue(file.path(), file.exists());
                played.add(file.name());
                return new Voice();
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
                    }

                    @Override
                    public void setOnFinish(Runnable onFinish) {
                        videoEnd = onFinish;
                    }
                };
            }
        }).create();
    }

    @After
    public void restoreAudio() {
        Gdx.audio = audio;
    }

    @Test
    public void chapter4WalksPastTheFourAnimalsThenRecordsCompletion() throws Exception {
        click(shown().getRoot().findActor("ch4"));
        renderUntil(BaseSplash.class);
        play(2);
        BaseStage game = renderUntil(Stage086.class);
        play(9);
        for (int i = 0; i < 4; i++) {
            Actor animal = ((Actor[]) field(game, "animals"))[i];
            tap(animal);
            assertEquals("l00en001_ch4_" + i + ".mp4", videos.get(i));
            videoEnd.run();
            play(1);
            tap((Actor) field(game, "button"));
            play(5);
            assertFalse(hit(animal));
        }
        assertEquals("l00en001_ch4_4.mp4", videos.get(4));
        videoEnd.run();
        renderUntil(BaseStage.class);
        assertEquals("[{u_ch_score=100, u_ch_wrong_times=0, u_be_ch_is_exist=0}]",
                rows("rec_ch", "u_ch_id", "ch4", "u_ch_score", "u_ch_wrong_times", "u_be_ch_is_exist"));
        assertEquals("[]", rows("rec_wrong", "u_ch_id", "ch4", "study_id"));
        assertEquals("[{u_ch_is_comp=1}]", rows("update_ch", "u_ch_id", "ch4", "u_ch_is_comp"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chapter5MatchesPopsAndRecordsThenSavesScoresAndWrongs() throws Exception {
        click(shown().getRoot().findActor("ch5"));
        renderUntil(BaseSplash.class);
        play(2);
        BaseStage game = renderUntil(Stage087.class);
        play(1);
        for (int round = 0; round < 3; round++) {
            List<Card> cards = new ArrayList<Card>((List<Card>) field(game, "cards"));
            if (round == 1) {
                tap(card(cards, "dog"));
                tap(card(cards, "duck"));
                play(1);
            }
            while (!cards.isEmpty()) {
                Card first = cards.remove(0);
                Card second = card(cards, first.getName());
                cards.remove(second);
                tap(first);
                tap(second);
                play(4);
            }
        }
        play(2);
        assertEquals(95, ((Stage087) game).getScore());

        game = renderUntil(Stage088.class);
        play(2);
        String[] kindIds = {"en_wrd003", "en_wrd004", "en_wrd001", "en_wrd002"};
        String wrongId = null;
        for (int pop = 0; pop < 12; pop++) {
            int kind = kind(((List<Integer>) field(game, "random")).get((Integer) field(game, "rightTimes")));
            if (pop == 0) {
                wrongId = kindIds[kind - 1];
                Balloon other = balloon(game, kind, false);
                tap(other);
                play(1);
                tap(other);
                play(1);
            }
            tap(balloon(game, kind, true));
            play(pop % 6 == 5 ? 7 : 4);
        }
        assertEquals(94, ((Stage088) game).getScore());

        renderUntil(RecordStage.class);
        for (int i = 0; i < 100 && shown() instanceof RecordStage; i++) {
            play(1);
        }
        assertTrue(played.contains("lvo_its_a_pig_s.mp3"));
        renderUntil(BaseStage.class);
        assertEquals("[{u_ch_score=94, u_ch_wrong_times=3, u_be_ch_is_exist=0}]",
                rows("rec_ch", "u_ch_id", "ch5", "u_ch_score", "u_ch_wrong_times", "u_be_ch_is_exist"));
        assertEquals(wrongId.equals("en_wrd001") ? "[{study_id=en_wrd001, u_study_wrong_times=3}]"
                        : "[{study_id=en_wrd001, u_study_wrong_times=1}, {study_id=" + wrongId + ", u_study_wrong_times=2}]",
                rows("rec_wrong", "u_ch_id", "ch5", "study_id", "u_study_wrong_times"));
        assertEquals("[{u_ch_is_comp=1}]", rows("update_ch", "u_ch_id", "ch5", "u_ch_is_comp"));
    }

    /**
     * Plays the given seconds in frames on libGDX's own thread, where the recorder's callback runs too; voices end
     * when their time is up.
     */
    private void play(final float seconds) throws Exception {
        final Throwable[] error = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    for (float t = 0; t < seconds; t += FRAME) {
                        clock += FRAME;
                        BaseScreen.getScreen().render(FRAME);
                        for (Voice voice : new ArrayList<Voice>(voices)) {
                            if (!voice.looping && voice.end <= clock && voices.remove(voice) && voice.listener != null) {
                                voice.listener.onCompletion(voice);
                            }
                        }
                    }
                } catch (Throwable e) {
                    error[0] = e;
                }
                done.countDown();
            }
        });
        done.await();
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
    }

    /** Whether a finger on the actor's centre reaches it (visible, touchable, not covered). */
    private static boolean hit(Actor actor) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Actor hit = actor.getStage().hit(centre.x, centre.y, true);
        return hit != null && hit.isDescendantOf(actor);
    }

    /** A child's tap: only on what the finger reaches. */
    private static void tap(Actor actor) {
        assertTrue(actor.toString(), hit(actor));
        click(actor);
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
        return num > 4 ? num - 4 : num;
    }

    /** A balloon on the stage of the kind, or of another kind. */
    private static Balloon balloon(BaseStage game, int kind, boolean same) throws Exception {
        for (Balloon balloon : (Balloon[]) field(game, "balloon")) {
            if (balloon.getStage() != null && balloon.getNum() > 0 && (kind(balloon.getNum()) == kind) == same) {
                return balloon;
            }
        }
        throw new AssertionError(kind);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
