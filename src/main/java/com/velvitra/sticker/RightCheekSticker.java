/*
 * Draws the eye item's frame at the midpoint of landmark points (0,1) and (6,7) using
 * drawAtLandmarks. Unlike the left-cheek sticker, it applies no horizontal offset. A 144-value
 * array throws a RuntimeException.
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
 * 右腮
 */
public class RightCheekSticker extends BaseStickerRenderer implements StickerRenderer {

    public RightCheekSticker(Context context,
                        SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getEye());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = super.nextBitmap();
        if (bitmap == null) {
            return;
        }
        ScaleInfo scaleInfo = super.createScaleInfo(canvas, faceInfo);

        int pointX = 0;
        int pointY = 0;
        if (faceInfo.landmarks.length == 144) {
            throw new RuntimeException("not support!");
        } else {
            // The midpoint uses integer halving on raw values: x0=80 and x6=181 give 80 + 50 =
            // 130, which positionScale then maps onto the canvas.
            pointX = (int) ((faceInfo.landmarks[0] + (faceInfo.landmarks[6] - faceInfo.landmarks[0]) / 2) * scaleInfo.getPositionScale());
            pointY = (int) ((faceInfo.landmarks[1] + (faceInfo.landmarks[7] - faceInfo.landmarks[1]) / 2) * scaleInfo.getPositionScale());
        }
        // Canvas coordinates go straight to the base renderer.
        super.drawAtLandmarks(faceInfo, bitmap, scaleInfo, pointX, pointY, canvas);
    }

}
