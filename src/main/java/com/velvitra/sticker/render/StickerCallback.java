package com.velvitra.sticker.render;

/**
 * Told by the sticker engine which face landmark layout the loaded sticker set needs.
 */
public interface StickerCallback {

    /**
     * isSDM true: the 7-point SDM layout; false: the 72-point CDNN layout a faceswap needs.
     */
    void onModeChanged(boolean isSDM);
}
