/*
 * Renders a source texture through a GPUFilter into an offscreen render target sized by setSize,
 * and getTexture returns that target's texture. The target is built lazily on the first render
 * after setSize or release. Render draws nothing until setSize has given a nonzero width and
 * height.
 */
package com.velvitra.render;

import android.opengl.GLES20;

import com.velvitra.filter.gpu.GPUFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FilterPipeline {

    private RenderTarget renderTarget;

    private FloatBuffer vertices;
    private FloatBuffer texCoords;
    /**
     * Set to false by release, so the next render builds a new target at the current size.
     */
    private boolean initialized;
    private int width, height;

    public FilterPipeline() {
        initBuffers();
    }

    private void initBuffers() {
        vertices = ByteBuffer.allocateDirect(TextureCoords.VERTICES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(TextureCoords.VERTICES).position(0);

        texCoords = ByteBuffer.allocateDirect(TextureCoords.TEX_COORDS_DEFAULT.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.put(TextureCoords.TEX_COORDS).position(0);
    }

    public void setSize(int width, int height) {
        // The old render target is released; a new one is created lazily, at this size, on the
        // next render.
        release();
        this.width = width;
        this.height = height;
    }

    public void release() {
        synchronized (this) {
            if (renderTarget != null) {
                RenderTargetUtil.releaseRenderTarget(renderTarget);
                renderTarget = null;
            }
            initialized = false;
        }
    }

    public void render(int textureId, GPUFilter filter) {
        // Texture 0 is never a generated texture name, so it means there is no input; a zero width
        // or height means no size has been set yet.
        if (textureId == 0 || width == 0 || height == 0) {
            return;
        }
        if (!initialized) {
            initialized = true;
            renderTarget = RenderTargetUtil.createRenderTarget(width, height);
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget.framebufferId);
        GLES20.glViewport(0, 0, width, height);
        // Clears to transparent black, so any area the filter leaves uncovered stays fully
        // transparent.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        filter.render(textureId, vertices, texCoords);

        // Rebinding framebuffer 0 sends later drawing back to the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTexture() {
        synchronized (this) {
            // Returns 0 before the first render and after release.
            return renderTarget != null ? renderTarget.textureId : 0;
        }
    }
}
