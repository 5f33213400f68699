/*
 * Fills the whole canvas with the current frame of the set's foreground item, using no face
 * geometry. Frames are pulled from the base renderer, one per draw call.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.overlay.StickerSet;

/**
 * 全屏背景
 */
public class BackgroundSticker extends BaseStickerRenderer implements StickerRenderer {
    public BackgroundSticker(Context context,
                        SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getForeground());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = super.nextBitmap();
        // With no frame available, nothing is drawn.
        if (bitmap == null) {
            return;
        }
        super.drawFullCanvas(bitmap, canvas);
    }

}
