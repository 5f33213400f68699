/*
 * Draws the mouth item below a landmark anchor. For 144-value arrays the anchor is indices 122/123
 * with no shift. Otherwise x comes from index 8, and y is pushed down from index 9 by the anchor's
 * distance to the midpoint of points (10,11) and (12,13), plus half the scaled bitmap height.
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
 * 嘴唇
 */
public class JawSticker extends BaseStickerRenderer implements StickerRenderer {

    public JawSticker(Context context,
                          SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getMouth());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = super.nextBitmap();
        if (bitmap == null) {
            return;
        }
        ScaleInfo scaleInfo = super.createScaleInfo(canvas, faceInfo);

        int x = 0;
        int y = 0;
        if (faceInfo.landmarks.length == 144) {
            x = (int) (faceInfo.landmarks[122] * scaleInfo.getPositionScale());
            y = (int) (faceInfo.landmarks[123] * scaleInfo.getPositionScale());
        } else {
            x = (int) (faceInfo.landmarks[8] * scaleInfo.getPositionScale());
            int anchorY = (int) (faceInfo.landmarks[9] * scaleInfo.getPositionScale());
            // With anchor (200,300), midpoint (200,340), and a bitmap 60 high at stickerScale 1.0,
            // y = 300 + 40 + 30 = 370. The half height uses integer division, so a height of 61
            // also gives 30.
            int midX = (int) ((faceInfo.landmarks[10] + (faceInfo.landmarks[12] - faceInfo.landmarks[10]) / 2) * scaleInfo.getPositionScale());
            int midY = (int) ((faceInfo.landmarks[11] + (faceInfo.landmarks[13] - faceInfo.landmarks[11]) / 2) * scaleInfo.getPositionScale());
            // 向下偏移：锚点到中点的距离，再加半个贴纸高度
            y = anchorY + (int) Math.sqrt(Math.pow(x - midX, 2.0) + Math.pow(anchorY - midY, 2.0))
                    + (int) (bitmap.getHeight() * scaleInfo.getStickerScale()) / 2;
        }
        super.drawAtLandmarks(faceInfo, bitmap, scaleInfo, x, y, canvas);
    }
}
