/*
 * Turns a tap point in preview-frame pixels into focus and metering areas in the camera driver's
 * -1000..1000 space, then starts an autofocus pass. applySettings must run first: it copies the
 * capability flags and frame size and stores the inverse of the driver-to-view matrix.
 * computeFocusRect uses that inverse to map a pixel rectangle. Each area list holds one reusable
 * Camera.Area of weight 1 whose rect is overwritten on every tap, and the metering rect is 1.5
 * times the focus size.
 */
package com.velvitra.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.velvitra.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FocusManager {
    /**
     * Holds the inverse matrix, mapping preview pixels to driver coordinates; it is the identity
     * until applySettings runs with a nonzero size.
     */
    private Matrix matrix = new Matrix();
    // 屏幕预览方向（前后统一）
    private int displayOrientation;
    // 是否为前置摄像头（需要镜像）
    private boolean mirrored;
    // 预览图宽高
    public int previewWidth;
    /**
     * Public copies of the frame size, set by applySettings; startFocus uses the sizes passed in
     * to it instead.
     */
    public int previewHeight;

    // 相机信息
    public boolean autoFocusSupported; // 是否支持自动对焦
    public boolean focusAreaSupported;  // 是否支持设置对焦区
    public boolean meteringAreaSupported; // 是否支持设置测光区
    private List<Camera.Area> focusAreas; // 对焦区域列表
    private List<Camera.Area> meteringAreas; // 测光区域列表

    public void applySettings(CameraFrameState cameraState) {
        autoFocusSupported = cameraState.autoFocusSupported;
        focusAreaSupported = cameraState.focusAreaSupported;
        meteringAreaSupported = cameraState.meteringAreaSupported;

        previewWidth = cameraState.frameWidth;
        previewHeight = cameraState.frameHeight;
        mirrored = cameraState.mirrored;
        displayOrientation = CameraUtils.getPreviewOrientation(cameraState);
        // Runs last because it reads the fields assigned above.
        updateMatrix();
    }

    private void setFocusArea(int focusWidth, int focusHeight, int centerX, int centerY,
                              int previewWidth, int previewHeight) {
        // Built once; the rect is rewritten in place, so the same list object is handed to
        // setFocusAreas on every tap.
        if (focusAreas == null) {
            focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(new Rect(), 1));
        }

        // Convert the coordinates to driver format.
        computeFocusRect(focusWidth, focusHeight, 1f, centerX, centerY,
                previewWidth, previewHeight, focusAreas.get(0).rect);
    }

    /**
     * 测光矩形区
     */
    private void setMeteringArea(int focusWidth, int focusHeight, int centerX, int centerY,
                                 int previewWidth, int previewHeight) {
        if (meteringAreas == null) {
            meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(new Rect(), 1));
        }
        computeFocusRect(focusWidth, focusHeight, 1.5f, centerX, centerY,
                previewWidth, previewHeight, meteringAreas.get(0).rect);
        LogUtils.logInfo("CameraFocusManager", "[initializeMeteringAreas] focusWidth : " + focusWidth
                + " focusHeight : " + focusHeight + " x : " + centerX + " y : " + centerY
                + " previewWidth : " + previewWidth + " previewHeight : " + previewHeight);
    }

    /**
     * 计算对焦区域在相机驱动坐标系中的矩形
     *
     * @param coefficient 系数
     * @param centerX     中心点 X 坐标
     * @param centerY     中心点 Y 坐标
     * @param outRect     输出矩形
     */
    private void computeFocusRect(int focusWidth, int focusHeight, float coefficient, int centerX, int centerY,
                                  int previewWidth, int previewHeight, Rect outRect) {
        // Example for metering: a 256x256 area times 1.5 gives 384x384. Centre (640,360) in a
        // 1280x720 frame gives left = clamp(448, 0, 896) = 448 and top = clamp(168, 0, 336) = 168,
        // which keeps the rect inside the frame.
        int width = (int) (focusWidth * coefficient);
        int height = (int) (focusHeight * coefficient);
        int left = CameraUtils.clamp(centerX - width / 2, 0, previewWidth - width);
        int top = CameraUtils.clamp(centerY - height / 2, 0, previewHeight - height);
        RectF rect = new RectF(left, top, left + width, top + height);
        // mapRect stores the bounding box of the mapped corners, so the result stays axis-aligned
        // under rotation.
        matrix.mapRect(rect);
        CameraUtils.rectFToRect(rect, outRect);
    }

    /**
     * 执行相机测光和对焦
     *
     * @param camera 相机
     * @param x      点击中心点位置坐标 X
     * @param y      点击中心点位置坐标 Y
     */
    public void startFocus(Camera camera, int focusWidth, int focusHeight, int x, int y,
                           int previewWidth, int previewHeight) {
        LogUtils.logInfo("CameraFocusManager", "isAutoFocusSupported : " + autoFocusSupported + " isFocusAreaSupported : "
                + focusAreaSupported + " isMeteringAreaSupported: " + meteringAreaSupported);
        // Nothing is sent unless autofocus is supported and both a camera and its parameters are
        // available.
        if (autoFocusSupported) {
            LogUtils.logInfo("CameraFocusManager", "can not support auto focus .");
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters != null) {
                    if (focusAreaSupported) {
                        setFocusArea(focusWidth, focusHeight, x, y, previewWidth, previewHeight);
                        parameters.setFocusAreas(focusAreas);
                        LogUtils.logInfo("CameraFocusManager", "mFocusArea is : " + focusAreas.get(0).rect.toString());
                    } else {
                        LogUtils.logInfo("CameraFocusManager", "can not support set focus area .");
                    }
                    if (meteringAreaSupported) {
                        setMeteringArea(focusWidth, focusHeight, x, y, previewWidth, previewHeight);
                        parameters.setMeteringAreas(meteringAreas);
                    } else {
                        LogUtils.logInfo("CameraFocusManager", "can not support set metering areas .");
                    }
                    try {
                        // Parameters are applied before autoFocus so the new areas take effect;
                        // exceptions from either call are logged and dropped, and the focus result
                        // is ignored.
                        camera.setParameters(parameters);
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.logException("CameraFocusManager", " camera auto focus failed. ", e);
                    }
                }
            }
        }

    }

    /**
     * Builds the driver-to-view matrix and inverts it into the field. Example with 0 orientation,
     * no mirror and a 1280x720 frame: pixel (640,360) maps to driver (0,0). When either size is 0,
     * the field keeps its previous value.
     */
    private void updateMatrix() {
        Matrix matrix = new Matrix();
        if (previewWidth != 0 && previewHeight != 0) {
            CameraUtils.prepareMatrix(matrix, mirrored, displayOrientation, previewWidth, previewHeight);
            // 在使用 Matrix#mapRect 时，最后需要使用它的逆矩阵
            matrix.invert(this.matrix);
        }
    }
}
