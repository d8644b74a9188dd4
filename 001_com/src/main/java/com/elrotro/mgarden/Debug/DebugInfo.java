/*
 * Overlay group that refreshes four labels every frame with the frame rate, the current stage's
 * class name, and the Java and native heap sizes reported by libGDX.
 */
package com.elrotro.mgarden.Debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class DebugInfo extends Group {

    private NativeLabel labFps;
    private NativeLabel labStage;
    private NativeLabel labJavaHeap;
    private NativeLabel labNativeHeap;

    public DebugInfo() {
        NativeFont font = new NativeFont();
        font.setSize(20);
        labFps = new NativeLabel("FPS: ", font);
        labStage = new NativeLabel("CurrentStage: ", font);
        labJavaHeap = new NativeLabel("JavaHeap: ", font);
        labNativeHeap = new NativeLabel("NativeHeap: ", font);
        // Labels are stacked 25 units apart, from FPS at y 80 down to native heap at y 5.
        labFps.setPosition(10, 80);
        labStage.setPosition(10, 55);
        labJavaHeap.setPosition(10, 30);
        labNativeHeap.setPosition(10, 5);
        addActor(labFps);
        addActor(labStage);
        addActor(labJavaHeap);
        addActor(labNativeHeap);
        // Touch is disabled so the overlay does not catch input meant for actors beneath it.
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Moving to the front every frame keeps the overlay above actors added to the stage after
        // it.
        toFront();
        labFps.setText("FPS: " + Gdx.graphics.getFramesPerSecond());
        labStage.setText("CurrentStage: " + MainGame.get().currentStage().getClass().getSimpleName());
        labJavaHeap.setText("JavaHeap: " + Gdx.app.getJavaHeap());
        labNativeHeap.setText("NativeHeap: " + Gdx.app.getNativeHeap());
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Stage is null when the group is removed; otherwise the cast requires a BaseStage, and
        // the overlay is aligned with its left edge.
        if (stage != null) {
            setX(((BaseStage) stage).getLeft());
        }
    }
}
