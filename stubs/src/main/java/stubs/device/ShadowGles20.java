package stubs.device;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.IntBuffer;

/**
 * Stands in for the phone's OpenGL ES 2.0 driver under Robolectric: shaders compile and link, and textures,
 * buffers, shaders and programs get ids; every other call draws nothing.
 */
@Implements(GLES20.class)
public class ShadowGles20 extends ShadowGLES20 {
    private static int bufferCount;

    /** An OpenGL ES 2.0 driver without extensions. */
    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        if (pname == GLES20.GL_COMPILE_STATUS) {
            params.put(params.position(), GLES20.GL_TRUE);
        }
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        if (pname == GLES20.GL_LINK_STATUS) {
            params.put(params.position(), GLES20.GL_TRUE);
        }
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        int[] ids = new int[n];
        glGenTextures(n, ids, 0);
        for (int i = 0; i < n; i++) {
            textures.put(textures.position() + i, ids[i]);
        }
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        for (int i = 0; i < n; i++) {
            buffers[offset + i] = ++bufferCount;
        }
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer buffers) {
        for (int i = 0; i < n; i++) {
            buffers.put(buffers.position() + i, ++bufferCount);
        }
    }
}
