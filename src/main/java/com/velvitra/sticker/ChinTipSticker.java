/*
 * Draws the current frame at one landmark point with no offset. That point is indices 114/115 when
 * the landmark array holds 144 values and 8/9 for any other length, each multiplied by
 * positionScale. Drawing and scaling are left to the base renderer's drawAtLandmarks.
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
 * 下巴下部分
 */
public class ChinTipSticker extends BaseStickerRenderer implements StickerRenderer {

    public ChinTipSticker(Context context,
                        SurfaceView surfaceView, StickerSet stickerSet) {
        // Frames come from the set's mustache item.
        super(context, surfaceView, stickerSet, stickerSet.getMustache());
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
        // A non-144 array must still hold at least ten values, or reading index 9 throws
        // ArrayIndexOutOfBoundsException.
        if (faceInfo.landmarks.length == 144) {
            x = (int) (faceInfo.landmarks[114] * scaleInfo.getPositionScale());
            y = (int) (faceInfo.landmarks[115] * scaleInfo.getPositionScale());
        } else {
            x = (int) (faceInfo.landmarks[8] * scaleInfo.getPositionScale());
            y = (int) (faceInfo.landmarks[9] * scaleInfo.getPositionScale());
        }
        // x and y are already in canvas coordinates.
        super.drawAtLandmarks(faceInfo, bitmap, scaleInfo, x, y, canvas);
    }

}
