/*
 * Tests the Screen and Device helpers against a small libGDX AndroidApplication. Game's stage
 * holds an 8x8 image that moves to 100,50 and opens Page when clicked, plus a named, empty text
 * field. One test renders frames through Screen and checks the graphics width, the finished move
 * and the viewport width. The other feeds Device a script of console commands and matches its
 * printed output: Page's view dump, the stage dump after going back, and the error for an unknown
 * target.
 */
package stubs.device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.backends.android.AndroidApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceTest {
    public static class Game extends AndroidApplication {
        /**
         * stage and image are set only in create, so they stay null until the libGDX app has been
         * set up; the tests read them only after setup.
         */
        Stage stage;
        Image image;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initialize(new ApplicationAdapter() {
                @Override
                public void create() {
                    stage = new Stage();
                    Gdx.input.setInputProcessor(stage);
                    image = new Image(new Texture(new Pixmap(8, 8, Pixmap.Format.RGBA8888)));
                    image.setName("dot");
                    // The 0.01 s move finishes on the first act call, because render clamps the
                    // delta to at least 0.01.
                    image.addAction(Actions.moveTo(100, 50, 0.01f));
                    image.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            startActivity(new Intent(Game.this, Page.class));
                        }
                    });
                    stage.addActor(image);
                    TextField field = new TextField("", new TextField.TextFieldStyle(new BitmapFont(), Color.WHITE, null, null, null));
                    field.setName("field");
                    field.setBounds(300, 300, 200, 40);
                    stage.addActor(field);
                }

                @Override
                public void render() {
                    // Clamping the delta keeps actions moving even on frames that report a zero
                    // delta.
                    stage.act(Math.max(Gdx.graphics.getDeltaTime(), 0.01f));
                    stage.draw();
                }
            });
        }
    }

    /**
     * A plain Android activity with a single TextView, so that after a click the device dump shows
     * a view hierarchy instead of a stage.
     */
    public static class Page extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setText("page");
            setContentView(text);
        }
    }

    @Test
    public void stagePlaysOnTheScreen() {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        Screen screen = new Screen(game);
        // Three 33 ms frames are far more than the 0.01 s move needs.
        for (int i = 0; i < 3; i++) {
            screen.frame(33);
        }
        assertEquals(Screen.WIDTH, Gdx.graphics.getWidth());
        assertEquals(100, game.image.getX(), 0);
        assertEquals(Screen.WIDTH, game.stage.getViewport().getScreenWidth());
    }

    @Test
    public void consoleTapsTypesAndGoesBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The script taps the field by name, types ab into it, and taps 104,54, which falls inside
        // the image at 100,50 with size 8x8. It then dumps Page, goes back, and dumps the Game
        // stage. Finally it taps an unknown name, which must print an error, and quits.
        new Device(new PrintStream(out, true, "UTF-8")).run(new BufferedReader(new StringReader(
                "tap field\ntype ab\ntap 104 54\nscreen\nback\nscreen\ntap nothing\nquit\n")), Game.class.getName());
        String text = out.toString("UTF-8");
        // (?s) lets .* span line breaks, and " *" allows any indentation before the TextView line.
        assertTrue(text, text.matches("(?s).*activity stubs.device.DeviceTest\\$Page\n *TextView text=\"page\".*"));
        assertTrue(text, text.contains("activity stubs.device.DeviceTest$Game\nstage com.badlogic.gdx.scenes.scene2d.Stage\n"
                + "  Image name=dot at 100,50 size 8x8\n  TextField name=field text=\"ab\" at 300,300 size 200x40\n"));
        assertTrue(text, text.endsWith("> tap nothing\nerror: nothing shows nothing\n> quit\nok\n"));
    }
}
