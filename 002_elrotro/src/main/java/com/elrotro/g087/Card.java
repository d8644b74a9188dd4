/*
 * Image actor used as a game card. It remembers its texture path, base scale and animation path.
 * sizeChanged re-centres the origin so scaling and rotation pivot on the middle, and reset
 * restores the base scale after a temporary enlargement.
 */
package com.elrotro.g087;

import cn.mirato.utils.BaseImage;

import com.badlogic.gdx.utils.Align;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class Card extends BaseImage{
    private String imagePath;
    float scale;

    private String spinePath;

    public Card() {

    }


    public Card(String textureFile, float scaleXY) {
        super(textureFile);
        this.imagePath = textureFile;
        this.scale = scaleXY;
        setScale(scale);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void reset() {
        setScale(scale);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        setOrigin(Align.center);
    }

    public void shake(){
        // Swings between -5 and 5 degrees three times at 0.05 s per swing, about 0.3 s in all,
        // then returns to 0.
        addAction(sequence(repeat(3,sequence(rotateTo(-5,0.05f),rotateTo(5,0.05f))),rotateTo(0f)));
    }

    public String getSpinePath() {
        return spinePath;
    }

    public void setSpinePath(String spinePath) {
        this.spinePath = spinePath;
    }
}
