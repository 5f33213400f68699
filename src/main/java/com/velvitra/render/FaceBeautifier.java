package com.velvitra.render;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.app.VelviTraApp;
import com.velvitra.utils.ProgramUtils;
import com.velvitra.utils.ShaderUtils;
import com.faceswap.sticker.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one camera frame into its own render target: the camera texture (smoothed while beauty is
 * on), the faceswap mesh over each tracked face, then the cover bitmap. Like the bitmap drawers, the
 * target holds the image's first row at t = 0. Except for the setters, calls run on the GL thread.
 */
public class FaceBeautifier {

    /**
     * Flipped in t, so the camera image's top row lands at y = -1 as a bitmap's does.
     */
    private static final float[] CAMERA_TEX_COORDS = {0, 1, 1, 1, 0, 0, 1, 0};

    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;
    private RenderTarget renderTarget;
    private int width, height;
    /**
     * Volatile because it is set from another thread and read on the GL thread without the lock.
     */
    private volatile boolean beautyEnabled = true;
    private int cameraProgram, beautyProgram;
    private BitmapDrawer bitmapDrawer;
    /**
     * Created up front so applyFaceBeauty and releaseBeauty have a drawer before init; init
     * replaces it for the new GL context.
     */
    private LandmarkDrawer landmarkDrawer = new LandmarkDrawer();

    // Faceswap set by applyFaceBeauty, kept so a new GL context can build it again.
    private Bitmap swapBitmap;
    private int[] swapPoints;
    private int swapFaces;
    private int swapWidth, swapHeight;
    private double swapPadX, swapPadY;

