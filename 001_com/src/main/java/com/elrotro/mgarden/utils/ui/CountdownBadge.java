/*
 * Draws a 64x64 grey circle with a centred white number that counts down once per second while the
 * badge is on a stage, then runs the onFinish callback. Adding the badge to a stage resets the
 * label to count and starts a libGDX Timer task. Removing it cancels that task. The task, setCount
 * and setStage all read the shared count field, and the task decrements it as it runs.
 */
package com.elrotro.mgarden.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class CountdownBadge extends Group implements Disposable {
    int count = 3;

    private Runnable onFinish;
    NativeLabel label;
    Texture circleTexture;
    Timer.Task countdownTask;
    NativeFont font;

    public CountdownBadge() {
        Pixmap pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0xBFBFBFFF));
        pixmap.fillCircle(32, 32, 32);
        this.setSize(64, 64);

        circleTexture = new Texture(pixmap);
        // The Texture has already taken the pixel data, so the pixmap can be freed here.
        // circleTexture stays alive until dispose().
        pixmap.dispose();
        Image actor = new Image(circleTexture);
        actor.setSize(this.getWidth(), this.getHeight());
        this.addActor(actor);

        font = new NativeFont();
        font.setTextColor(Color.WHITE);
        font.setSize(32);
        font.setBold(true);
        // The glyphs appended cover the digits 0 to 3, which is the range shown with the default
        // count.
        font.appendText("0123");
        Label.LabelStyle style = new Label.LabelStyle();
        style.fontColor = new Color(0xFFFFFFFE);
        style.font = font;
        label = new NativeLabel("3", style);
        label.setPosition((this.getWidth() - label.getWidth()) / 2, (this.getHeight() - label.getHeight()) / 2 - 5);
        this.addActor(label);
    }

    void startCountdown() {
        // Cancelling any earlier task first keeps two tasks from decrementing count at the same
        // time.
        stopCountdown();
        // The first tick comes one second after start, then one per second. Each tick shows count
        // and decrements it until 0; the tick at 0, the last one, runs onFinish.
        countdownTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // The repeat count passed to schedule gives count + 1 runs. With count 3 the label
                // shows 3, 2, 1, then 0, and that last run calls onFinish.
                label.setText((count <= 0 ? 0 : count) + "");
                // The label width changes with its text, so the label is re-centred on every tick
                // with the same formula and 5-unit downward shift used elsewhere.
                label.setPosition((CountdownBadge.this.getWidth() - label.getWidth()) / 2, (CountdownBadge.this.getHeight() - label.getHeight()) / 2 - 5);
                if (count <= 0) {
                    if (onFinish != null) onFinish.run();
                } else {
                    count--;
                }
            }
        }, 1, 1, count);
    }

    public void setCount(int count) {
        // Values below 3 are raised to 3: setCount(1) stores 3 and setCount(5) stores 5. The new
        // value is used the next time the badge joins a stage.
        this.count = count < 3 ? 3 : count;
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    public void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
        }
    }

    @Override
    public void dispose() {
        // Each disposal sits in its own try block, so a failure on the texture does not stop the
        // font from being disposed.
        if (circleTexture != null) try {
            circleTexture.dispose();
        } catch (Exception e) {
        }
        if (font != null) {
            try {
                font.dispose();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            label.setText(count + "");
            label.setPosition((this.getWidth() - label.getWidth()) / 2, (this.getHeight() - label.getHeight()) / 2 - 5);
            startCountdown();
        } else {
            stopCountdown();
        }
    }
}
