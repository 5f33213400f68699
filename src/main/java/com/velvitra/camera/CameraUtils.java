/*
 * Small helpers for focus geometry: integer clamping, rounding a RectF into a Rect, building the
 * matrix between the camera's -1000..1000 driver space and a view, and picking the orientation
 * that matrix uses.
 */
package com.velvitra.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class CameraUtils {
    public static int clamp(int x, int min, int max) {
        // max is tested before min.
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * 构建从相机驱动坐标系（-1000～1000）到视图坐标系的矩阵：
     * 先镜像，再旋转，再缩放，最后平移到视图中心。
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                     int viewWidth, int viewHeight) {
        // 先镜像
        matrix.setScale(mirror ? -1 : 1, 1);
        // 再旋转
        matrix.postRotate(displayOrientation);

        // 驱动坐标系的范围宽度为 2000
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);

        // 后平移
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }


    /**
     * Front cameras use the sensor rotation as is; back cameras subtract 90. Back sensor 90 gives
     * 0, and back sensor 0 gives (360+0-90)%360 = 270.
     */
    public static int getPreviewOrientation(CameraFrameState cameraState) {
        return cameraState.mirrored ? cameraState.rotation : (360 + cameraState.rotation - 90) % 360;
    }
}
