package com.elrotro.mgarden;

import android.os.Bundle;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.scenes.scene2d.Stage;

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
                stage = new Stage();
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
        return app;
    }

    /** Pumps frames in real time for the given milliseconds. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            screen.frame(33);
        } while (System.currentTimeMillis() < end);
    }
}
