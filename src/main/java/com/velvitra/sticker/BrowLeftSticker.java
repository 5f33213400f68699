/*
 * Draws the left-eye item's current frame centred on the midpoint between landmark points (0,1)
 * and (2,3), scaled into canvas coordinates. Only non-144 landmark layouts are handled; a
 * 144-value array throws.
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
 * 左眉毛
 */
public class BrowLeftSticker extends BaseStickerRenderer implements StickerRenderer {

    public BrowLeftSticker(Context context,
                        SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getLeftEye());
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
            // Halving is integer division on raw values, so it truncates before scaling: x0=101
            // and x2=120 give 101 + 9 = 110, which is then multiplied by positionScale.
            pointX = (int) ((faceInfo.landmarks[0] + (faceInfo.landmarks[2] - faceInfo.landmarks[0]) / 2) * scaleInfo.getPositionScale());
            pointY = (int) ((faceInfo.landmarks[1] + (faceInfo.landmarks[3] - faceInfo.landmarks[1]) / 2) * scaleInfo.getPositionScale());
        }
        // The same point is passed as both pairs, so no offset separates the drawn position from
        // the second pair.
        super.drawBitmap(faceInfo, bitmap, scaleInfo, pointX, pointY, pointX, pointY, canvas);
    }
}
