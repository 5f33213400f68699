package com.velvitra.render;

/**
 * A framebuffer and the texture that holds what is drawn into it.
 */
public class RenderTarget {
    /**
     * Both are GL names, valid only in the context that created them.
     */
    public int framebufferId;
    public int textureId;

    RenderTarget(int framebufferId, int textureId) {
        this.framebufferId = framebufferId;
        this.textureId = textureId;
    }
}
