/*
 * Keeps sound assets under caller-chosen names, each with a fixed volume; play and loop return the
 * instance id that pause and resume take.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;

public class BaseSound
{
    private HashMap<String, Sound> sounds = new HashMap<String, Sound>();
    private HashMap<String, Float> volumes = new HashMap<String, Float>();

    public void addSound(String name, String path, float volume)
    {
        // Re-adding a name replaces both its sound and its volume.
        sounds.put(name, Assets.get().get(path));
        volumes.put(name, volume);
    }

    public void addSound(String name, String path)
    {
        this.addSound(name, path, 1);
    }

    public long play(String name)
    {
        // A name that was never added gives null from both maps, and the call throws.
        return this.sounds.get(name).play(this.volumes.get(name));
    }

    public long loop(String name)
    {
        return this.sounds.get(name).loop(this.volumes.get(name));
    }

    public HashMap<String, Sound> getSounds()
    {
        return sounds;
    }

    public void pause(String name, long id)
    {
        this.sounds.get(name).pause(id);
    }

    public void resume(String name, long id)
    {
        this.sounds.get(name).resume(id);
    }

    public void stop(String name)
    {
        this.sounds.get(name).stop();
    }

    public void stop()
    {
        // Stops every instance of every registered sound.
        for (Sound sound : sounds.values())
        {
            sound.stop();
        }
    }
}