    public FaceBeautifier() {
        // GL reads client-side attribute arrays from direct, native-order buffers, starting at the
        // buffer's position, hence position(0) after put. Each float takes 4 bytes.
        vertices = ByteBuffer.allocateDirect(TextureCoords.VERTICES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(TextureCoords.VERTICES).position(0);
        texCoords = ByteBuffer.allocateDirect(CAMERA_TEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.put(CAMERA_TEX_COORDS).position(0);
    }

    /**
     * Runs on the GL thread after each context creation. Programs from a previous context are
     * gone, so they are built again, and a stored faceswap is set up again on the new drawer.
     */
    public void init() {
        String vertexShader = ShaderUtils.readRawResource(VelviTraApp.getAppContext(), R.raw.camera_vertex);
        cameraProgram = ProgramUtils.createProgram(vertexShader,
                ShaderUtils.readRawResource(VelviTraApp.getAppContext(), R.raw.camera_fragment));
        beautyProgram = ProgramUtils.createProgram(vertexShader,
                ShaderUtils.readRawResource(VelviTraApp.getAppContext(), R.raw.beauty_fragment));
        bitmapDrawer = new BitmapDrawer();
        // The lock keeps the setters from changing the swap fields while the new drawer is set up.
        synchronized (this) {
            landmarkDrawer = new LandmarkDrawer();
            if (swapBitmap != null) {
                setUpSwap();
            }
        }
    }

    /**
     * Only records the size and drops the old target. The next drawFaceCover creates a target at
     * this size.
     */
    public synchronized void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (renderTarget != null) {
            RenderTargetUtil.releaseRenderTarget(renderTarget);
            renderTarget = null;
        }
    }

    public void setBeautyEnabled(boolean enabled) {
        beautyEnabled = enabled;
    }

    /**
     * Starts drawing bitmap over the first numFaces tracked faces, its landmarks (x,y pairs in
     * bitmap pixels) onto theirs. The tracked landmarks are in pixels of the upright frame,
     * cameraHeight wide and cameraWidth tall; the mesh reaches faceScaledWidth of the face's width
     * past them on the left and right and faceScaledHeight of its height above and below.
     */
    public synchronized void applyFaceBeauty(Bitmap bitmap, int[] faceBeautyPointArray, int numFaces,
                                             int faceOrientation, double cameraHeight, double cameraWidth,
                                             double faceScaledWidth, double faceScaledHeight) {
        swapBitmap = bitmap;
        swapPoints = faceBeautyPointArray;
        swapFaces = numFaces;
        // LandmarkDrawer hands its size to the shader as (height, width).
        swapWidth = (int) cameraWidth;
        swapHeight = (int) cameraHeight;
        swapPadX = faceScaledWidth;
        swapPadY = faceScaledHeight;
        // init repeats this when a new GL context comes up.
        setUpSwap();
    }

    private void setUpSwap() {
        // The padding is symmetric: swapPadX is used for left and right, and swapPadY for top and
        // bottom.
        landmarkDrawer.setup(swapBitmap, swapPoints, swapWidth, swapHeight, swapPadX, swapPadY, swapPadX, swapPadY);
    }

    /**
     * Clearing swapBitmap stops drawFaceCover meshing faces. Clearing swapPoints too keeps a later
     * init from rebuilding the faceswap.
     */
    public synchronized void releaseBeauty() {
        swapBitmap = null;
        swapPoints = null;
        landmarkDrawer.clearDstPoints();
    }

    /**
     * Draw order: camera first, faces over it, then the cover bitmap over both. A zero width or
     * height (before setSize) draws nothing and binds no target.
     */
    public void drawFaceCover(int cameraTextureId, Bitmap coverBitmap, FaceInfo[] faceInfos, float[] transformMatrix) {
        synchronized (this) {
            if (width == 0 || height == 0) {
                return;
            }
            if (renderTarget == null) {
                renderTarget = RenderTargetUtil.createRenderTarget(width, height);
            }
            // Bound under the lock, so setSize can't release the target between its creation and
            // this bind.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget.framebufferId);
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        drawCamera(cameraTextureId, transformMatrix);

        synchronized (this) {
            if (swapBitmap != null && faceInfos != null) {
                // Meshes at most swapFaces faces, in the order the tracker lists them.
                for (int i = 0; i < faceInfos.length && i < swapFaces; i++) {
                    // The mesh needs the 72-point layout.
                    if (faceInfos[i].landmarks != null && faceInfos[i].landmarks.length == 144) {
                        // Each face replaces the previous face's destination points before it is
                        // rendered.
                        landmarkDrawer.setDstPoints(faceInfos[i].landmarks);
                        landmarkDrawer.render();
                    }
                }
            }
        }

        bitmapDrawer.draw(coverBitmap);
        // Rebinds the default framebuffer for later passes; getOutputTexture now holds this frame.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void drawCamera(int cameraTextureId, float[] transformMatrix) {
        int program = beautyEnabled ? beautyProgram : cameraProgram;
        GLES20.glUseProgram(program);
        int positionAttrib = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoordAttrib = GLES20.glGetAttribLocation(program, "aTexCoord");
        // The camera's texture transform is applied on top of the flipped coordinates.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, transformMatrix, 0);
        if (beautyEnabled) {
            // One texel of the output, e.g. 1/720 by 1/1280 for a 720x1280 target.
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uStep"), 1f / width, 1f / height);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Camera frames arrive as an external OES texture, so they are bound to that target and
        // not to GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTextureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);

        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Attributes, texture and program are unbound so the landmark and bitmap drawers start
        // from unbound state.
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * 0, GL's no-texture name, until the first drawFaceCover after setSize or destroy.
     */
    public synchronized int getOutputTexture() {
        return renderTarget != null ? renderTarget.textureId : 0;
    }

    /**
     * GL thread only. The faceswap fields are kept, so a later init can rebuild the faceswap.
     */
    public synchronized void destroy() {
        if (renderTarget != null) {
            RenderTargetUtil.releaseRenderTarget(renderTarget);
            renderTarget = null;
        }
        GLES20.glDeleteProgram(cameraProgram);
        GLES20.glDeleteProgram(beautyProgram);
    }
}
