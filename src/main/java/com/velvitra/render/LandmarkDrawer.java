/*
 * Warps a bitmap over a triangle mesh of face landmarks: each triangle samples the bitmap where
 * the source points lie and is drawn where the destination points lie. setup stores the bitmap and
 * source points and clears ready. The next render builds the program, two vertex buffers and the
 * texture, then returns without drawing. Later renders draw only while destination points are set.
 * They build the texture coordinates once and upload fresh positions on each call.
 */
package com.velvitra.render;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velvitra.app.VelviTraApp;
import com.velvitra.utils.DensityUtil;
import com.velvitra.utils.ProgramUtils;
import com.velvitra.utils.ShaderUtils;

import io.monsterx.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * 按人脸关键点三角网格绘制Bitmap纹理
 */
public class LandmarkDrawer {

    private Bitmap bitmap;
    /**
     * Flat x, y pairs with the border points appended; TRIANGLES indexes points, so point i sits
     * at [2i] and [2i+1].
     */
    private int[] srcPoints;
    private int[] dstPoints;
    private double padLeft, padRight, padTop, padBottom;
    private int width, height;

    /**
     * While dstPoints is null, render draws nothing until setDstPoints is called again.
     */
    public void clearDstPoints() {
        dstPoints = null;
    }

    /**
     * The padding values are fractions of the landmark bounds' width and height. They must be
     * stored before addBorderPoints reads them. Clearing ready makes the next render rebuild the
     * program and texture from this bitmap, and clearing texCoords rebuilds the texture
     * coordinates from these landmarks.
     */
    public void setup(Bitmap bitmap, int[] srcPoints, int width, int height, double padLeft, double padTop, double padRight, double padBottom) {
        this.padLeft = padLeft;
        this.padTop = padTop;
        this.padRight = padRight;
        this.padBottom = padBottom;
        this.bitmap = bitmap;
        this.srcPoints = addBorderPoints(srcPoints);
        this.ready = false;
        this.texCoords = null;
        this.width = width;
        this.height = height;
    }

    // 在关键点外围追加四个角点、上边中点及一个额外控制点
    private int[] addBorderPoints(int[] origPoints) {
        // Six points (12 ints) are appended. TRIANGLES refers to points up to 77, so with a
        // 72-point input these become points 72 to 77: 72 top-left, 73 top-right, 74 bottom-left,
        // 75 bottom-right, 76 on the top edge, and 77 the control point.
        int newLen = origPoints.length + 12;
        int[] newPoints = Arrays.copyOf(origPoints, newLen);
        LandmarkDrawer.Bounds bounds = new LandmarkDrawer.Bounds(origPoints);
        // Example: landmark x from 100 to 300 (width 200) with padLeft 0.1 gives left = 100 - 20 =
        // 80; the int casts truncate toward zero.
        int left = (int)(bounds.minX - bounds.width() * padLeft);
        int top = (int)(bounds.minY - bounds.height() * padTop);
        int right = (int)(bounds.maxX + bounds.width() * padRight);
        int bottom = (int)(bounds.maxY + bounds.height() * padBottom);
        int ci = origPoints.length;
        newPoints[(ci++)] = left;
        newPoints[(ci++)] = top;

        newPoints[(ci++)] = right;
        newPoints[(ci++)] = top;

        newPoints[(ci++)] = left;
        newPoints[(ci++)] = bottom;

        newPoints[(ci++)] = right;
        newPoints[(ci++)] = bottom;

        // Half the unpadded landmark width past the padded left edge: with left 80 and width 200
        // this gives x = 180.
        newPoints[(ci++)] = left + bounds.width() / 2;
        newPoints[(ci++)] = top;

        // The input needs at least 113 ints. x lies halfway, by integer division, between point 47
        // (ints 94, 95) and point 56 (ints 112, 113), and y is point 47's; e.g. x values 200 and
        // 240 give 220.
        newPoints[(ci++)] = (origPoints[94] + (origPoints[112] - origPoints[94]) / 2);
        newPoints[(ci++)] = origPoints[95];
        return newPoints;
    }

    public void setDstPoints(int[] dstPoints) {
        // Pads with the values stored by the last setup, so points 72 to 77 match the same border
        // points in srcPoints.
        this.dstPoints = addBorderPoints(dstPoints);
    }

