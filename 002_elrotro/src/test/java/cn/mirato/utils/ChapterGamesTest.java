package cn.mirato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.elrotro.g083.Stage083;
import com.elrotro.g084.Stage084;
import com.elrotro.g085.Stage085;
import com.elrotro.l00en001.MainGame;
import com.elrotro.videoPlayer.VideoPlayer;
import com.elrotro.videoStage.VideoStage;
import com.elrotro.widget.BaseSplash;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Chapters 2 and 3 played from the menu to their end as a child would, with wrong and right taps; their results in
 * garden.db. Each piece of music lasts one second of played time; videos end one second after they start.
 */
public class ChapterGamesTest extends GdxTest {
    private static final List<Track> tracks = new ArrayList<Track>();

    /** A headless music that ends (calls its completion listener) after one second of played time. */
    private static class Track implements InvocationHandler {
        float left = -1;
        boolean loop;
        Music.OnCompletionListener done;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.equals("play")) {
                left = loop ? -1 : 1;
            } else if (name.equals("stop") || name.equals("dispose")) {
                left = -1;
            } else if (name.equals("setLooping")) {
                loop = (Boolean) args[0];
            } else if (name.equals("setOnCompletionListener")) {
                done = (Music.OnCompletionListener) args[0];
            }
            return method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == float.class ? (Object) 0f : null;
        }
    }

    /** Runnables posted by the lesson run on the test thread between frames, as on the render thread. */
    @BeforeClass
    public static void oneThreadAndMusicThatEnds() throws Exception {
        Gdx.app.exit();
        Field loop = HeadlessApplication.class.getDeclaredField("mainLoopThread");
        loop.setAccessible(true);
        ((Thread) loop.get(Gdx.app)).join();
        final Audio audio = Gdx.audio;
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[]{Audio.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                if (!method.getName().equals("newMusic")) {
                    return method.invoke(audio, args);
                }
                Track track = new Track();
                tracks.add(track);
                return Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[]{Music.class}, track);
            }
        });
        new MainGame(new BaseEvent() {
            @Override
            public VideoPlayer createVideoPlayer() {
                return new VideoPlayer() {
                    @Override
                    public void prepare(FileHandle file) {
                        assertTrue(file.exists());
                        onPrepare.run();
                    }

                    @Override
                    public void play() {
                        addAction(Actions.delay(1, Actions.run(onFinish)));
                    }
                };
            }
        }).create();
    }

    /** Plays frames of 0.1 s for the given seconds, or until a stage of the class shows (then waits for its loading). */
    private static BaseStage play(float seconds, Class<?> until) throws Exception {
        for (int i = 0; i < seconds * 10 && (until == null || shown() == null || shown().getClass() != until); i++) {
            ((HeadlessApplication) Gdx.app).executeRunnables();
            for (Track track : new ArrayList<Track>(tracks)) {
                if (track.left >= 0 && (track.left -= 0.1f) < 0 && track.done != null) {
                    track.done.onCompletion(null);
                }
            }
            BaseScreen.getScreen().render(0.1f);
            Thread.sleep(1);
        }
        return until == null ? shown() : renderUntil(until);
    }

    /** A finger on the middle of the actor: taps whatever is touchable there (maybe another actor, maybe nothing). */
    private static void tap(Actor actor) throws Exception {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Actor hit = shown().hit(point.x, point.y, true);
        if (hit != null) {
            click(hit);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    private static void playChapter(String chapter) throws Exception {
        click(play(0, BaseStage.class).getRoot().findActor(chapter));
        play(30, BaseSplash.class);
    }

    private static void assertMenuAndRecords(String chapter, String score, String wrongs) throws Exception {
        assertTrue(play(60, BaseStage.class).getRoot().findActor("ch6") != null);
        assertEquals(score, rows("rec_ch", "u_ch_id", chapter, "u_ch_score", "u_ch_wrong_times", "u_be_ch_is_exist"));
        assertEquals(wrongs, rows("rec_wrong", "u_ch_id", chapter, "study_id", "u_study_wrong_times"));
        assertEquals("[{u_ch_is_comp=1}]", rows("update_ch", "u_ch_id", chapter, "u_ch_is_comp"));
    }

    @Test
    public void chapter2SplashVideoAndFindTheAnimal() throws Exception {
        playChapter("ch2");
        play(30, VideoStage.class);
        BaseStage game = play(30, Stage083.class);
        Actor[] animals = get(game, "anims"); // asked in this order: pig, duck, dog, cat
        play(13, null); // the opening: a bubble names each animal in turn
        tap(animals[2]); // the dog while the pig is asked
        play(3, null);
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
        for (Actor animal : (Actor[]) get(game, "animals")) {
            tap(animal);
            play(4, null);
        }
        game = play(30, Stage085.class);
        play(10, null);
        // cat, dog, duck, pig: the study ids also used in chapter 2
        String asked = new String[]{"en_wrd002", "en_wrd001", "en_wrd003", "en_wrd004"}[(Integer) ((List<?>) get(game, "randomNum")).get(0)];
        tap((Actor) get(game, "wrongAnimal"));
        play(1, null);
        for (int i = 0; i < 4; i++) {
            tap((Actor) get(game, "rightAnimal"));
            play(7, null);
        }
        // Stage084 100 (it has no wrong answer), Stage085 4 * 25 - 5
        assertMenuAndRecords("ch3", "[{u_ch_score=97, u_ch_wrong_times=1, u_be_ch_is_exist=0}]",
                "[{study_id=" + asked + ", u_study_wrong_times=1}]");
    }
}
