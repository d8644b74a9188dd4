package stubs.device;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.SharedLibraryLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the phone's GPU driver under Robolectric: libGDX's {@link AndroidGraphics} asks EGL for
 * OpenGL ES 2.0, which cannot load on the JVM. Here the desktop natives of libGDX are loaded instead and the
 * GL calls go to {@link ShadowGles20}. The frames are drawn on the main thread ({@link Screen}), so the
 * activity's pause and destroy, which wait for the GL thread to draw a frame, draw that frame at once.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    @RealObject
    private AndroidGraphics realGraphics;

    @Implementation
    protected boolean checkGL20() {
        new SharedLibraryLoader().load("gdx");
        return true;
    }

    /** What the GL thread does once the surface exists, without EGL: a new AndroidGL20 in gl20 and Gdx.gl/Gdx.gl20. */
    @Implementation
    protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ReflectionHelpers.callInstanceMethod(AndroidGraphics.class, realGraphics, "setupGL",
                ClassParameter.from(GL10.class, gl));
        // Robolectric gives libGDX's backend its clock in place of System.nanoTime().
        ReflectionHelpers.setField(AndroidGraphics.class, realGraphics, "lastFrameTime", ShadowSystem.nanoTime());
    }

    @Implementation
    protected void pause() {
        if (ReflectionHelpers.<Boolean>getField(realGraphics, "running")) {
            ReflectionHelpers.setField(realGraphics, "running", false);
            ReflectionHelpers.setField(realGraphics, "pause", true);
            realGraphics.onDrawFrame(Screen.GL);
        }
    }

    @Implementation
    protected void destroy() {
        ReflectionHelpers.setField(realGraphics, "running", false);
        if (ReflectionHelpers.<Boolean>getField(realGraphics, "created")) {
            ReflectionHelpers.setField(realGraphics, "destroy", true);
            realGraphics.onDrawFrame(Screen.GL);
        }
    }
}