    /**
     * Each row names three points of the padded arrays. Texture coordinates and positions are both
     * built in row order, so the k-th vertex of each buffer belongs to the same point.
     */
    public static int[][] TRIANGLES;

    static {
        TRIANGLES = new int[][] { { 0, 13, 22 }, { 0, 20, 13 }, { 0, 1, 20 }, { 1, 19, 20 }, { 1, 2, 19 }, { 2, 49, 19 }, { 2, 50, 49 }, { 2, 3, 50 }, { 3, 58, 50 }, { 3, 4, 58 }, { 4, 71, 58 }, { 4, 5, 71 }, { 5, 65, 71 }, { 5, 64, 65 }, { 5, 6, 64 }, { 6, 7, 64 }, { 7, 63, 64 }, { 7, 8, 63 }, { 8, 69, 63 }, { 8, 62, 69 }, { 8, 9, 62 }, { 9, 53, 62 }, { 9, 10, 53 }, { 10, 54, 53 }, { 10, 36, 54 }, { 10, 11, 36 }, { 11, 35, 36 }, { 11, 12, 35 }, { 12, 34, 35 }, { 12, 43, 34 }, { 43, 33, 34 }, { 43, 44, 33 }, { 43, 42, 44 }, { 44, 42, 45 }, { 44, 45, 33 }, { 45, 32, 33 }, { 45, 32, 46 }, { 45, 41, 46 }, { 45, 42, 41 }, { 46, 41, 40 }, { 46, 40, 39 }, { 46, 39, 31 }, { 31, 32, 46 }, { 30, 31, 39 }, { 30, 31, 38 }, { 38, 32, 31 }, { 38, 33, 32 }, { 38, 34, 33 }, { 38, 35, 34 }, { 38, 36, 35 }, { 38, 37, 36 }, { 38, 30, 37 }, { 30, 37, 56 }, { 30, 39, 56 }, { 56, 39, 57 }, { 55, 56, 57 }, { 55, 37, 56 }, { 55, 36, 37 }, { 55, 36, 54 }, { 54, 55, 57 }, { 53, 54, 57 }, { 52, 53, 57 }, { 52, 53, 61 }, { 53, 61, 68 }, { 53, 68, 62 }, { 61, 67, 68 }, { 61, 60, 67 }, { 52, 60, 61 }, { 52, 51, 60 }, { 51, 59, 60 }, { 60, 59, 67 }, { 59, 66, 67 }, { 59, 51, 50 }, { 59, 50, 66 }, { 66, 50, 58 }, { 51, 52, 57 }, { 51, 57, 50 }, { 50, 57, 49 }, { 57, 48, 49 }, { 57, 47, 48 }, { 57, 26, 47 }, { 57, 26, 39 }, { 47, 26, 17 }, { 47, 17, 18 }, { 47, 18, 48 }, { 48, 18, 19 }, { 48, 19, 49 }, { 18, 19, 21 }, { 21, 18, 17 }, { 21, 16, 17 }, { 16, 17, 26 }, { 16, 26, 27 }, { 16, 27, 28 }, { 16, 28, 15 }, { 21, 16, 15 }, { 21, 15, 14 }, { 21, 14, 13 }, { 21, 13, 20 }, { 21, 20, 19 }, { 13, 14, 22 }, { 14, 15, 29 }, { 15, 28, 29 }, { 14, 29, 22 }, { 29, 23, 22 }, { 29, 28, 23 }, { 28, 24, 23 }, { 28, 27, 24 }, { 27, 25, 24 }, { 27, 26, 25 }, { 65, 70, 71 }, { 65, 64, 70 }, { 64, 63, 70 }, { 63, 69, 70 }, { 25, 26, 39 }, { 25, 40, 39 }, { 72, 22, 0 }, { 72, 22, 23 }, { 72, 23, 24 }, { 72, 24, 25 }, { 72, 25, 76 }, { 76, 25, 26 }, { 76, 26, 39 }, { 76, 39, 40 }, { 76, 40, 73 }, { 73, 40, 41 }, { 73, 41, 42 }, { 72, 0, 74 }, { 74, 0, 1 }, { 74, 1, 2 }, { 74, 2, 3 }, { 74, 3, 4 }, { 74, 4, 5 }, { 74, 5, 6 }, { 74, 6, 75 }, { 75, 6, 7 }, { 75, 8, 7 }, { 75, 8, 9 }, { 75, 10, 9 }, { 75, 8, 11 }, { 75, 11, 12 }, { 75, 12, 73 }, { 73, 43, 12 }, { 42, 43, 73 }, { 26, 77, 39 }, { 56, 77, 39 }, { 26, 77, 47 }, { 48, 77, 47 }, { 77, 56, 55 }, { 48, 77, 57 }, { 57, 77, 55 } };
    }

