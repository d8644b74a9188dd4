/*
 * Image actor built from a course texture, a flat coloured block, or any drawable. Textures taken
 * by path come from Resource, so they belong to its AssetManager and are freed by Resource.clear
 * rather than by the image.
 */
package cn.mirato.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class BaseImage extends Image {
    public BaseImage() {
    }

    /**
     * 课程目录下的图片，大小取图片大小。
     */
    public BaseImage(String path) {
        super(Resource.getTexture(path));
    }

    /**
     * 一块 w×h 的白色，可用 setColor 染色。
     */
    public BaseImage(int w, int h) {
        super(getDrawable(Color.WHITE, w, h));
    }

    public BaseImage(Drawable drawable) {
        super(drawable);
    }

    public BaseImage(Texture texture) {
        super(texture);
    }

    /**
     * 一块 w×h 的纯色（由 1×1 的像素拉伸）。
     */
    public static Drawable getDrawable(Color color, int w, int h) {
        // One filled pixel is enough, because the drawable is stretched to its min size; the
        // pixmap can be disposed at once since the Texture has already been created from it.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        // Image takes its preferred size from these minimums, e.g. 200 and 40 give a 200 by 40
        // block.
        drawable.setMinWidth(w);
        drawable.setMinHeight(h);
        return drawable;
    }

    /**
     * 换成课程目录下的另一张图片，大小随之改为新图片的大小。
     */
    public void setDrawable(String path) {
        setDrawable(new TextureRegionDrawable(new TextureRegion(Resource.getTexture(path))));
        // Without resizing, the actor would keep the old image's size and stretch the new picture
        // to fit it.
        setSize(getPrefWidth(), getPrefHeight());
    }
}
