/*
 * Common camera API implemented by CameraController and CameraWrapper, with listener types for
 * frames and for open and error events. Interface fields are implicitly static and final, so every
 * implementation shares the one FocusManager created here.
 */
package com.velvitra.camera;

import android.hardware.Camera;

import com.velvitra.cache.ByteBlock;

public interface CameraSource {
    static final AspectRatio defaultRatio = null;
    static final FocusManager focusManager = new FocusManager();

    interface FrameListener {
        /**
         * width and height are the preview size the frame was captured at.
         */
        void onFrame(ByteBlock data, int width, int height, CameraSource source);
    }

    interface StateListener {
        void onCameraOpened(CameraSource source);

        /**
         * CameraController passes the caught exception as payload, or null for errors raised by
         * the platform.
         */
        void onCameraError(CameraSource source, int errorCode, Object payload);
    }

    void setCameraFacing(int cameraFacing);

    void close();

    void destroy();

    /**
     * @return 0 前置 / 1 后置
     */
    int getCameraFacing();

    void setAspectRatio(AspectRatio aspectRatio);

    AspectRatio getAspectRatio();

    Camera getCamera();

    void setFrameListener(FrameListener listener);

    void setStateListener(StateListener listener);

    int getPreviewWidth();

    int getPreviewHeight();

    /**
     * @return -90/90
     */
    int getMirrorAngle();

    /**
     * @return 0/1，前置摄像头为 1
     */
    int getMirrorFlag();

    /**
     * 对焦
     *
     * @param x         点击的位置
     * @param y         点击的位置
     * @param winWidth  视图宽度
     * @param winHeight 视图高度
     */
    void focusAt(float x, float y, int winWidth, int winHeight);
}
