/*
 * Sizes the mask item to the face. The distance between landmark points (0,1) and (6,7) sets the
 * sticker scale, and the frame is drawn at their midpoint, pushed down by the scaled mask
 * distance. A 144-value landmark array is rejected with an exception.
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
 * 人脸宽度贴纸
 */
public class FaceWidthSticker extends BaseStickerRenderer implements StickerRenderer {

    public FaceWidthSticker(Context context,
                         SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getMask());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = super.nextBitmap();
        if (bitmap == null) {
            return;
        }
        ScaleInfo scaleInfo = super.createScaleInfo(canvas, faceInfo);

        if (faceInfo.landmarks.length == 144) {
            throw new RuntimeException("un support!");
        }
        // Raw landmark coordinates are used here and the distance is scaled afterwards: points
        // (100,200) and (160,280) are 100 apart, which becomes 150 at positionScale 1.5.
        int pointX0 = faceInfo.landmarks[0];
        int pointY0 = faceInfo.landmarks[1];

        int pointX1 = faceInfo.landmarks[6];
        int pointY1 = faceInfo.landmarks[7];

        // 按人脸宽度缩放贴纸
        int rectWidth = (int) (Math.sqrt(Math.pow(pointY0 - pointY1, 2.0) + Math.pow(pointX0 - pointX1, 2.0)) * scaleInfo.getPositionScale());
        // maskSize is the width the bitmap was designed for, e.g. face width 300 over 150 gives
        // scale 2.0; a zero maskSize yields infinity or NaN.
        float ratio = 1.0f * rectWidth / stickerSet.getMask().getMaskSize();
        // Replaces the scale that createScaleInfo produced, so drawBitmap sizes the bitmap by face
        // width; this must happen before the draw call.
        scaleInfo.setStickerScale(ratio);
        int pointX = (int) ((faceInfo.landmarks[0] + (faceInfo.landmarks[6] - faceInfo.landmarks[0]) / 2) * scaleInfo.getPositionScale());
        int pointY = (int) ((faceInfo.landmarks[1] + (faceInfo.landmarks[7] - faceInfo.landmarks[1]) / 2) * scaleInfo.getPositionScale());
        // Vertical shift is maskDistance times the same ratio, e.g. 2.0 × 20 = 40 pixels down.
        super.drawBitmap(faceInfo, bitmap, scaleInfo, pointX, pointY + (int) (ratio * stickerSet.getMask().getMaskDistance()), pointX, pointY, canvas);
    }
}
