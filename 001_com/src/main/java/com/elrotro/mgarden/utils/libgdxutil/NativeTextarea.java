/*
 * A multi-line text area that keeps its NativeFont supplied with every string it has to draw. Each
 * way text comes in (construction, setText, appendText, message text, password character) first
 * hands the string to the font through the static append helper, then lets TextArea handle it as
 * usual. Typed keys take their own route: a listener added after TextArea's own re-sends the whole
 * current text to the font.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.mwplay.nativefont.NativeFont;

/**
 * 原生字体
 */
public class NativeTextarea extends TextArea {
    /**
     * The backspace character.
     */
    private static final char BACKSPACE = 8;
    /**
     * The tab character.
     */
    private static final char TAB = '\t';

    boolean passwordMode;
    NativeTextarea area;

    /**
     * 原生字体
     */
    public NativeTextarea(String text, TextField.TextFieldStyle style) {
        super(append(text, style), style);
        // Typed characters are accepted even when the font does not report a glyph for them.
        setOnlyFontChars(false);
        area = this;
        ClickListener appendListener = new ClickListener() {
            @Override
            public boolean keyTyped(InputEvent event, char character) {
                boolean handled = false;
                if (!isDisabled()) {
                    switch (character) {
                        case BACKSPACE:
                        case TAB:
                        case '\n':
                        case '\r':
                            break;
                        default:
                            // Any other control character below space is left unhandled, and the
                            // listener returns false.
                            if (character < 32)
                            {
                                return handled;
                            }
                    }
                    Stage stage = getStage();
                    if (stage != null && stage.getKeyboardFocus() == NativeTextarea.this) {
                        // Tab and line feed count as handled but send nothing to the font;
                        // backspace, carriage return and printable keys reach the branch below.
                        if ((character == TAB) || (character == '\n')) {
                            handled = true;
                        } else {
                            boolean enter = (character == '\r') || (character == '\n');
                            // Only '\r' can make enter true here, so with writeEnters false,
                            // pressing Enter sends nothing to the font.
                            boolean add = enter ? writeEnters : true;
                            if (add) {
                                // The entire current text is sent, not only the typed character.
                                append(NativeTextarea.this.getText(),getStyle());
                                NativeTextarea.this.setPasswordMode(area.isPasswordMode());
                            }
                            handled = true;
                        }
                    }
                }
                return handled;
            }
        };
        addListener(appendListener);
    }

    public void setPasswordCharacter(String passwordCharacter)
    {
        append(passwordCharacter,getStyle());
        // Only the first character becomes the mask; an empty string throws at charAt after it has
        // already been sent to the font.
        super.setPasswordCharacter(passwordCharacter.charAt(0));
        super.setPasswordMode(true);
    }

    @Override
    public void setMessageText(String messageText) {
        super.setMessageText(append(messageText,getStyle()));
    }

    /**
     * The cast means a style whose font is not a NativeFont fails here with ClassCastException;
     * the text comes back unchanged so callers can wrap their argument in this call.
     */
    private static String append(String text, TextField.TextFieldStyle style) {
        ((NativeFont) style.font).appendText(text);
        return text;
    }

    @Override
    public void appendText(String str) {
        super.appendText(append(str, getStyle()));
    }

    @Override
    public void setText(String str) {
        super.setText(append(str, getStyle()));
    }
}
