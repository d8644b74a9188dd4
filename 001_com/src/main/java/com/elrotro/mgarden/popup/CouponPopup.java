/*
 * Shows a full-screen dimmed overlay with a coupon image loaded from a local file and a close
 * button, and claims the coupon over the network when the image is tapped. setStage does the
 * layout when the popup joins a stage: it sizes the popup to the stage, fits the image, builds the
 * mask, centres the image and pins the close button to its corner. Leaving the stage disposes the
 * textures. The caller's entrance action is redirected to the image, and the close button stays
 * hidden until that action ends. Each claim outcome schedules dismissTask, which fades and shrinks
 * the image and then removes the popup, and most outcomes also open a ResultPopup 0.3 seconds
 * later.
 */
package com.elrotro.mgarden.popup;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.elrotro.mgarden.data.ActivityResponse;
import com.elrotro.mgarden.utils.prefs.GamePrefs;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.CommonTools;
import com.elrotro.mgarden.utils.ui.Toast;
import com.elrotro.mgarden.utils.platform.KeyboardManager;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.HashMap;
import java.util.Map;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class CouponPopup extends Group implements Disposable {
    /**
     * Texture behind the dim mask. It is created in setStage and released in dispose.
     */
    Texture maskTexture;
    BaseImage mask;
    BaseImage closeButton;
    /**
     * The first dismiss sets this flag, so later calls from the timer or the close button do not
     * restart the exit animation.
     */
    private boolean dismissed;
    private Texture couponTexture;
    private BaseImage couponImage;
    ActivityResponse.CouponBean coupon;

    public CouponPopup(ActivityResponse.CouponBean coupon) {

        // Loads from an absolute path with mipmaps, so the coupon image must already be on local
        // storage before the popup is built.
        couponTexture = new Texture(Gdx.files.absolute(coupon.getLocalImgPath()), Pixmap.Format.RGBA8888, true);
        couponImage = new BaseImage(couponTexture);
        couponImage.setOrigin(Align.center);
        setOrigin(Align.center);
        closeButton = new BaseImage("main/imgs/ad_close.png");
        closeButton.getColor().a = 0.6f;
        // Stays untouchable until the entrance action finishes. The runnable chained in addAction
        // then enables it.
        closeButton.setTouchable(Touchable.disabled);
        this.coupon = coupon;

    }

    /**
     * One shared task. dismiss cancels it first, so a pending scheduled run does not fire again
     * once the exit has begun.
     */
    Timer.Task dismissTask = new Timer.Task() {
        @Override
        public void run() {
            dismiss();
        }
    };

    void dismiss() {
        // Any exception in the exit sequence is printed here instead of being passed to the
        // caller.
        try {
            dismissTask.cancel();
            if (!dismissed) {
                dismissed = true;
                closeButton.setVisible(false);
                mask.addAction(fadeOut(0.5f));
                // The mask fade runs alongside the image's 0.5-second fade and shrink. The popup
                // is removed only when the image animation ends.
                couponImage.addAction(sequence(parallel(fadeOut(0.5f), scaleTo(0, 0, 0.5f)), run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                    }
                })));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This override changes Group.addAction: the given action never runs on the popup itself. It
     * is chained on the coupon image, which is first reset to scale 0 and alpha 0.3 so the action
     * can animate it in. Only after the action completes does the close button become visible and
     * touchable.
     */
    @Override
    public void addAction(Action action) {

        couponImage.setScale(0.0f);
        couponImage.getColor().a = 0.3f;
        couponImage.addAction(sequence(action, run(new Runnable() {
            @Override
            public void run() {
                closeButton.setTouchable(Touchable.enabled);
                closeButton.setVisible(true);

            }
        })));
        closeButton.setVisible(false);
    }

    @Override
    public void dispose() {
        // clear drops the children, actions and listeners before the textures they draw are
        // disposed.
        clear();
        if (couponTexture != null) {
            couponTexture.dispose();
        }
        if (maskTexture != null) {
            maskTexture.dispose();
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {

            // The popup covers the whole stage, so the mask size and the centring below both use
            // the stage size.
            setSize(stage.getWidth(), stage.getHeight());
            if (stage instanceof BaseStage) {
                // Usable width between the BaseStage's left and right edges. An image at least
                // that wide is set 100 narrower with the same aspect ratio, then shrunk to 100
                // below the popup height if it is still too tall. Example: maxWidth 1200 and an
                // image of 1600x800 give 1100x550.
                float maxWidth = ((BaseStage) stage).getRight() - ((BaseStage) stage).getLeft();
                if (couponImage.getWidth() >= maxWidth) {
                    couponImage.setSize(maxWidth - 100, (maxWidth - 100) * couponImage.getHeight() / couponImage.getWidth());
                    if(couponImage.getHeight() >= getHeight()){
                        couponImage.setSize(couponImage.getWidth() * (getHeight() - 100) / couponImage.getHeight(), getHeight() - 100);
                    }
                }
            }

            // A 3x3 single-colour pixmap, stretched as a nine-patch with 1-pixel borders, gives a
            // uniform overlay at any size. The pixmap can be disposed once the texture holds its
            // pixels.
            Pixmap dimBuffer = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            dimBuffer.setColor(new Color(0x88));
            dimBuffer.fill();
            mask = new BaseImage(new NinePatchDrawable(new NinePatch(maskTexture = new Texture(dimBuffer), 1, 1, 1, 1)));
            dimBuffer.dispose();
            mask.setSize(getWidth(), getHeight());
            addActor(mask);
            // Swallows clicks on the dimmed background.
            mask.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                }
            });
            couponImage.setPosition((stage.getWidth() - couponImage.getWidth()) / 2, (stage.getHeight() - couponImage.getHeight()) / 2);
            addActor(couponImage);
            // The close button's centre lands on the image's top-right corner.
            closeButton.setPosition(couponImage.getX() + couponImage.getWidth() - closeButton.getWidth() / 2, couponImage.getY() + couponImage.getHeight() - closeButton.getHeight() / 2);
            addActor(closeButton);
            closeButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Tints the red channel while the button is pressed. touchDown returns true so
                    // that touchUp is delivered, and touchUp restores the colour and dismisses.
                    event.getListenerActor().getColor().r = 0.8f;
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    event.getListenerActor().getColor().r = 1.0f;
                    dismiss();
                }
            });
            // A tap on the coupon image starts the claim through receiveListener.
            couponImage.addListener(receiveListener);
        } else {
            // A null stage means the popup has left its stage, so both textures are freed.
            dispose();
        }
    }

    /**
     * Claim handler. It removes itself first, so a second tap cannot send a second request.
     * Coupons that are null or have id -1 are only dismissed. All others are posted with uid,
     * token and couponId, and CommonTools.defaultWait(couponImage) is passed to the callback.
     */
    public ClickListener receiveListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            couponImage.removeListener(this);
            if (coupon == null || -1 == coupon.getCoupon_id()) {
                try {
                    // Timer.schedule throws IllegalArgumentException when the same task is already
                    // scheduled. The catch lets a repeated schedule of dismissTask pass quietly.
                    Timer.schedule(dismissTask, 0.3f);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                return;
            }
            Toast.show(getStage(), "领取中...");
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", coupon.getUid());
            params.put("token", UserInfo.get().getToken());
            // The id is sent as its decimal string, so 42 becomes "42".
            params.put("couponId", coupon.getCoupon_id() + "");
            NetAction.doPost("myt_activity/couponAction_receiveCoupon.do", params, new NetAction.Callback<NetResult>(CommonTools.defaultWait(couponImage)) {

                @Override
                public void cancelled() {
                    // cancelled, error and failed all act the same way. Each shows the failure
                    // toast, schedules the dismissal after 0.3 seconds, and opens the failure
                    // ResultPopup, whose close action does nothing.
                    Toast.show(getStage(), "领取失败");
                    try {
                        Timer.schedule(dismissTask, 0.3f);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    // The result popup uses the same 0.3-second delay as the dismissal, and
                    // getStage is read when the task runs, not when it is scheduled.
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            new ResultPopup((BaseStage) getStage(), "main/imgs/ic_receive_fail.png", new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        }
                    }, 0.3f);
                }

                @Override
                public void error(NetResult result) {
                    Toast.show(getStage(), "领取失败");
                    try {
                        Timer.schedule(dismissTask, 0.3f);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            new ResultPopup((BaseStage) getStage(), "main/imgs/ic_receive_fail.png", new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        }
                    }, 0.3f);
                }

                @Override
                public void failed(Throwable t) {
                    Toast.show(getStage(), "领取失败");
                    try {
                        Timer.schedule(dismissTask, 0.3f);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            new ResultPopup((BaseStage) getStage(), "main/imgs/ic_receive_fail.png", new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        }
                    }, 0.3f);
                }

                @Override
                public void success(NetResult result) {
                    // On success the coupon is stored as claimed, and the success ResultPopup is
                    // opened.
                    Toast.show(getStage(), "领取成功");
                    Preferences prefs = GamePrefs.getPreferences();
                    // Marks the coupon as claimed and stores its JSON under uid and id, for example
                    // uid "12" and id 3 give key "12_3". flush writes it out immediately.
                    coupon.setIsGet(1);
                    prefs.putString(coupon.getUid() + "_" + coupon.getId(), JSONObject.toJSONString(coupon));
                    prefs.flush();
                    try {
                        Timer.schedule(dismissTask, 0.3f);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            new ResultPopup((BaseStage) getStage(), "main/imgs/ic_receive_success.png", new Runnable() {
                                @Override
                                public void run() {
                                    // The platform is told about the coupon only when the success
                                    // result popup's close action runs.
                                    KeyboardManager.getInstance().getPlatform().onCouponReceived(Gdx.app);
                                }
                            });

                        }
                    }, 0.3f);
                }

                @Override
                public void fail(NetResult result) {
                    // An "already received" answer counts as success.
                    if (result.getDescription() != null && result.getDescription().equalsIgnoreCase("您已经领取过该奖励！")) {
                        Toast.show(getStage(), "领取成功");
                        Preferences prefs = GamePrefs.getPreferences();
                        coupon.setIsGet(1);
                        prefs.putString(coupon.getUid() + "_" + coupon.getId(), JSONObject.toJSONString(coupon));
                        prefs.flush();
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                // Kept here: the popup has left the stage by the time the result closes.
                                final BaseStage stage = (BaseStage) getStage();
                                new ResultPopup(stage, "main/imgs/ic_receive_success.png", new Runnable() {
                                    @Override
                                    public void run() {
                                        KeyboardManager.getInstance().getPlatform().onCouponReceived(Gdx.app);
                                        // The captured stage can be null when getStage returned
                                        // null at the time the task ran, so it is checked before
                                        // hiding.
                                        if (stage != null) {
                                            stage.hide(true);
                                        }
                                    }
                                });

                            }
                        }, 0.3f);
                    } else {
                        Toast.show(getStage(), "领取失败:" + result.getDescription());
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                new ResultPopup((BaseStage) getStage(), "main/imgs/ic_receive_fail.png", new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });

                            }
                        }, 0.3f);
                    }
                    // Both branches reach this point, so the popup is dismissed after either the
                    // success or the failure result has been queued.
                    try {
                        Timer.schedule(dismissTask, 0.3f);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    };
}
