/*
 * Draws the nose item's current frame at a single landmark point with no offset. The point depends
 * on the layout: indices 114/115 when the array has 144 values, and 8/9 otherwise. Coordinates are
 * multiplied by positionScale before the base renderer draws.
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
 * 鼻尖
 */
public class NoseTipSticker extends BaseStickerRenderer implements StickerRenderer {

    public NoseTipSticker(Context context,
                          SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getNose());
    }
    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        // A null frame skips the draw, so this sticker leaves the canvas untouched.
        Bitmap bitmap = super.nextBitmap();
        if (bitmap == null) {
            return;
        }
        ScaleInfo scaleInfo = super.createScaleInfo(canvas, faceInfo);

        int x = 0;
        int y = 0;
        // Any length other than 144 falls into the 8/9 branch.
        if (faceInfo.landmarks.length == 144) {
            x = (int) (faceInfo.landmarks[114] * scaleInfo.getPositionScale());
            y = (int) (faceInfo.landmarks[115] * scaleInfo.getPositionScale());
        } else {
            x = (int) (faceInfo.landmarks[8] * scaleInfo.getPositionScale());
            y = (int) (faceInfo.landmarks[9] * scaleInfo.getPositionScale());
        }
        super.drawAtLandmarks(faceInfo, bitmap, scaleInfo, x, y, canvas);
    }
}
