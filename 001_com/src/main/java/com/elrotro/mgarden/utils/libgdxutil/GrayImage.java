/*
 * Draws a scene2d Image in grayscale by swapping in a shader for the length of its own draw call.
 * The shader program is compiled lazily on the first draw and shared by every instance through a
 * static field. draw() restores the batch's default shader afterwards, and disposeShader() frees
 * the program so the next draw compiles a fresh one.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * 灰度图片：用一个共享的灰度着色器绘制，游戏退出时 disposeShader() 释放
 */
public class GrayImage extends Image {
    /**
     * Null before the first draw and again after disposeShader(); it is created on the render
     * thread, where a GL context exists.
     */
    private static ShaderProgram shader;

    /**
     * The attribute names come from ShaderProgram's constants, with "0" appended to the texcoord
     * name, so they match what the batch binds.
     */
    private static final String VERTEX = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "  v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "  v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "  gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "}\n";
    private static final String FRAGMENT = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "void main() {\n"
            + "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
            + "  float gray = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "  gl_FragColor = vec4(gray, gray, gray, c.a);\n"
            + "}\n";

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (shader == null) {
            shader = new ShaderProgram(VERTEX, FRAGMENT);
        }
        batch.setShader(shader);
        super.draw(batch, parentAlpha);
        // Passing null returns the batch to its default shader so the actors drawn after this one
        // keep their colors.
        batch.setShader(null);
    }

    public static void disposeShader() {
        if (shader != null) {
            shader.dispose();
            // Cleared so a later draw compiles a new program instead of using the disposed one.
            shader = null;
        }
    }
}
