/*
 * Stand-in for net.mwplay.nativefont.NativeLabel of the "nativefont" libGDX library (JitPack only, not on
 * Maven Central): a scene2d Label drawn with a NativeFont, its text tinted with the font's colour times the
 * given one.
 */
package net.mwplay.nativefont;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class NativeLabel extends Label {
    public NativeLabel(CharSequence text, NativeFont font) {
        this(text, font, Color.WHITE);
    }

    public NativeLabel(CharSequence text, NativeFont font, Color color) {
        super(text, new LabelStyle(font, new Color(font.getColor()).mul(color)));
    }

    public NativeLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }
}
