/*
 * Draws the set's left-ear item beside the midpoint of landmark points (0,1) and (6,7). The item
 * is shifted sideways by its distance scaled to the face and rotated around the unshifted
 * midpoint.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.scale.ScaleInfo;
import com.velvitra.sticker.overlay.StickerSet;

public class ShiftedStickerRenderer extends BaseStickerRenderer implements StickerRenderer {

    public ShiftedStickerRenderer(Context context, SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getLeftEar());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = nextBitmap();
        if (bitmap != null) {

            ScaleInfo scaleInfo = createScaleInfo(canvas, faceInfo);
            int offset = (int) (stickerSet.getLeftEar().getDistance() * scaleInfo.getStickerScale());
            if (faceInfo.landmarks.length == 144) {
                // Only the shorter landmark layout is handled; a 144-value array throws once a
                // frame has been loaded.
                throw new RuntimeException("unsupport sticker");
            }
            // Midpoint of the two points, e.g. x values 100 and 300 give 200, before the position
            // scale maps it onto the canvas.
            int x = (int) ((faceInfo.landmarks[0] + (faceInfo.landmarks[6] - faceInfo.landmarks[0]) / 2) * scaleInfo.getPositionScale());
            int y = (int) ((faceInfo.landmarks[1] + (faceInfo.landmarks[7] - faceInfo.landmarks[1]) / 2) * scaleInfo.getPositionScale());
            // Only x is shifted, while the pivot stays at the midpoint, so the item turns around
            // the face as it tilts.
            super.drawBitmap(faceInfo, bitmap, scaleInfo, x + offset, y, x, y, canvas);

        }
    }

}
