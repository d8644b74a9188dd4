/*
 * Stand-in for net.mwplay.nativefont.NativeTextField of the "nativefont" libGDX library (JitPack only, not on
 * Maven Central): a scene2d TextField whose style's font is a NativeFont, so typed Chinese text has glyphs;
 * the password character is given as a string and turns the password mode on.
 */
package net.mwplay.nativefont;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public class NativeTextField extends TextField {
    public NativeTextField(String text, TextFieldStyle style) {
        super(text, style);
    }

    /** Masks the text with the first character of the string. */
    public void setPasswordCharacter(String passwordCharacter) {
        setPasswordCharacter(passwordCharacter.charAt(0));
        setPasswordMode(true);
    }
}
