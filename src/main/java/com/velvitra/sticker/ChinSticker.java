/*
 * Places the set's hand item relative to a single landmark point, shifted by the item's horizontal
 * and vertical distances. The point comes from indices 114/115 for 144-value landmark arrays and
 * from 8/9 for any other length. It is scaled into canvas coordinates before the offsets are
 * added.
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
 * 下巴
 */
public class ChinSticker extends BaseStickerRenderer implements StickerRenderer {

    public ChinSticker(Context context,
                          SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getHand());
    }
    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = super.nextBitmap();
        if (bitmap == null) {
            return;
        }
        ScaleInfo scaleInfo = super.createScaleInfo(canvas, faceInfo);
        // Both distances scale with the sticker so they track face size.
        int verticalOffset = (int) (stickerSet.getHand().getVDistance() * scaleInfo.getStickerScale());
        int horizontalOffset = (int) (stickerSet.getHand().getHDistance() * scaleInfo.getStickerScale());
        int x = 0;
        int y = 0;
        // Offsets are added after the point is scaled, so they are in canvas pixels: landmark x
        // 100 at positionScale 2, with hDistance 10 and stickerScale 1.5, gives 200 + 15 = 215.
        if (faceInfo.landmarks.length == 144) {
            x = (int) (faceInfo.landmarks[114] * scaleInfo.getPositionScale()) + horizontalOffset;
            y = (int) (faceInfo.landmarks[115] * scaleInfo.getPositionScale()) + verticalOffset;
        } else {
            x = (int) (faceInfo.landmarks[8] * scaleInfo.getPositionScale()) + horizontalOffset;
            y = (int) (faceInfo.landmarks[9] * scaleInfo.getPositionScale()) + verticalOffset;
        }
        super.drawAtLandmarks(faceInfo, bitmap, scaleInfo, x, y, canvas);
    }
}
