/*
 * Draws the right-ear item beside the midpoint of landmark points (0,1) and (6,7), shifted
 * horizontally by the item's distance scaled with the sticker. A 144-value landmark array throws
 * instead of drawing.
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
 * 左腮
 */
public class LeftCheekSticker extends BaseStickerRenderer implements StickerRenderer {

    public LeftCheekSticker(Context context,
                        SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getRightEar());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = super.nextBitmap();
        if (bitmap == null) {
            return;
        }
        ScaleInfo scaleInfo = super.createScaleInfo(canvas, faceInfo);

        // 通过第0个点和第3个点计算偏移，较为稳定，同时根据脸的大小，按比例确定偏移大小
        int offset = (int)(stickerSet.getRightEar().getDistance() * scaleInfo.getStickerScale());
        int pointX = 0;
        int pointY = 0;
        if (faceInfo.landmarks.length == 144) {
            throw new RuntimeException("unsupport sticker");
        } else {
            pointX = (int) ((faceInfo.landmarks[0] + (faceInfo.landmarks[6] - faceInfo.landmarks[0]) / 2) * scaleInfo.getPositionScale());
            pointY = (int) ((faceInfo.landmarks[1] + (faceInfo.landmarks[7] - faceInfo.landmarks[1]) / 2) * scaleInfo.getPositionScale());
        }
        // The shifted point is where the bitmap goes, and the unshifted midpoint is passed as the
        // second pair. Distance 20 at stickerScale 1.5 moves the bitmap 30 pixels right; a
        // negative distance moves it left.
        super.drawBitmap(faceInfo, bitmap, scaleInfo, pointX + offset, pointY, pointX, pointY, canvas);
    }
}
