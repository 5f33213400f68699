package com.velvitra.render;

/**
 * A full-viewport quad drawn as a triangle strip, and the texture coordinates that map a texture
 * onto it unchanged.
 */
public class TextureCoords {
    public static final float[] VERTICES = {-1, -1, 1, -1, -1, 1, 1, 1};
    /**
     * Matches VERTICES vertex for vertex: (-1,-1) samples (0,0), and (1,1) samples (1,1).
     */
    public static final float[] TEX_COORDS_DEFAULT = {0, 0, 1, 0, 0, 1, 1, 1};
    /**
     * Filter passes keep the orientation, so every pass reads the texture as it was drawn.
     */
    public static final float[] TEX_COORDS = TEX_COORDS_DEFAULT;
}
