/*
 * A modal confirm dialog: a nine-patch panel holding a text label, a confirm button and a close
 * button, drawn over a dimming cover. setText sizes the panel to fit the text and lays out its
 * children. show adds the cover and the panel to a stage, fading and sliding them in. Either
 * button calls hide and then runs the callback that show stored. With disposeOnHide set, the
 * dialog frees its cover and font once the hide animation ends.
 */
package com.elrotro.mgarden.stages.other;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.CommonTools;
import com.elrotro.mgarden.utils.libgdxutil.ImageButton;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class ConfirmGroup extends Group implements Disposable {

    private Runnable onConfirm, onCancel;
    private TextureAtlas atlas = Assets.get().get("main/imgs/update.atlas");
    /**
     * The 50-pixel nine-patch borders keep the popup's corners unstretched at whatever size
     * setText gives the panel.
     */
    private BaseImage bg = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_popup"), 50, 50, 50, 50)));
    private BaseImage cover;
    private ImageButton btnConfirm = new ImageButton(atlas.findRegion("ic_determine"));
    private ImageButton btnCancel = new ImageButton(atlas.findRegion("ic_remove"));
    private NativeFont font = new NativeFont();
    private NativeLabel labContent;
    /**
     * Only disposeOnHide() sets this, and nothing clears it, so once it is set every later hide
     * disposes the dialog.
     */
    private boolean disposeOnHide;

    public ConfirmGroup() {
        font.setSize(22);
        labContent = new NativeLabel("", font, Color.BROWN);
        CommonTools.addActors(this, bg, labContent, btnCancel, btnConfirm);

        initListener();
    }

    private void initListener() {
        btnConfirm.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // hide starts before the callback runs, so the buttons are already untouchable
                // while the callback executes.
                hide();
                if (onConfirm != null)
                    onConfirm.run();
            }
        });
        btnCancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
                if (onCancel != null)
                    onCancel.run();
            }
        });
    }

    /**
     * The panel is 60 wider and 120 taller than the label's preferred size. The confirm button
     * sits 30 up from the bottom, the label 20 above the button, and the close button is centered
     * 15 in from the top-right corner. For example, a 200x30 label gives a 260x150 panel. Call
     * this before show, because show centers the panel by its current size.
     */
    public ConfirmGroup setText(String content) {
        labContent.setText(content);
        labContent.setSize(labContent.getPrefWidth(), labContent.getPrefHeight());

        setSize(labContent.getWidth() + 60, labContent.getHeight() + 120);

        bg.setSize(getWidth(), getHeight());

        btnConfirm.setPosition(getWidth() * 0.5f, 30, Align.bottom);
        labContent.setPosition(getWidth() * 0.5f, btnConfirm.getY(Align.top) + 20, Align.bottom);
        btnCancel.setPosition(getWidth() - 15, getHeight() - 15, Align.center);
        return this;
    }

    public void show(BaseStage stage, Runnable onConfirm, Runnable onCancel) {
        this.onCancel = onCancel;
        this.onConfirm = onConfirm;
        setTouchable(Touchable.enabled);
        // The cover is created once and reused on every show. It is a one-by-one image stretched
        // to the stage size, starting clear and fading to 0.6 alpha over half a second.
        if (cover == null) {
            cover = new BaseImage(1, 1);
        }
        cover.setColor(Color.CLEAR);
        cover.setSize(stage.getWidth(), stage.getHeight());
        cover.addAction(alpha(0.6f, 0.5f));

        // The panel starts transparent, 100 above the center, and slides down 100 while fading in,
        // so it ends centered on the stage.
        setColor(new Color(1, 1, 1, 0));
        setOrigin(Align.center);
        setScale(1);
        setPosition(stage.getWidth() * 0.5f, stage.getHeight() * 0.5f + 100, Align.center);
        addAction(parallel(alpha(1, 0.5f), Actions.moveBy(0, -100, 0.5f, Interpolation.circleOut)));

        stage.addActors(cover, this);

    }

    public void hide() {
        // This needs a prior show(), which creates the cover.
        // No second tap reaches the buttons while the dialog fades out.
        setTouchable(Touchable.disabled);
        // The cover fades out and removes itself. The panel reverses the show animation, disposes
        // itself if asked, and only then leaves its parent.
        cover.addAction(sequence(alpha(0, 0.5f), Actions.removeActor()));
        addAction(sequence(
                parallel(alpha(0, 0.5f), Actions.moveBy(0, 100, 0.5f, Interpolation.circleIn)),
                run(new Runnable() {
                    @Override
                    public void run() {
                        if (disposeOnHide) {
                            dispose();
                        }
                    }
                }),
                Actions.removeActor()
        ));
    }

    @Override
    public void dispose() {
        if (cover != null)
            cover.dispose();
        if (font != null)
            font.dispose();
    }

    public ConfirmGroup disposeOnHide() {
        this.disposeOnHide = true;
        return this;
    }
}