    FloatBuffer texCoords;
    int texCoordBuffer, positionBuffer;
    /**
     * -1 means no program has been built yet; initProgram checks it to decide whether old GL
     * objects must be deleted.
     */
    private int program = -1;
    int texCoordAttrib, resolutionUniform, positionAttrib, imageUniform, texture;
    private final Object lock = new Object();
    /**
     * Set by initProgram and cleared by setup; render checks it again inside the lock, so callers
     * that queue on the lock do not build the program twice.
     */
    private boolean ready = false;

    private void initProgram() {
        // A setup after the first one replaces the GL objects built for the previous bitmap.
        if (program != -1) {
            glDeleteProgram(program);
            glDeleteBuffers(2, new int[]{texCoordBuffer, positionBuffer}, 0);
            glDeleteTextures(1, new int[]{texture}, 0);
        }
        String vertexSource = ShaderUtils.readRawResource(VelviTraApp.getAppContext(), R.raw.landmark_vertex);
        String fragmentSource = ShaderUtils.readRawResource(VelviTraApp.getAppContext(), R.raw.landmark_fragment);

        program = ProgramUtils.createProgram(vertexSource, fragmentSource);
        glUseProgram(program);
        texCoordAttrib = glGetAttribLocation(program, "a_texCoord");
        resolutionUniform = glGetUniformLocation(program, "u_resolution");
        positionAttrib = glGetAttribLocation(program, "a_position");
        imageUniform = glGetUniformLocation(program, "u_image");

        int buffers[] = new int[2];
        glGenBuffers(2, buffers, 0);
        texCoordBuffer = buffers[0];
        positionBuffer = buffers[1];
        // createTexture reads the bitmap stored by setup; a null or recycled bitmap yields 0.
        texture = createTexture();

        ready = true;
    }

    /**
     * Axis-aligned bounds of flat x, y pairs. Each max starts at 0 and each min at the DensityUtil
     * screen value, so an empty array leaves minX at that value and gives a negative width.
     */
    public static class Bounds {
        public int maxX = 0, minX = DensityUtil.getScreenWidth(), maxY = 0, minY = DensityUtil.getScreenHeight();

        public Bounds(int[] points) {
            for (int i = 0; i < points.length / 2; ++i) {
                if (points[i * 2] > maxX) maxX = points[i * 2];
                if (points[i * 2] < minX) minX = points[i * 2];
                if (points[i * 2 + 1] > maxY) maxY = points[i * 2 + 1];
                if (points[i * 2 + 1] < minY) minY = points[i * 2 + 1];
            }
        }

        public int width() {
            return maxX - minX;
        }

        public int height() {
            return maxY - minY;
        }
    }

    private void buildTexCoords() {
        LandmarkDrawer.Bounds bounds = new LandmarkDrawer.Bounds(srcPoints);
        // These equal the Bounds width and height. With nonnegative padding the border corners set
        // the bounds, so those corners map to texture coordinates 0 and 1.
        int lw = bounds.maxX - bounds.minX;
        int lh = bounds.maxY - bounds.minY;
        int[] points = new int[srcPoints.length];
        // Moves the bounds' top-left corner to the origin: with minX 80 and lw 240, a point at x
        // 200 becomes 120, and 120 / 240 = 0.5 below.
        for (int i = 0; i < srcPoints.length; ++i) {
            if (i % 2 == 0) points[i] = srcPoints[i] - bounds.minX;
            else points[i] = srcPoints[i] - bounds.minY;
        }
        // Unindexed, six floats per triangle: three vertices with one (s, t) pair each, in
        // TRIANGLES row order.
        float[] texCoords = new float[TRIANGLES.length * 3 * 2];
        int idx = 0;
        for (int i = 0; i < TRIANGLES.length; ++i) {
            texCoords[idx++] = points[TRIANGLES[i][0] * 2] * 1.0f / lw;
            texCoords[idx++] = points[TRIANGLES[i][0] * 2 + 1] * 1.0f / lh;

            texCoords[idx++] = points[TRIANGLES[i][1] * 2] * 1.0f / lw;
            texCoords[idx++] = points[TRIANGLES[i][1] * 2 + 1] * 1.0f / lh;

            texCoords[idx++] = points[TRIANGLES[i][2] * 2] * 1.0f / lw;
            texCoords[idx++] = points[TRIANGLES[i][2] * 2 + 1] * 1.0f / lh;
        }
        this.texCoords = toFloatBuffer(texCoords);
    }

