/*
 * Draws the set's cloth item below a face anchor. Each call takes the next animation frame and
 * scales it to the face. It lowers the anchor landmark by the cloth's distance and draws the frame
 * rotated around the unlowered landmark. The anchor is pair 114/115 in the 144-value layout and
 * 8/9 otherwise.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.scale.ScaleInfo;
import com.velvitra.sticker.overlay.StickerSet;

public class TopStickerRenderer extends BaseStickerRenderer implements StickerRenderer {

    public TopStickerRenderer(Context context, SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getCloth());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        // A null frame means no image could be loaded, so nothing is drawn for this face on this
        // call.
        Bitmap bitmap = nextBitmap();
        if (bitmap != null) {
            ScaleInfo scaleInfo = createScaleInfo(canvas, faceInfo);
            // Moves the anchor down by the distance scaled to the face, so the item sits below
            // the anchor point.
            int offset = (int) (stickerSet.getCloth().getDistance() * scaleInfo.getStickerScale());
            int x, y;
            if (faceInfo.landmarks.length == 144) {
                x = (int) (faceInfo.landmarks[114] * scaleInfo.getPositionScale());
                y = (int) (faceInfo.landmarks[115] * scaleInfo.getPositionScale());
                y += offset;
            } else {
                x = (int) (faceInfo.landmarks[8] * scaleInfo.getPositionScale());
                y = (int) (faceInfo.landmarks[9] * scaleInfo.getPositionScale());
                y += offset;
            }
            // drawAtLandmarks pivots on the unlowered landmark, so the item below swings with the
            // face as it tilts.
            super.drawAtLandmarks(faceInfo, bitmap, scaleInfo, x, y, canvas);
        }
    }

}
