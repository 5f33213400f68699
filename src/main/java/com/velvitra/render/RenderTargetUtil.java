/*
 * Builds an offscreen colour target by giving a new texture uninitialised RGBA storage, attaching
 * it as colour attachment 0 of a new framebuffer, then unbinding both. releaseRenderTarget deletes
 * that texture and framebuffer pair.
 */
package com.velvitra.render;

import android.opengl.GLES20;

/**
 * Creates and deletes render targets; both must run on the GL thread.
 */
public class RenderTargetUtil {

    public static RenderTarget createRenderTarget(int width, int height) {
        int[] framebuffers = new int[1];
        int[] textures = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        GLES20.glGenTextures(1, textures, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Null data reserves width×height×4 bytes without filling them; 720×1280 reserves
        // 3,686,400 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Clamped wrapping and a non-mipmap min filter let a texture of any size, not only a power
        // of two, be complete in OpenGL ES 2.0.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textures[0], 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Unbinding leaves the default framebuffer current, so later draws reach the screen until
        // a caller binds this target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new RenderTarget(framebuffers[0], textures[0]);
    }

    public static void releaseRenderTarget(RenderTarget target) {
        GLES20.glDeleteTextures(1, new int[]{target.textureId}, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{target.framebufferId}, 0);
    }
}
