package com.elrotro.mgarden.stages.main;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * A band of cloud that scrolls left forever, drawn as two copies of the texture.
 */
public class Cloud extends Actor {
    private Texture texture;
    float offsetX = 0;

    public Cloud(Texture texture) {
        this.texture = texture;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(texture.getWidth(), texture.getHeight());
            // The cloud sits 40 px below the top edge of the stage.
            setY(stage.getHeight() - getHeight() - 40);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The offset moves 0.5 px per frame and is not scaled by delta, so the scroll speed
        // follows the frame rate.
        offsetX -= 0.5f;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // two copies side by side so the scrolling texture wraps without a gap
        batch.draw(texture, offsetX % getWidth(), getY(), getWidth(), getHeight(), 0, 1, 1, 0);
        // offsetX is never positive, so offsetX % width lies in (-width, 0]. For example, with width
        // 800 and offsetX -1000, the copies are drawn at x = -200 and x = 600.
        batch.draw(texture, offsetX % getWidth() + getWidth(), getY(), getWidth(), getHeight(), 0, 1, 1, 0);
    }
}