    /**
     * A direct, native-order buffer for glBufferData; flip sets the limit to the count written and
     * moves the position back to 0.
     */
    private FloatBuffer toFloatBuffer(float[] src) {
        ByteBuffer bb = ByteBuffer.allocateDirect(src.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertices = bb.asFloatBuffer();
        vertices.put(src);
        vertices.flip();
        return vertices;
    }

    private void drawFace() {
        // Positions are the destination points in their own units, rebuilt on every draw because
        // setDstPoints may change them between draws.
        float[] vertices = new float[TRIANGLES.length * 3 * 2];
        int idx = 0;
        for (int i = 0; i < TRIANGLES.length; ++i) {
            vertices[idx++] = dstPoints[TRIANGLES[i][0] * 2];
            vertices[idx++] = dstPoints[TRIANGLES[i][0] * 2 + 1];

            vertices[idx++] = dstPoints[TRIANGLES[i][1] * 2];
            vertices[idx++] = dstPoints[TRIANGLES[i][1] * 2 + 1];

            vertices[idx++] = dstPoints[TRIANGLES[i][2] * 2];
            vertices[idx++] = dstPoints[TRIANGLES[i][2] * 2 + 1];
        }
        FloatBuffer positionBuf = toFloatBuffer(vertices);

        glUseProgram(program);

        glEnableVertexAttribArray(positionAttrib);
        glBindBuffer(GL_ARRAY_BUFFER, positionBuffer);
        // limit() * 4 is the size in bytes; with a buffer bound, the last pointer argument 0 is an
        // offset into that buffer.
        glBufferData(GL_ARRAY_BUFFER, positionBuf.limit() * 4, positionBuf, GL_STATIC_DRAW);
        glVertexAttribPointer(positionAttrib, 2, GL_FLOAT, false, 0, 0);

        // Texture coordinates are built at the first draw after setup, from its srcPoints, and
        // are reused afterwards.
        if (texCoords == null) buildTexCoords();
        glEnableVertexAttribArray(texCoordAttrib);
        glBindBuffer(GL_ARRAY_BUFFER, texCoordBuffer);
        glBufferData(GL_ARRAY_BUFFER, texCoords.limit() * 4, texCoords, GL_STATIC_DRAW);
        glVertexAttribPointer(texCoordAttrib, 2, GL_FLOAT, false, 0, 0);

        glUniform2f(resolutionUniform, height, width);

        // Unit 2 and sampler value 2 must match; BitmapDrawer uses the same unit.
        glActiveTexture(GLES20.GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, texture);
        glUniform1i(imageUniform, 2);

        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
        // 每个顶点由两个float组成
        glDrawArrays(GL_TRIANGLES, 0, vertices.length / 2);

        glDisableVertexAttribArray(texCoordAttrib);
        glDisableVertexAttribArray(positionAttrib);
        glBindTexture(GL_TEXTURE_2D, 0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glUseProgram(0);
    }

    public void render() {
        // The call that builds the program draws nothing, so the face appears from the next render
        // on; before any setup, srcPoints is null and this returns without doing anything.
        if (!ready) {
            if (srcPoints != null) {
                synchronized (lock) {
                    if (!ready) initProgram();
                }
            }
            return;
        }
        if (dstPoints != null) {
            drawFace();
        }
    }

    private int createTexture() {
        int texture = 0;
        int[] textures = new int[1];

        // For a null or recycled bitmap no texture is generated, and 0 is returned.
        if (bitmap != null && !bitmap.isRecycled()) {
            glGenTextures(1, textures, 0);
            glBindTexture (GL_TEXTURE_2D, textures[0]);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);

            texture = textures[0];
        }

        return texture;
    }
}
