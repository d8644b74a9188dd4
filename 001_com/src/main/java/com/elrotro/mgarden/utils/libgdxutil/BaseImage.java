/*
 * A scene2d Image built from an asset path, an atlas region, a texture, a drawable or a generated
 * solid block. Each setDrawable overload here resizes the actor to the new image's preferred size,
 * and dispose frees the backing texture only when it is unmanaged.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

public class BaseImage extends Image implements Disposable
{

    /**
     * @param imgPath pack path
     */
    public BaseImage(String imgPath)
    {
        // The asset stored under imgPath has to be a Texture for this cast to work.
        super((Texture) Assets.get().get(imgPath));
    }

    /**
     * Starts as an empty Image, then takes the texture with the filter applied to both
     * minification and magnification, and sizes itself to it.
     */
    public BaseImage(String imgPath, Texture.TextureFilter textureFilter)
    {
        setDrawable(imgPath, textureFilter);
    }


    /**
     * @param textureRegion 图片
     */
    public BaseImage(TextureRegion textureRegion)
    {
        super(textureRegion);
    }

    /**
     * @param textureAtlas 图集
     * @param imgPath      图片
     */
    public BaseImage(TextureAtlas textureAtlas, String imgPath)
    {
        super(textureAtlas.findRegion(imgPath));
    }

    /**
     * @param texture 资源
     */
    public BaseImage(Texture texture)
    {
        super(texture);
    }


    /**
     * 不可见控件
     */
    public BaseImage()
    {
        super();
    }

    public BaseImage(int width, int height)
    {
        // The block is white, so the actor's colour can tint it to any shade; e.g. 200 by 50 gives
        // a 200 by 50 texture.
        super(getDrawable(Color.WHITE, width, height));
    }

    public static final Drawable getDrawable(Color color, int width, int height)
    {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        // The pixmap is disposed once the texture has been built from it; the texture itself stays
        // with whoever holds the drawable.
        pixmap.dispose();
        return new TextureRegionDrawable(new TextureRegion(texture));
    }

    /**
     * @param drawable 图片
     */
    public BaseImage(Drawable drawable)
    {
        super(drawable);
    }

    public void setDrawable(String imgPath)
    {
        Texture tex = Assets.get().get(imgPath);
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        super.setDrawable(new TextureRegionDrawable(new TextureRegion(tex)));
        // Size follows the new image, e.g. a 64 by 32 texture leaves the actor 64 by 32.
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void setDrawable(Drawable drawable)
    {
        super.setDrawable(drawable);
        setSize(getPrefWidth(), getPrefHeight());
    }

    public void setDrawable(TextureRegion r)
    {
        super.setDrawable(new TextureRegionDrawable(r));
        setSize(getPrefWidth(), getPrefHeight());
    }

    public void setDrawable(String sourcePath, Texture.TextureFilter textureFilter)
    {
        Texture tex = Assets.get().get(sourcePath);
        tex.setFilter(textureFilter, textureFilter);
        super.setDrawable(new TextureRegionDrawable(new TextureRegion(tex)));
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void dispose()
    {
        // The drawable has to be a TextureRegionDrawable; only textures that report themselves
        // unmanaged are disposed.
        Texture texture = ((TextureRegionDrawable) getDrawable()).getRegion().getTexture();
        if (!texture.isManaged())
        {
            texture.dispose();
        }
    }

}
