/*
 * Draws a bitmap on a quad whose corners are the clip-space corners (±1, ±1), using a shader
 * program that the constructor builds once. Each draw uploads the bitmap to a new texture on unit
 * 2 and deletes the texture from the previous draw. It then draws two indexed triangles from the
 * quad's position and texture-coordinate buffers. The constructor and draw both issue GLES20
 * calls, so both need a current GL context on the calling thread.
 */
package com.velvitra.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velvitra.app.VelviTraApp;
import com.velvitra.utils.ShaderUtils;

import io.monsterx.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 在OpenGL上渲染Bitmap
 */
public class BitmapDrawer {

    /**
     * Linked in the constructor and made current only while draw runs; subclasses can read it and
     * the three locations below.
     */
    protected int program;
    /**
     * Name of the texture made by the last draw; it is 0 until the first draw, so deleteTexture
     * skips the delete on that first call.
     */
    private int texture;

    protected int texCoordAttrib, positionAttrib, samplerUniform;

    /**
     * Corners as x, y pairs: (1,-1), (-1,-1), (-1,1), (1,1). TEX_COORDS pairs each corner with the
     * matching texture corner, e.g. (1,-1) with (1,0).
     */
    private static final float VERTICES[] = {1, -1, -1, -1, -1, 1, 1, 1};
    private static final float TEX_COORDS[] = {1, 0, 0, 0, 0, 1, 1, 1};

    /**
     * Triangles 0-1-2 and 0-2-3 split the quad along the diagonal from corner 0 to corner 2.
     */
    private short indices[] = {0, 1, 2, 0, 2, 3};

    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private FloatBuffer texCoordBuffer;

    public BitmapDrawer() {
        // GL reads client arrays as raw memory, so each buffer is direct and in native byte order,
        // 4 bytes per float and 2 per short; position(0) after put lets GL read from the start.
        ByteBuffer vbb = ByteBuffer.allocateDirect(VERTICES.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(VERTICES);
        vertexBuffer.position(0);

        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);

        ByteBuffer tbb = ByteBuffer.allocateDirect(TEX_COORDS.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tbb.asFloatBuffer();
        texCoordBuffer.put(TEX_COORDS);
        texCoordBuffer.position(0);

        String vertShader;
        String fragShader;
        int vertexShader;
        int fragmentShader;

        vertShader = ShaderUtils.readRawResource(VelviTraApp.getAppContext(), R.raw.bitmap_vertex);
        fragShader = ShaderUtils.readRawResource(VelviTraApp.getAppContext(), R.raw.bitmap_fragment);



        vertexShader = ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertShader);
        fragmentShader = ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragShader);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        positionAttrib = GLES20.glGetAttribLocation(program, "vPosition");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        samplerUniform = GLES20.glGetUniformLocation(program, "s_texture");
    }

    public final void draw(Bitmap bmp) {
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        texture = createTexture(bmp);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);

        // A stride of 2 * 4 bytes is one tightly packed pair of floats per vertex.
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);

        // Sampler value 2 matches GL_TEXTURE2, which is made active above.
        GLES20.glUniform1i(samplerUniform, 2);
        // The same premultiplied-alpha blending as LandmarkDrawer.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glUseProgram(0);
    }

    protected int createTexture(Bitmap bmp) {
        // Frees the texture made by the previous draw first, so repeated draws do not pile up
        // textures.
        deleteTexture();

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Uploads mip level 0 in the bitmap's own size and format; the new texture is left bound,
        // and draw binds it again after this returns.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        return textures[0];
    }

    private void deleteTexture() {
        if (texture > 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

}
