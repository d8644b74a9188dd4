package stubs.device;

import android.app.Application;
import android.os.Bundle;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.backends.android.AndroidApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenTest {
    public static class Game extends AndroidApplication {
        Stage stage;
        Image image;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initialize(new ApplicationAdapter() {
                @Override
                public void create() {
                    stage = new Stage();
                    image = new Image(new Texture(new Pixmap(8, 8, Pixmap.Format.RGBA8888)));
                    image.addAction(Actions.moveTo(100, 50, 0.01f));
                    stage.addActor(image);
                }

                @Override
                public void render() {
                    stage.act(Math.max(Gdx.graphics.getDeltaTime(), 0.01f));
                    stage.draw();
                }
            });
        }
    }

    @Test
    public void stagePlaysOnTheScreen() {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        Screen screen = new Screen(game);
        for (int i = 0; i < 3; i++) {
            screen.frame(33);
        }
        assertEquals(Screen.WIDTH, Gdx.graphics.getWidth());
        assertEquals(100, game.image.getX(), 0);
        assertEquals(Screen.WIDTH, game.stage.getViewport().getScreenWidth());
    }
}
