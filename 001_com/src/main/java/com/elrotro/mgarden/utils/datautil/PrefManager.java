/*
 * Hands out libGDX Preferences stores through one lazily created shared instance: four fixed
 * stores are opened when it is built, a store per class type is cached on first request, and a
 * cache store is fetched anew on each call.
 */
package com.elrotro.mgarden.utils.datautil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;

public class PrefManager
{
    private static PrefManager instance;

    private HashMap<ClassManager.ClassType, Preferences> classPrefs = new HashMap<ClassManager.ClassType, Preferences>();

    public Preferences prefUser = Gdx.app.getPreferences("user");
    public Preferences prefClass = Gdx.app.getPreferences("class");
    public Preferences prefLocal = Gdx.app.getPreferences("local");
    public Preferences preSettings = Gdx.app.getPreferences("settings");

    /**
     * Gdx.app must exist before the first call, because the field initializers open their stores
     * through it.
     */
    public static PrefManager get()
    {
        if (instance == null)
        {
            instance = new PrefManager();
        }
        return instance;
    }

    public static Preferences getCacheClazzInfo()
    {
        return Gdx.app.getPreferences("cache_class");
    }

    public Preferences getPref(ClassManager.ClassType type)
    {
        // Keeps one store per type, named "class_" plus the type's name.
        Preferences pref = classPrefs.get(type);
        if (pref == null)
        {
            pref = Gdx.app.getPreferences("class_" + type.name());
            classPrefs.put(type, pref);
        }
        return pref;
    }
}
