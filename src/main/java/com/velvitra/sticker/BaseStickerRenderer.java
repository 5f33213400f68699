/*
 * Shared drawing logic for sticker items tied to a detected face. nextBitmap cycles through an
 * item's numbered frames via BitmapLoader and wraps back to frame 0 when a frame is missing.
 * createScaleInfo pairs a position scale (canvas width over the set's reference width) with a
 * sticker scale computed from the face size in landmarks. Subclasses choose an anchor and call
 * drawAtLandmarks or drawBitmap, which rotate the frame with the face and skip faces whose third
 * head-pose value is beyond 89 either way, or call drawFullCanvas for backgrounds.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.cache.BitmapLoader;
import com.velvitra.sticker.scale.ScaleInfo;
import com.velvitra.sticker.overlay.LayerItem;
import com.velvitra.sticker.overlay.Position;
import com.velvitra.sticker.overlay.StickerItem;
import com.velvitra.sticker.overlay.StickerSet;

public class BaseStickerRenderer {

    protected int referenceWidth;

    protected StickerSet stickerSet;
    protected StickerItem item;
    protected SurfaceView surfaceView;

    private Context context;
    /**
     * A String.format pattern with one integer conversion for the frame number, or a plain path
     * for a single image.
     */
    private String pathFormat = null;
    /**
     * Starts at -1 so the first nextBitmap call loads frame 0.
     */
    private int frameIndex = -1;
    private Paint paint;

    public BaseStickerRenderer(Context context, SurfaceView surfaceView, StickerSet stickerSet, StickerItem item) {
        this.context = context;
        this.surfaceView = surfaceView;
        // The reference width comes from the set, and getCanvasScale divides by it, so
        // zero gives an infinite scale.
        this.referenceWidth = stickerSet.getReferenceWidth();
        this.stickerSet = stickerSet;
        this.item = item;
        setPathFormat(item.getPath());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    protected void setPathFormat(String pathFormat) {
        this.pathFormat = pathFormat;
    }

    /**
     * Advances one frame per call and restarts at 0 when the new frame fails to load. Frames 0..4
     * load as 0,1,2,3,4; then 5 is missing and frame 0 is shown again. Returns null only when
     * frame 0 also fails, or when the failed try was already frame 0.
     */
    protected Bitmap nextBitmap() {
        frameIndex++;
        Bitmap bitmap = loadBitmap();
        if (bitmap == null && frameIndex != 0) {
            frameIndex = 0;
            bitmap = loadBitmap();
        }
        return bitmap;
    }

    private Bitmap loadBitmap() {
        // A path without % has a single image, so the index is pinned to 0; String.format then
        // returns the path unchanged and ignores the extra argument.
        if (pathFormat.indexOf("%") == -1) {
            frameIndex = 0;
        }
        String assetFile = String.format(pathFormat, frameIndex);
        return BitmapLoader.getInstance(context)
                .load(assetFile, stickerSet.isEnabled());
    }

    protected float getCanvasScale(Canvas canvas) {
        // Maps landmark coordinates onto the canvas: for example, a 1080-pixel canvas with
        // reference width 720 gives 1.5.
        return 1.0f * canvas.getWidth() / referenceWidth;
    }

    /**
     * The rotation pivot is a fixed landmark pair, values 114/115 in the 144-value layout and 8/9
     * otherwise, scaled into canvas pixels; x and y stay the sticker centre.
     */
    protected void drawAtLandmarks(FaceInfo faceInfo, Bitmap bitmap, ScaleInfo scaleInfo, int x, int y, Canvas canvas) {
        int centerX = 0, centerY = 0;
        if (faceInfo.landmarks.length == 144) {
            centerX = (int) (faceInfo.landmarks[114] * scaleInfo.getPositionScale());
            centerY = (int) (faceInfo.landmarks[115] * scaleInfo.getPositionScale());
        } else {
            centerX = (int) (faceInfo.landmarks[8] * scaleInfo.getPositionScale());
            centerY = (int) (faceInfo.landmarks[9] * scaleInfo.getPositionScale());
        }
        drawBitmap(faceInfo, bitmap, scaleInfo, x, y, centerX, centerY, canvas);
    }

    /**
     * True only when headPose has at least three values and the third is above 89 or below -89;
     * null or shorter arrays are never treated as extreme.
     */
    private boolean isHeadPoseExtreme(FaceInfo faceInfo) {
        if (faceInfo.headPose != null && faceInfo.headPose.length >= 3) {
            if (faceInfo.headPose[2] > 100 - 11 || faceInfo.headPose[2] < 11 - 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * x and y are the sticker centre and centerX, centerY the rotation pivot, all in canvas
     * pixels. The item offset, item scale and rotation go onto the canvas between save and
     * restore, so they do not carry over into later draws on the same canvas.
     */
    protected void drawBitmap(FaceInfo faceInfo, Bitmap bitmap, ScaleInfo scaleInfo, int x, int y, int centerX, int centerY,
                              Canvas canvas) {
        if (isHeadPoseExtreme(faceInfo)) {
            return;
        }
        // The frame is resized by the face-derived scale: a 200x100 frame at 0.5 becomes 100x50.
        int scaledWidth = (int) (bitmap.getWidth() * scaleInfo.getStickerScale());
        int scaledHeight = (int) (bitmap.getHeight() * scaleInfo.getStickerScale());
        // Turns the centre into the top-left corner: centre (300,400) with size 100x50 starts the
        // box at (250,375).
        x = x - (scaledWidth >> 1);
        y = y - (scaledHeight >> 1);
        float angle = computeRotation(faceInfo);
        canvas.save();
        if (item.getOffsetX() != 0 || item.getOffsetY() != 0) {
            // The offsets are multiplied by the sticker scale, so they grow and shrink with the
            // face just like the bitmap.
            canvas.translate(item.getOffsetX() * scaleInfo.getStickerScale(), item.getOffsetY() * scaleInfo.getStickerScale());
        }
        if (item.getScale() != 1.0f) {
            // scale around the sticker centre
            canvas.scale(item.getScale(), item.getScale(), x + (scaledWidth >> 1), y + (scaledHeight >> 1));
        }
        // Rotates by the angle from computeRotation around the landmark pivot.
        canvas.rotate(angle, centerX, centerY);
        // A set position replaces one coordinate only, snapping the box to that edge; the other
        // coordinate keeps its face-based value.
        if (item.getPosition() != Position.Undefine) {
            Position position = item.getPosition();
            if (position == Position.Top) {
                y = 0;
            } else if (position == Position.Right) {
                x = canvas.getWidth() - scaledWidth;
            } else if (position == Position.Bottom) {
                y = canvas.getHeight() - scaledHeight;
            } else if (position == Position.Left) {
                x = 0;
            }
        }
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(x, y, x + scaledWidth, y + scaledHeight),
                paint);
        canvas.restore();

    }

    /**
     * With no position, or when the item is not a LayerItem, the bitmap is stretched over the
     * whole canvas. A positioned LayerItem fills one canvas side, keeps the bitmap's aspect ratio
     * and is pushed to that edge: a 720x200 bitmap at Bottom on a 1080x1920 canvas is drawn
     * 1080x300 at y 1620.
     */
    protected void drawFullCanvas(Bitmap bitmap, Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int offsetX = 0;
        int offsetY = 0;

        if (item instanceof LayerItem && item.getPosition() != Position.Undefine) {
            Position position = item.getPosition();
            if (position == Position.Top) {
                height = (int) (1.0f * bitmap.getHeight() * canvas.getWidth() / bitmap.getWidth());
            } else if (position == Position.Right) {
                width = (int) (1.0f * bitmap.getWidth() * canvas.getHeight() / bitmap.getHeight());
                offsetX = canvas.getWidth() - width;
            } else if (position == Position.Bottom) {
                height = (int) (1.0f * bitmap.getHeight() * canvas.getWidth() / bitmap.getWidth());
                offsetY = canvas.getHeight() - height;
            } else if (position == Position.Left) {
                width = (int) (1.0f * bitmap.getWidth() * canvas.getHeight() / bitmap.getHeight());
            }
        }

        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(offsetX, offsetY, offsetX + width, offsetY + height),
                paint);
    }

    // Ratio of the face extent (from the landmarks) to the sticker's reference size.
    private float computeFaceScale(int imageWidth, FaceInfo faceInfo, float positionScale) {
        float scale = 1;
        // In the 144-value layout the size is the larger of two spans: between array values 0 and
        // 24 and between values 47 and 13. For example, spans 300 and 360 with imageWidth 600 give
        // scale 0.6.
        if (faceInfo.landmarks.length == 144) {
            int minX = (int) (faceInfo.landmarks[0] * positionScale);
            int maxX = (int) (faceInfo.landmarks[24] * positionScale);
            int minY = (int) (faceInfo.landmarks[47] * positionScale);
            int maxY = (int) (faceInfo.landmarks[13] * positionScale);
            int width = maxX - minX;
            int height = maxY - minY;
            int size = width > height ? width : height;
            scale = size * 1.0f / imageWidth;
        } else {
            int minX = (int) (faceInfo.landmarks[0] * positionScale);
            int maxX = (int) (faceInfo.landmarks[10] * positionScale);
            minX = minX < maxX ? minX : maxX;
            int maxY = (int) (faceInfo.landmarks[1] * positionScale);
            int minY = (int) (faceInfo.landmarks[7] * positionScale);
            maxY = maxY > minY ? maxY : minY;

            int maxXX = (int) (faceInfo.landmarks[6] * positionScale);
            int minXX = (int) (faceInfo.landmarks[12] * positionScale);
            maxXX = maxXX > minXX ? maxXX : minXX;
            int maxYY = (int) (faceInfo.landmarks[13] * positionScale);
            int minYY = (int) (faceInfo.landmarks[13] * positionScale);
            minYY = minYY < maxYY ? minYY : maxYY;
            maxX = (int) ((maxXX - minX) / 0.7f);
            maxY = (int) ((minYY - maxY) / 0.6f);
            int size = maxX > maxY ? maxX : maxY;
            scale = size * 1.0f / imageWidth;
        }
        return scale;
    }

    /**
     * The set's size is the divisor in computeFaceScale, so a face span equal to it gives sticker
     * scale 1.
     */
    protected ScaleInfo createScaleInfo(Canvas canvas, FaceInfo faceInfo) {
        return createScaleInfoFor(canvas, stickerSet.getSize(), faceInfo);
    }

    private ScaleInfo createScaleInfoFor(Canvas canvas, int width, FaceInfo faceInfo) {
        ScaleInfo scaleInfo = new ScaleInfo();
        // Position scale is set first because the face scale reads it back to map landmarks into
        // canvas pixels.
        scaleInfo.setPositionScale(getCanvasScale(canvas));
        scaleInfo.setStickerScale(computeFaceScale(width, faceInfo, scaleInfo.getPositionScale()));
        return scaleInfo;
    }

    /**
     * Returns the angle in degrees of the line between two landmark points; atan keeps it within
     * -90..90. Points (100,200) and (200,250) give slope 0.5 and about 26.6 degrees. Equal x
     * values make the slope infinite, so the result is ±90, and two identical points give NaN. Raw
     * landmark values are enough here because a uniform scale does not change the angle.
     */
    protected float computeRotation(FaceInfo faceInfo) {
        float x1, y1, x2, y2;
        if (faceInfo.landmarks.length == 144) {
            x1 = faceInfo.landmarks[44];
            y1 = faceInfo.landmarks[45];
            x2 = faceInfo.landmarks[86];
            y2 = faceInfo.landmarks[87];
        } else {
            x1 = faceInfo.landmarks[0];
            y1 = faceInfo.landmarks[1];
            x2 = faceInfo.landmarks[6];
            y2 = faceInfo.landmarks[7];
        }
        double k = (y2 - y1) / (x2 - x1);
        double arc = Math.atan(k);
        return (float) (arc * 180 / Math.PI);
    }

    public StickerItem getItem() {
        return item;
    }
}
