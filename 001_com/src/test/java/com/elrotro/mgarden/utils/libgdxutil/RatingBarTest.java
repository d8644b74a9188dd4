/*
 * Checks where a full RatingBar draws its star texture, using a reflective proxy Batch. The proxy
 * records each draw of the star as its x and y plus the translation held in a tracked matrix. Any
 * matrix passed to setTransformMatrix is stored and handed back by getTransformMatrix. As a
 * result, the recorded positions come out in stage coordinates whether the bar passes absolute
 * coordinates or translates the batch.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import android.app.Application;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.elrotro.mgarden.StageTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RatingBarTest {
    @Test
    public void fullBarShowsThreeStarsWhereItStands() {
        StageTestApp.start();
        final Texture star = new Texture(new Pixmap(10, 10, Pixmap.Format.RGBA8888));
        RatingBar bar = new RatingBar(new Texture(new Pixmap(10, 10, Pixmap.Format.RGBA8888)), star);
        bar.setPosition(100, 50);
        bar.setPercentage(1);
        final List<String> stars = new ArrayList<String>();
        final Matrix4 transform = new Matrix4();
        Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[]{Batch.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("draw") && args[0] == star) {
                    stars.add(((Float) args[1] + transform.val[Matrix4.M03]) + "," + ((Float) args[2] + transform.val[Matrix4.M13]));
                } else if (method.getName().equals("setTransformMatrix")) {
                    transform.set((Matrix4) args[0]);
                }
                // Every other Batch method returns null, so the code under test can only rely on
                // void methods and on getTransformMatrix.
                return method.getName().equals("getTransformMatrix") ? transform : null;
            }
        });
        bar.draw(batch, 1);
        // At percentage 1, three stars start from the bar's position 100,50 and are spaced 15
        // apart: x = 100, 115, 130.
        assertEquals("[100.0,50.0, 115.0,50.0, 130.0,50.0]", stars.toString());
        // The translation must be back at zero after draw, which shows that any transform the bar
        // set was put back.
        assertEquals(0, transform.val[Matrix4.M03], 0);
    }
}
