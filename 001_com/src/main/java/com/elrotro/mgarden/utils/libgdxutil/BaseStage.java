/*
 * Base for game screens: a scene2d stage with a 1423 by 800 virtual area scaled to fill the screen
 * height, drawn with a polygon batch, which BaseSpine's draw casts to. It tracks every music track
 * it starts, fades them out on hide and disposes them with the stage. It also owns a named-sound
 * registry, which both hide and dispose stop.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.elrotro.mgarden.stages.main.Avatar;

import java.net.URI;

public abstract class BaseStage extends Stage
{
    protected Avatar avatar;

    private Array<Music> musics = new Array<Music>();

    protected Assets assets;

    protected BaseSound sounds;

    public BaseStage lastStage;

    private static final int width = 1423;
    private static final int height = 800;

    private float left;
    private float right;

    public float getLeft()
    {
        return left;
    }

    public float getRight()
    {
        return right;
    }

    public boolean toResume;

    public BaseStage()
    {
        super(new ScalingViewport(Scaling.fillY, width, height), new PolygonSpriteBatch());
        assets = Assets.get();
        Vector2 v = new Vector2();
        // Screen point (0, 0) mapped to stage space gives the stage x at the screen's left edge;
        // right mirrors it about the stage width, e.g. left -50 gives right 1473.
        screenToStageCoordinates(v);
        left = v.x;
        right = getWidth() - left;
        Gdx.app.log("left", "" + left);
        Gdx.app.log("right", "" + right);
        sounds = new BaseSound();
    }

    public Music playMusic(String path, boolean loop, final float volume, float fadeIn)
    {
        // Opens a new Music on every call; the caller gets the same handle that the stage keeps in
        // musics.
        Music music = Gdx.audio.newMusic(Assets.get().file(path));
        music.setLooping(loop);

        if (fadeIn > 0)
        {
            // Starts silent and rises to the given volume over fadeIn seconds.
            music.setVolume(0);
            CommonTools.musicFade(music, volume, fadeIn, null);
        }
        else
        {
            music.setVolume(volume);
        }

        if (!loop)
        {
            // Non-looping tracks leave the list and are disposed when they finish; looping ones
            // stay until hide or dispose.
            music.setOnCompletionListener(new Music.OnCompletionListener()
            {
                @Override
                public void onCompletion(Music music)
                {
                    musics.removeValue(music, true);
                    music.dispose();
                }
            });
        }
        music.play();
        musics.add(music);
        return music;
    }

    public Array<Music> musics()
    {
        return musics;
    }

    public void addActors(Actor... actors)
    {
        for (Actor actor : actors)
        {
            addActor(actor);
        }
    }

    public abstract void onLoadFinish();

    public void show()
    {

    }

    public void hide(boolean toResume)
    {
        this.toResume = toResume;
        // A copy is walked: the iOS branch removes from musics as it goes.
        for (final Music music : new Array<Music>(musics))
        {
            if (music.isPlaying())
            {
                // On iOS with toResume set, playing tracks are disposed at once; elsewhere they
                // fade to silence over 0.49 s and are disposed when the fade ends. Tracks that are
                // not playing stay in the list.
                if (Gdx.app.getType() == Application.ApplicationType.iOS && toResume)
                {
                    musics.removeValue(music, true);
                    music.dispose();
                }
                else
                {
                    CommonTools.musicFade(music, 0, 0.49f, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            musics.removeValue(music, true);
                            music.dispose();
                        }
                    });
                }
            }
        }
        sounds.stop();
    }

    public void hide()
    {
        hide(false);
    }

    @Override
    public void dispose()
    {
        super.dispose();
        sounds.stop();
        // The list keeps its entries after they are disposed.
        for (Music music : musics)
        {
            music.dispose();
        }
    }

    public void onBack()
    {

    }

    public void updateAvatar(URI uri)
    {
        // Only forwards when a subclass has set avatar.
        if (avatar != null)
            avatar.updateAvatar(uri);
    }
}
