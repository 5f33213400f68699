/*
 * Draws the right-eye item's frame centred on the midpoint of landmark points (4,5) and (6,7),
 * scaled into canvas coordinates. Only non-144 landmark arrays are handled; a 144-value array
 * throws a RuntimeException.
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
 * 嘴边痣
 */
public class MouthCornerSticker extends BaseStickerRenderer implements StickerRenderer {
    public MouthCornerSticker(Context context,
                        SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getRightEye());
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
            throw new RuntimeException("unsupport sticker");
        } else {
            // The half-difference is integer division on raw landmarks: x4=50 and x6=75 give 50 +
            // 12 = 62 before positionScale is applied.
            pointX = (int) ((faceInfo.landmarks[4] + (faceInfo.landmarks[6] - faceInfo.landmarks[4]) / 2) * scaleInfo.getPositionScale());
            pointY = (int) ((faceInfo.landmarks[5] + (faceInfo.landmarks[7] - faceInfo.landmarks[5]) / 2) * scaleInfo.getPositionScale());
        }
        // Both pairs are the same point, so no offset is applied.
        super.drawBitmap(faceInfo, bitmap, scaleInfo, pointX, pointY, pointX, pointY, canvas);
    }
}
