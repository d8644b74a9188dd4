/*
 * Stand-in for net.mwplay.nativefont.NativeFont of the "nativefont" libGDX library (JitPack only, not on
 * Maven Central). The library draws each glyph with the platform's fonts; this stand-in is a BitmapFont drawing
 * with libGDX's built-in font (arial-15), scaled to the paint's size and tinted with its colour. A character the
 * built-in font lacks (every Chinese one) gets a glyph of its own when first laid out or appended: the '?' shape
 * at the width of a full-width character, so texts keep their length and stay tappable. Bold and stroke width are
 * kept in the paint; the built-in font draws them plain.
 */
package net.mwplay.nativefont;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class NativeFont extends BitmapFont {
    /** Pixel size of the built-in font. */
    private static final float BASE_SIZE = 15f;

    /** In the library the platform renderer; here the built-in font's file, found once (AndroidLauncher clears it). */
    private static FileHandle listener;

    private final NativeFontPaint paint;

    public NativeFont() {
        this(new NativeFontPaint(30, Color.WHITE));
    }

    public NativeFont(NativeFontPaint paint) {
        super(new GlyphData(builtInFont()), (TextureRegion) null, true);
        this.paint = paint;
        setTextColor(paint.color);
        setSize(paint.textSize);
    }

    private static FileHandle builtInFont() {
        if (listener == null) {
            listener = Gdx.files.classpath("com/badlogic/gdx/utils/arial-15.fnt");
        }
        return listener;
    }

    public void setSize(int size) {
        paint.textSize = size;
        getData().setScale(size / BASE_SIZE);
    }

    public void setTextColor(Color color) {
        paint.color = new Color(color);
        setColor(color);
    }

    public void setBold(boolean bold) {
        paint.fakeBold = bold;
    }

    public void setStrokeWidth(int strokeWidth) {
        paint.strokeWidth = strokeWidth;
    }

    /** Makes sure every character of the text has a glyph. */
    public void appendText(String text) {
        for (int i = 0; i < text.length(); i++) {
            getData().getGlyph(text.charAt(i));
        }
    }

    /** The built-in font's data, adding a glyph for each printable character it lacks. */
    static class GlyphData extends BitmapFontData {
        GlyphData(FileHandle fontFile) {
            super(fontFile, false);
        }

        @Override
        public Glyph getGlyph(char ch) {
            Glyph glyph = super.getGlyph(ch);
            if (glyph != null || Character.isISOControl(ch) || Character.isWhitespace(ch)) {
                return glyph;
            }
            Glyph shape = super.getGlyph('?');
            if (shape == null) {
                return null;
            }
            glyph = new Glyph();
            glyph.id = ch;
            glyph.srcX = shape.srcX;
            glyph.srcY = shape.srcY;
            glyph.width = shape.width;
            glyph.height = shape.height;
            glyph.u = shape.u;
            glyph.v = shape.v;
            glyph.u2 = shape.u2;
            glyph.v2 = shape.v2;
            glyph.xoffset = shape.xoffset;
            glyph.yoffset = shape.yoffset;
            glyph.xadvance = (int) BASE_SIZE;
            glyph.page = shape.page;
            setGlyph(ch, glyph);
            return glyph;
        }
    }
}
