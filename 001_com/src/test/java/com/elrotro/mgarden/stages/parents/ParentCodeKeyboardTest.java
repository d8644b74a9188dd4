/*
 * Tests the parents' gate dialog: its label shows a sum whose answer is the label's user object,
 * and that answer must be typed on the number keys before OK runs the given Runnable. StageTestApp
 * supplies the stage, frames and taps; key finds keys among the dialog's direct children by class
 * and user object, and type taps one digit key per decimal digit. The test checks that OK with
 * nothing typed, and OK with a wrong answer, show the error and open nothing, that any key removes
 * the error, and that the right answer opens once.
 */
package com.elrotro.mgarden.stages.parents;

import android.app.Application;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.elrotro.mgarden.StageTestApp;
import com.elrotro.mgarden.utils.libgdxutil.ImageButton;

import net.mwplay.nativefont.NativeFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParentCodeKeyboardTest {
    private StageTestApp app;
    private ParentCodeKeyboard keyboard;

    private Actor key(Object userObject, Class<?> type) {
        for (Actor a : keyboard.getChildren()) {
            // A null userObject matches the first child of that type, which is how the OK key, the
            // project's own ImageButton, is found.
            if (type.isInstance(a) && (userObject == null || userObject.equals(a.getUserObject()))) return a;
        }
        throw new AssertionError("no key " + userObject);
    }

    private void type(int answer) {
        for (char c : String.valueOf(answer).toCharArray()) {
            // c - '0' is boxed to an Integer, which equals the Integer user object of the key for
            // that digit.
            app.tap(key(c - '0', com.badlogic.gdx.scenes.scene2d.ui.ImageButton.class));
        }
    }

    @Test
    public void opensOnlyOnTheRightSum() {
        app = StageTestApp.start();
        // An array, so the anonymous Runnable can count how often it runs.
        final int[] opened = {0};
        Window.WindowStyle style = new Window.WindowStyle();
        style.titleFont = new NativeFont();
        keyboard = new ParentCodeKeyboard("", style, new Runnable() {
            @Override
            public void run() {
                opened[0]++;
            }
        });
        keyboard.show(app.stage);
        // Half a second of frames lets the dialog's show animation finish before keys are looked
        // up.
        app.run(500);
        Actor ok = key(null, ImageButton.class);
        // Laid out on the dialog's own size: the OK key sits inside it.
        assertTrue(ok.getY() >= 0 && ok.getTop() <= keyboard.getHeight());

        app.tap(ok);
        assertEquals(0, opened[0]);
        assertEquals("答案错误", keyboard.errorLabel.getText().toString());
        assertNotNull(keyboard.errorLabel.getStage());
        // The answer plus one, which can never equal the answer.
        type((Integer) keyboard.label.getUserObject() + 1);
        app.tap(ok);
        assertEquals(0, opened[0]);

        // Any key, 0 too, takes the error away.
        app.tap(key(0, com.badlogic.gdx.scenes.scene2d.ui.ImageButton.class));
        assertNull(keyboard.errorLabel.getStage());
        // Cuts the label back to the text before its first '=' and then the '=', dropping the
        // digits typed so far.
        keyboard.label.setText(keyboard.label.getText().toString().split("=")[0] + "=");
        type((Integer) keyboard.label.getUserObject());
        app.tap(ok);
        // Exactly one opening, counting the earlier wrong taps.
        assertEquals(1, opened[0]);
    }
}
