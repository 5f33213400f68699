/*
 * Holds one shader program built from the raw bitmap shaders and, on each draw, clears the
 * viewport to opaque black and draws the given texture as a full-viewport quad. The constructor
 * needs a current GL context, since it compiles the program and reads its attribute and uniform
 * locations. draw leaves no program, texture or attribute array enabled or bound.
 */
package com.velvitra.filter;

import android.opengl.GLES20;

import com.velvitra.app.VelviTraApp;
import com.velvitra.utils.ProgramUtils;
import com.velvitra.utils.ShaderUtils;
import com.faceswap.sticker.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D texture over the whole viewport of the bound framebuffer. Textures hold their first
 * row at t = 0 (bitmap uploads and the render targets drawn the same way), so t = 0 goes to the
 * top. It builds its program in the constructor, on the GL thread.
 */
public class GLRenderer {

    public enum ScaleMode {
        // The texture is stretched over the whole viewport.
        NONE
    }

    /**
     * Triangle strip order: bottom-left, bottom-right, top-left, top-right, giving two triangles
     * that cover clip space.
     */
    private static final float[] VERTICES = {-1, -1, 1, -1, -1, 1, 1, 1};
    /**
     * Paired with VERTICES: bottom-left (-1,-1) takes (0,1) and top-left (-1,1) takes (0,0), so
     * the texture's row at t = 0 lands at the top.
     */
    private static final float[] TEX_COORDS = {0, 1, 1, 1, 0, 0, 1, 0};

    private final int program;
    private final int positionAttrib, texCoordAttrib, samplerUniform;
    private final FloatBuffer vertexBuffer = toBuffer(VERTICES);
    private final FloatBuffer texCoordBuffer = toBuffer(TEX_COORDS);
    private ScaleMode scaleMode = ScaleMode.NONE;

    public GLRenderer() {
        program = ProgramUtils.createProgram(
                ShaderUtils.readRawResource(VelviTraApp.getAppContext(), R.raw.bitmap_vertex),
                ShaderUtils.readRawResource(VelviTraApp.getAppContext(), R.raw.bitmap_fragment));
        positionAttrib = GLES20.glGetAttribLocation(program, "vPosition");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        samplerUniform = GLES20.glGetUniformLocation(program, "s_texture");
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void draw(int textureId, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads unit 0, the unit the texture was just bound to.
        GLES20.glUniform1i(samplerUniform, 0);

        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    private static FloatBuffer toBuffer(float[] values) {
        // GL reads attribute data straight from memory, so the buffer must be direct and in native
        // byte order, at four bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 makes GL read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
