/*
 * Each sticker draws itself for one face onto a canvas and exposes its item.
 */
package com.velvitra.sticker;

import android.graphics.Canvas;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.overlay.StickerItem;

public interface StickerRenderer {

    void draw(FaceInfo faceInfo, Canvas canvas);

    StickerItem getItem();
}
