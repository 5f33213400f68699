package com.velvitra.filter.gpu;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * One colour filter; the GPUImage filter inside does the shading. Every call but the
 * constructor must run on the GL thread.
 */
public class GPUFilter {
    private final GPUImageFilter filter;

    public GPUFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void init() {
        // Sets the filter up only on the first call; later calls do nothing.
        filter.ifNeedInit();
    }

    public void setOutputSize(int width, int height) {
        // Call after init and whenever the output size changes.
        filter.onOutputSizeChanged(width, height);
    }

    /**
     * Draws the texture through the filter into the bound framebuffer.
     */
    public void render(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
        filter.onDraw(textureId, vertices, texCoords);
    }

    public void destroy() {
        filter.destroy();
    }
}
