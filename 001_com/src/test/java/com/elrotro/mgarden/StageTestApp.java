package com.elrotro.mgarden;

import android.os.Bundle;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.elrotro.mgarden.utils.libgdxutil.Assets;

import org.robolectric.Robolectric;

import stubs.device.Screen;

/**
 * A bare libGDX activity on the device stand-in whose one stage the test fills once it is created.
 */
public class StageTestApp extends AndroidApplication {
    public Stage stage;
    private Screen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(new ApplicationAdapter() {
            @Override
            public void create() {
                // The app's stages draw with a PolygonSpriteBatch, which spines need.
                stage = new Stage(new ScreenViewport(), new PolygonSpriteBatch());
            }

            @Override
            public void render() {
                stage.act(Math.max(Gdx.graphics.getDeltaTime(), 0.01f));
                stage.draw();
            }
        });
    }

    public static StageTestApp start() {
        StageTestApp app = Robolectric.buildActivity(StageTestApp.class).setup().get();
        app.screen = new Screen(app);
        app.screen.frame(10);
        // Assets is one per process; a former test's GL objects are gone.
        Assets.get().dispose();
        return app;
    }

    /** Taps the centre of the actor through the stage's input, then draws a frame. */
    public void tap(Actor actor) {
        Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        stage.stageToScreenCoordinates(v);
        stage.touchDown((int) v.x, (int) v.y, 0, 0);
        stage.touchUp((int) v.x, (int) v.y, 0, 0);
        screen.frame(10);
    }

    /** Pumps frames in real time for the given milliseconds. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            screen.frame(33);
        } while (System.currentTimeMillis() < end);
    }
}
