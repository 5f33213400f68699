/*
 * Places the head item above one landmark point, lifted by the item's head-nose distance scaled
 * with the sticker. The point is indices 114/115 for 144-value arrays and 8/9 otherwise. Only y
 * carries the offset; x stays on the landmark.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.overlay.StickerSet;
import com.velvitra.sticker.scale.ScaleInfo;

/**
 * 额头
 */
public class ForeheadSticker extends BaseStickerRenderer implements StickerRenderer {

    public ForeheadSticker(Context context,
                          SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getHead());
    }
    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = super.nextBitmap();
        if (bitmap == null) {
            return;
        }
        ScaleInfo scaleInfo = super.createScaleInfo(canvas, faceInfo);
        // Subtracted from y below, so a positive headNoseDistance moves the sticker up.
        int verticalOffset = (int) (stickerSet.getHead().getHeadNoseDistance() * scaleInfo.getStickerScale());

        int x = 0;
        int y = 0;
        if (faceInfo.landmarks.length == 144) {
            x = (int) (faceInfo.landmarks[114] * scaleInfo.getPositionScale());
            // Landmark y 300 at positionScale 1.0, with headNoseDistance 80 and stickerScale 0.5,
            // gives 300 - 40 = 260, so the anchor sits 40 pixels higher.
            y = (int) (faceInfo.landmarks[115] * scaleInfo.getPositionScale()) - verticalOffset;
        } else {
            x = (int) (faceInfo.landmarks[8] * scaleInfo.getPositionScale());
            y = (int) (faceInfo.landmarks[9] * scaleInfo.getPositionScale()) - verticalOffset;
        }
        // Draws at the shifted anchor through the base renderer.
        super.drawAtLandmarks(faceInfo, bitmap, scaleInfo, x, y, canvas);
    }
}
