/*
 * Draws the set's cheek item centred on landmark pair 8/9, scaled to the face and rotated around
 * that same point.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.scale.ScaleInfo;
import com.velvitra.sticker.overlay.StickerSet;

public class PointStickerRenderer extends BaseStickerRenderer implements StickerRenderer {

    public PointStickerRenderer(Context context, SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getCheek());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = nextBitmap();
        if (bitmap != null) {
            ScaleInfo scaleInfo = createScaleInfo(canvas, faceInfo);
            if (faceInfo.landmarks.length == 144) {
                // Only the shorter landmark layout is handled: a 144-value array throws whenever a
                // frame was loaded. Because the check follows nextBitmap, a missing frame returns
                // quietly instead.
                throw new RuntimeException("unsupport sticker");
            }
            int x = (int) (faceInfo.landmarks[8] * scaleInfo.getPositionScale());
            int y = (int) (faceInfo.landmarks[9] * scaleInfo.getPositionScale());
            super.drawAtLandmarks(faceInfo, bitmap, scaleInfo, x, y, canvas);
        }
    }
}
