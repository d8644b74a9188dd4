/*
 * Full-screen stage that shows a launch ad image, cropped to the stage's aspect ratio, and fades
 * it to 0.3 alpha after a delay of at least 3 seconds. Default ads load from internal assets, and
 * others load from an absolute path. For a launch page, a timer runs onFinish after that delay.
 * Other ads are clickable and show a countdown badge, and setOnFinish passes the callback to the
 * badge. A click opens the ad URL in the app or outside it, tracks a click event, hides the stage
 * and runs onFinish 0.3 seconds later.
 */
package com.elrotro.mgarden.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.elrotro.mgarden.data.LaunchADResponse;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.ui.CountdownBadge;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.platform.KeyboardManager;

import java.util.HashMap;
import java.util.Map;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class LaunchAdScreen extends BaseStage {
    LaunchADResponse.LaunchADInfo adInfo;
    Texture adTexture;
    CountdownBadge countdown;
    Runnable onFinish;

    public LaunchAdScreen(final LaunchADResponse.LaunchADInfo adInfo) {
        this.adInfo = adInfo;
        if (adInfo.isDefaultAD()) {
            adTexture = new Texture(Gdx.files.internal(adInfo.getLocalPath()), Pixmap.Format.RGB888, true);
        } else {
            adTexture = new Texture(Gdx.files.absolute(adInfo.getLocalPath()), Pixmap.Format.RGB888, true);
        }
        // Crop the texture to the stage's aspect ratio.
        float textureRatio = adTexture.getHeight() * 1.0f / adTexture.getWidth();
        float stageRatio = getHeight() / getWidth();
        TextureRegion region;
        if (textureRatio > stageRatio) {
            int targetHeight = (int) (adTexture.getWidth() * stageRatio);
            region = new TextureRegion(adTexture, 0, (adTexture.getHeight() - targetHeight) / 2, adTexture.getWidth(), targetHeight);
        } else if (textureRatio < stageRatio) {
            int targetWidth = (int) (adTexture.getHeight() / stageRatio);
            region = new TextureRegion(adTexture, (adTexture.getWidth() - targetWidth) / 2, 0, targetWidth, adTexture.getHeight());
        } else {
            region = new TextureRegion(adTexture);
        }
        Image adImage = new Image(region);
        adImage.setSize(getWidth(), getHeight());
        addActor(adImage);
        // The delay has a floor of 3 seconds: a delay of 1 waits 3, and a delay of 5 waits 5.
        // Alpha then moves to 0.3 over 1 second.
        adImage.addAction(sequence(delay(adInfo.getDelay() < 3 ? 3 : adInfo.getDelay()), alpha(0.3f, 1.0f)));
        if (!adInfo.isLaunchPage()) {
            adImage.addListener(clickListener);
            countdown = new CountdownBadge();
            // The badge counts the unclamped delay, while the fade and the launch-page timer use
            // the 3-second floor.
            countdown.setCount(adInfo.getDelay());
            addActor(countdown);
            countdown.setPosition(getRight() - countdown.getWidth() * 1.3f, getHeight() - countdown.getHeight() * 1.3f);
        } else {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    // onFinish is read when the timer fires, so setOnFinish can still be called
                    // after construction.
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            }, adInfo.getDelay() >= 3 ? adInfo.getDelay() : 3);

        }
    }

    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // open_mode 0 opens the URL in the app. Any other value opens it externally.
            if (adInfo.getOpen_mode() == 0) {

                KeyboardManager.getInstance().getPlatform().openUrlInApp(Gdx.app, adInfo.getAd_url());
                hide(true);
            } else {
                KeyboardManager.getInstance().getPlatform().openUrlExternally(adInfo.getAd_url());
                hide(true);
            }
            Map<String, String> data = new HashMap<String, String>();
            data.put("ad_id", adInfo.getId() + "");
            // The click time is sent as epoch milliseconds in a string.
            data.put("time", System.currentTimeMillis() + "");
            KeyboardManager.getInstance().getPlatform().trackEvent(Gdx.app, "ad_click_event", data);
            hide(true);
            // After the 0.3-second delay, the countdown is stopped if one exists, and then
            // onFinish runs.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    if (countdown != null) {
                        countdown.stopCountdown();
                    }
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            }, 0.3f);
        }
    };

    @Override
    public void hide() {
        // Stops the badge's countdown whenever the stage is hidden through this method.
        super.hide();
        if (countdown != null)
            countdown.stopCountdown();
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
        // countdown is null for launch-page ads. Their timer reads the onFinish field directly
        // instead.
        if (countdown != null)
            countdown.setOnFinish(onFinish);
    }

    @Override
    public void onLoadFinish() {

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Calls Assets.update on every frame while the ad is shown.
        Assets.getInstance().update();
    }

    @Override
    public void dispose() {
        // Hides first, which stops the countdown, and then releases the texture. The field is set
        // to null so a second dispose skips it.
        hide();
        super.dispose();
        if (adTexture != null) {
            adTexture.dispose();
            adTexture = null;
        }
    }
}
