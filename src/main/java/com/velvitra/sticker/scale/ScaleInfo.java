package com.velvitra.sticker.scale;

/**
 * Scales for one face: position scale maps landmark coordinates to canvas pixels, sticker scale
 * sizes the sticker bitmap to the face.
 */
public class ScaleInfo {
    /**
     * Both default to 1, which leaves coordinates and sticker size unchanged until set.
     */
    private float positionScale = 1.0f;
    private float stickerScale = 1.0f;

    public float getPositionScale() {
        return positionScale;
    }

    public void setPositionScale(float positionScale) {
        this.positionScale = positionScale;
    }

    public float getStickerScale() {
        return stickerScale;
    }

    public void setStickerScale(float stickerScale) {
        this.stickerScale = stickerScale;
    }
}
