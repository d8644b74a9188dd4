/*
 * Names the keys of the game's "game" preference store and returns that store. Changes written to
 * it persist only after flush().
 */
package com.elrotro.mgarden.utils.prefs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The game's own preferences: guide flags and claimed coupons.
 */
public class GamePrefs {
    public static final String KEY_GUIDEPOST_GUIDE_DONE = "guidepost_guide_done";
    public static final String KEY_BACK_GUIDE_DONE = "back_guide_done";
    public static final String KEY_GUIDE_DISMISSED = "guide_dismissed";

    public static Preferences getPreferences() {
        return Gdx.app.getPreferences("game");
    }
}
