/*
 * Stand-in for net.mwplay.nativefont.NativeFontPaint of the "nativefont" libGDX library (JitPack only, not on
 * Maven Central): the paint a NativeFont draws its glyphs with. Holds only what the app sets.
 */
package net.mwplay.nativefont;

import com.badlogic.gdx.graphics.Color;

public class NativeFontPaint {
    int textSize;
    Color color;
    boolean fakeBold;
    int strokeWidth;

    public NativeFontPaint(int textSize, Color color) {
        this.textSize = textSize;
        this.color = new Color(color);
    }

    public void setFakeBoldText(boolean fakeBold) {
        this.fakeBold = fakeBold;
    }
}
