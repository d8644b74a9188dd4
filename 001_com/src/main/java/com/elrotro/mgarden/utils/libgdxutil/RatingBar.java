package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Three slots with 5px gaps between them. Each slot stands for one third of the percentage.
 */
public class RatingBar extends Actor{
    Texture mBackgroundTexture;
    Texture mProgressTexture;
    private float percentage;

    public RatingBar(Texture backgroundTexture,Texture progressTexture){
        mBackgroundTexture=backgroundTexture;
        mProgressTexture=progressTexture;
        // Width is three slots plus two 5px gaps. For example, 40px textures give 40*3+10 = 130.
        setSize(backgroundTexture.getWidth()*3+10,backgroundTexture.getHeight());
    }

    public void setPercentage(float percentage){
        this.percentage=percentage;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(mBackgroundTexture,getX(),getY());
        batch.draw(mBackgroundTexture,getX()+mBackgroundTexture.getWidth()+5,getY());
        batch.draw(mBackgroundTexture,getX()+mBackgroundTexture.getWidth()*2+10,getY());

        if(percentage >= 1.0f){
            batch.draw(mProgressTexture,getX(),getY());
            batch.draw(mProgressTexture,getX()+mProgressTexture.getWidth()+5,getY());
            batch.draw(mProgressTexture,getX()+mProgressTexture.getWidth()*2+10,getY());
        }else if(percentage >= (2/3f)){
            batch.draw(mProgressTexture,getX(),getY());
            batch.draw(mProgressTexture,getX()+mProgressTexture.getWidth()+5,getY());
            // Third slot is cropped to the part above 2/3. For example, 0.8 gives (0.8-0.667)*3 ≈
            // 0.4 of its width.
            batch.draw(mProgressTexture,getX()+mProgressTexture.getWidth()*2+10,getY(),0,0,(int)(mProgressTexture.getWidth()*((percentage-(2/3f))*3)),mProgressTexture.getHeight());
        }else if(percentage >= (1/3f)){
            batch.draw(mProgressTexture,getX(),getY());
            batch.draw(mProgressTexture,getX()+mProgressTexture.getWidth()+5,getY(),0,0,(int)(mProgressTexture.getWidth()*((percentage-(1/3f))*3)),mProgressTexture.getHeight());
        }else{
            // Below 1/3 only the first slot is cropped. For example, 0.2 gives 0.6 of its width.
            batch.draw(mProgressTexture,getX(),getY(),0,0,(int)(mProgressTexture.getWidth()*(percentage*3)),mProgressTexture.getHeight());
        }
    }
}
