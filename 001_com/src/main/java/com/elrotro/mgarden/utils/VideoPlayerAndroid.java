/*
 * Plays a video with MediaPlayer into an OES external texture and draws it as a quad with its own
 * shader. prepare first releases any earlier player, then opens the file, attaches a fresh
 * SurfaceTexture and prepares asynchronously. The MediaPlayer callbacks set prepared and paused.
 * draw runs on the GL thread, latches a new frame when one was flagged, and briefly ends the batch
 * to render. Before preparation finishes, the control calls do nothing to the player, though play
 * and pause still set the paused flag.
 */
package com.elrotro.mgarden.utils;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFileHandle;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.elrotro.mgarden.utils.libgdxutil.VideoPlayer;

import java.io.IOException;
import java.nio.IntBuffer;

/**
 * Android 的视频播放：MediaPlayer 把画面解码到 SurfaceTexture（外部纹理），draw 时画满本 Actor。
 * 准备好、播放完的回调都交回 libGDX 渲染线程。
 */
public class VideoPlayerAndroid extends VideoPlayer {
    /**
     * SurfaceTexture writes frames into a texture of this target, so binding and parameters use it
     * instead of GL_TEXTURE_2D.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    /**
     * Texture coordinates go through u_texMatrix, the SurfaceTexture transform, because decoded
     * frames may be flipped or cropped relative to the plain 0..1 quad.
     */
    private static final String VERTEX = "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "uniform mat4 u_texMatrix;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "  v_texCoords = (u_texMatrix * vec4(a_texCoord0, 0.0, 1.0)).xy;\n"
            + "  gl_Position = u_projTrans * a_position;\n"
            + "}\n";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform samplerExternalOES u_texture;\n"
            + "uniform float u_alpha;\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(u_texture, v_texCoords);\n"
            + "  gl_FragColor = vec4(c.rgb, c.a * u_alpha);\n"
            + "}\n";

    private final Application app = Gdx.app;
    private MediaPlayer player;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    /**
     * Set by the SurfaceTexture listener on another thread and cleared by draw; volatile makes the
     * change visible across threads.
     */
    private volatile boolean frameAvailable;
    private ShaderProgram shader;
    private Mesh mesh;
    private final float[] vertices = new float[16];
    private final float[] texMatrix = new float[16];
    private final Matrix4 projTrans = new Matrix4();
    private final Matrix4 tex = new Matrix4();

    public VideoPlayerAndroid() {
        app.addLifecycleListener(lifeCycle);
    }

    @Override
    public void prepare(FileHandle handle) {
        // Any earlier player, surface and texture are released first, so one instance can prepare
        // several files in turn.
        release();
        prepared = false;
        paused = true;
        player = new MediaPlayer();
        try {
            // Internal files are read from the APK assets and have no absolute path, so they are
            // opened by descriptor with offset and length. The descriptor can be closed once
            // setDataSource returns.
            if (handle.type() == Files.FileType.Internal && handle instanceof AndroidFileHandle) {
                AssetFileDescriptor afd = ((AndroidFileHandle) handle).getAssetFileDescriptor();
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(handle.file().getAbsolutePath());
            }
        } catch (IOException e) {
            throw new GdxRuntimeException("视频无法打开：" + handle, e);
        }
        // The surface is attached before prepareAsync so the player has an output. It generates a
        // GL texture, so prepare must run on the libGDX thread.
        attachSurface();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                post(onPrepare);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                paused = true;
                post(onFinish);
            }
        });
        player.prepareAsync();
    }

    /**
     * 新建外部纹理和它的 SurfaceTexture 交给播放器（GL 环境重建后也要重新做）
     */
    private void attachSurface() {
        IntBuffer ids = BufferUtils.newIntBuffer(1);
        Gdx.gl.glGenTextures(1, ids);
        textureId = ids.get(0);
        Gdx.gl.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId);
        Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR);
        Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR);
        Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE);
        Gdx.gl.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE);
        if (surfaceTexture != null) surfaceTexture.release();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                frameAvailable = true;
            }
        });
        Surface surface = new Surface(surfaceTexture);
        player.setSurface(surface);
        surface.release();
        // Reset so draw does not call updateTexImage on the new texture before a frame has arrived
        // for it.
        frameAvailable = false;
    }

    private void post(Runnable runnable) {
        if (runnable != null) app.postRunnable(runnable);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Nothing is drawn before prepare or after release.
        if (player == null) return;
        // updateTexImage must run on the GL thread, so the listener only sets the flag and the
        // latch happens here. Without a new frame, the last one is drawn again.
        if (frameAvailable) {
            frameAvailable = false;
            surfaceTexture.updateTexImage();
        }
        surfaceTexture.getTransformMatrix(texMatrix);
        // The shader and mesh are created lazily on the first draw, inside the GL context.
        if (shader == null) {
            shader = new ShaderProgram(VERTEX, FRAGMENT);
            mesh = new Mesh(false, 4, 0, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        }
        float x = getX(), y = getY(), x2 = x + getWidth(), y2 = y + getHeight();
        // Corners go bottom-left, bottom-right, top-right, top-left. For example, an actor at (10,
        // 20) sized 100x50 gives x 10..110 and y 20..70, with uv 0..1.
        vertices[0] = x;  vertices[1] = y;  vertices[2] = 0;  vertices[3] = 0;
        vertices[4] = x2; vertices[5] = y;  vertices[6] = 1;  vertices[7] = 0;
        vertices[8] = x2; vertices[9] = y2; vertices[10] = 1; vertices[11] = 1;
        vertices[12] = x; vertices[13] = y2; vertices[14] = 0; vertices[15] = 1;
        mesh.setVertices(vertices);
        // The batch is ended so its pending sprites flush before this shader draws, and it is
        // begun again afterwards. Projection times batch transform places the quad where the batch
        // would.
        batch.end();
        shader.bind();
        shader.setUniformMatrix("u_projTrans", projTrans.set(batch.getProjectionMatrix()).mul(batch.getTransformMatrix()));
        shader.setUniformMatrix("u_texMatrix", tex.set(texMatrix));
        shader.setUniformf("u_alpha", getColor().a * parentAlpha);
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        Gdx.gl.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId);
        shader.setUniformi("u_texture", 0);
        mesh.render(shader, GL20.GL_TRIANGLE_FAN);
        batch.begin();
    }

    @Override
    public void play() {
        paused = false;
        if (prepared) player.start();
    }

    @Override
    public void pause() {
        paused = true;
        if (prepared && player.isPlaying()) player.pause();
    }

    /**
     * 停下并回到开头
     */
    @Override
    public void stop() {
        pause();
        // Seeking to 0 after pausing leaves the video at its start.
        if (prepared) player.seekTo(0);
    }

    @Override
    public int currentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public int duration() {
        // Until the player is prepared, this falls back to the inherited duration.
        return prepared ? player.getDuration() : super.duration();
    }

    @Override
    public void seekTo(int pos) {
        if (prepared) player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public void setVolume(float volume) {
        if (player != null) player.setVolume(volume, volume);
    }

    /**
     * 应用回到前台时 GL 环境是新建的，外部纹理要重建
     */
    @Override
    public void onResume() {
        // With no player there is nothing to reattach; otherwise the new context gets a new
        // texture and surface.
        if (player != null) attachSurface();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            Gdx.gl.glDeleteTexture(textureId);
        }
        prepared = false;
    }

    @Override
    public void dispose() {
        // The shader and mesh survive across prepare calls and are freed only here.
        super.dispose();
        release();
        if (shader != null) {
            shader.dispose();
            mesh.dispose();
            shader = null;
            mesh = null;
        }
    }
}
