/*
 * A three-slot rating bar that fills slot by slot from a fraction. draw paints all three
 * background textures, then lays progress textures over them from left to right, cropping the slot
 * where the fraction ends. Drawing happens under a temporary translated transform that is restored
 * afterwards.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class RatingBar extends Actor{
    Texture mBackgroundTexture;
    Texture mProgressTexture;
    private float percentage;

    public RatingBar(Texture backgroundTexture,Texture progressTexture){
        mBackgroundTexture=backgroundTexture;
        mProgressTexture=progressTexture;
        // Three background widths plus two 5-pixel gaps; with 40-pixel textures that is 130.
        setSize(backgroundTexture.getWidth()*3+10,backgroundTexture.getHeight());
    }

    /**
     * Expected from 0 to 1; any value of 1 or more draws all three slots full.
     */
    public void setPercentage(float percentage){
        this.percentage=percentage;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The slots take the bar's colour and its parents' alpha.
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        // The slots are drawn from the bar's own position.
        Matrix4 transform = batch.getTransformMatrix().cpy();
        batch.setTransformMatrix(transform.cpy().translate(getX(), getY(), 0));
        batch.draw(mBackgroundTexture,0,0);
        batch.draw(mBackgroundTexture,mBackgroundTexture.getWidth()+5,0);
        batch.draw(mBackgroundTexture,mBackgroundTexture.getWidth()*2+10,0);

        if(percentage >= 1.0f){
            batch.draw(mProgressTexture,0,0);
            batch.draw(mProgressTexture,mProgressTexture.getWidth()+5,0);
            batch.draw(mProgressTexture,mProgressTexture.getWidth()*2+10,0);
        }else if(percentage >= (2/3f)){
            batch.draw(mProgressTexture,0,0);
            batch.draw(mProgressTexture,mProgressTexture.getWidth()+5,0);
            batch.draw(mProgressTexture,mProgressTexture.getWidth()*2+10,0,0,0,(int)(mProgressTexture.getWidth()*((percentage-(2/3f))*3)),mProgressTexture.getHeight());
        }else if(percentage >= (1/3f)){
            batch.draw(mProgressTexture,0,0);
            batch.draw(mProgressTexture,mProgressTexture.getWidth()+5,0,0,0,(int)(mProgressTexture.getWidth()*((percentage-(1/3f))*3)),mProgressTexture.getHeight());
        }else{
            batch.draw(mProgressTexture,0,0,0,0,(int)(mProgressTexture.getWidth()*(percentage*3)),mProgressTexture.getHeight());
        }
        // Restores the saved matrix so actors drawn later are not offset.
        batch.setTransformMatrix(transform);
    }
}
