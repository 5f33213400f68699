/*
 * Draws the set's background item over the whole canvas, or as an edge strip when it is a
 * positioned layer; the face data is not used.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.overlay.StickerSet;

public class StaticStickerRenderer extends BaseStickerRenderer implements StickerRenderer {

    public StaticStickerRenderer(Context context, SurfaceView surfaceView, StickerSet stickerSet) {
        super(context, surfaceView, stickerSet, stickerSet.getBackground());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        // Still advances one frame per call, so an animated background plays whether or not the
        // face moves.
        Bitmap bitmap = nextBitmap();
        if (bitmap != null) {
            super.drawFullCanvas(bitmap, canvas);
        }
    }
}
