/*
 * Drives one android.hardware.Camera for a preview view and hands out its preview frames.
 * configure and setCameraFacing close any open camera, then either open at once or ask the view
 * for a surface; the view later calls openCamera through PreviewSizeListener. openCamera and
 * releaseCamera share a one-permit semaphore. Under it, openCamera finds the camera by facing,
 * sets orientation, flash, white balance and focus, picks a preview size through AspectRatio,
 * tells the view that size, starts the preview with one pooled callback buffer and pushes frame
 * settings into the shared FocusManager. Each frame goes to the FrameListener wrapped in a pooled
 * block.
 */
package com.velvitra.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.velvitra.cache.ByteBlock;
import com.velvitra.cache.ByteBufferPool;
import com.velvitra.cache.PooledByteBlock;
import com.velvitra.sticker.view.AspectGLSurfaceView;
import com.velvitra.sticker.view.CameraGLSurfaceView2;
import com.velvitra.utils.LogUtils;
import com.velvitra.utils.Preconditions;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CameraController implements PreviewSizeListener, CameraSource {

    /**
     * CAMERA_ERROR_OPEN is reported for a NullPointerException during opening and
     * CAMERA_ERROR_EXCEPTION for the other failures; codes from the platform ErrorCallback are
     * passed on unchanged.
     */
    private static final String TAG = "FaceCamera";
    private static final int CAMERA_ERROR_OPEN = 1;
    private static final int CAMERA_ERROR_EXCEPTION = 2;

    private Activity activity;
    private CameraPreviewView preview;
    private Camera camera;
    private int displayOrientation;
    /**
     * Set by applyDisplayOrientation: -90 and 1 for a front camera, 90 and 0 for a back camera.
     */
    private int mirrorAngle;
    private int mirrorFlag;

    /**
     * Id of the camera opened last; getSettings looks up its CameraInfo by this id.
     */
    private int cameraId = 0;
    /**
     * Height limit handed to AspectRatio.getOptimalSize; it stays 720 until configure passes
     * another value.
     */
    private int maxPreviewHeight = 720;
    // 0 为前置，1 为后置
    private int cameraFacing = 0;

    // 摄像头
    private static Integer frontCameraId;
    /**
     * These are static, so ids found by one instance's scan are reused by every instance in the
     * process.
     */
    private static Integer backCameraId;

    /**
     * torchRequested chooses torch or off at open, torchSupported comes from the supported flash
     * modes, and torchActive follows the request once the preview starts. resetFlags clears all
     * three on each release.
     */
    private boolean torchRequested;
    private boolean torchSupported;
    private boolean torchActive;

    private CameraSize previewSize;
    private AspectRatio aspectRatio;
    /**
     * Byte size of one preview frame, computed in openCamera; every callback buffer is obtained at
     * this size.
     */
    private int bufferSize;
    private ByteBufferPool bufferPool;
    private FrameListener frameListener;

    private StateListener stateListener;
    /**
     * One permit, so opening and releasing never overlap. openCamera waits up to 2.5 s for it,
     * while releaseCamera waits without limit.
     */
    private Semaphore cameraLock = new Semaphore(1);

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // With setPreviewCallbackWithBuffer the camera fills only buffers that were added, so
            // a buffer is queued below even when no listener is set and the frame is dropped.
            if (frameListener != null) {
                frameListener.onFrame(new PooledByteBlock(bufferPool, data),
                        previewSize.width, previewSize.height, CameraController.this);
            }
            // A fresh pooled array is queued instead of data, because data has just been handed to
            // the listener inside the block.
            camera.addCallbackBuffer(bufferPool.obtain(bufferSize).getData());
        }
    };

    private Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            LogUtils.logInfo(TAG, "ErrorCallback error=" + error);
            if (stateListener != null) {
                // Platform errors reach the listener with a null payload.
                stateListener.onCameraError(CameraController.this, error, null);
            }
        }
    };

    CameraController(Activity activity, CameraPreviewView preview) {
        Preconditions.requireNotNull(activity, "activity");
        Preconditions.requireNotNull(preview, "activity");
        this.activity = activity;
        this.preview = preview;
        this.bufferPool = new ByteBufferPool(4 * 1024 * 1024);
        // Registers this controller as the view's opener, so the view can call openCamera once its
        // surface is ready.
        preview.setOpener(this);
    }

    @Override
    public void setCameraFacing(int cameraFacing) {
        // Keeps the current height limit and changes only the facing.
        configure(cameraFacing, maxPreviewHeight);
    }

    public void configure(int cameraFacing, int maxPreviewHeight) {
        this.cameraFacing = cameraFacing;
        this.maxPreviewHeight = maxPreviewHeight;
        // Closing first matters because openCamera returns early while a camera is open, so the
        // new facing would never be opened.
        if (camera != null) {
            close();
        }
        // For the two GL view types, only a size notification is sent; any other view opens the
        // camera at once with its current size.
        if (preview.isSurfaceReady()) {
            if (preview instanceof AspectGLSurfaceView) {
                ((AspectGLSurfaceView) preview).notifySizeChanged();
            } else if (preview instanceof CameraGLSurfaceView2) {
                ((CameraGLSurfaceView2) preview).notifySizeChanged();
            } else {
                openCamera(preview.getWidth(), preview.getHeight());
            }
        } else {
            preview.requestSurface();
        }
    }

    @Override
    public void close() {
        releaseCamera();
    }

    @Override
    public void destroy() {
        close();
        // Dropping the listeners stops further callbacks to callers; with activity null, a later
        // open fails in applyDisplayOrientation and is reported as CAMERA_ERROR_OPEN.
        activity = null;
        frameListener = null;
        stateListener = null;
    }

    @Override
    public int getCameraFacing() {
        return cameraFacing;
    }

    @Override
    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @Override
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public int getPreviewWidth() {
        // 0 until a camera has been opened once; releasing does not clear previewSize, so the last
        // chosen size is still reported after close.
        return previewSize != null ? previewSize.width : 0;
    }

    @Override
    public int getPreviewHeight() {
        return previewSize != null ? previewSize.height : 0;
    }

    @Override
    public int getMirrorAngle() {
        return mirrorAngle;
    }

    @Override
    public int getMirrorFlag() {
        return mirrorFlag;
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    private void notifyOpened() {
        if (stateListener != null) {
            stateListener.onCameraOpened(this);
        }
    }

    private void notifyError(int code, Object payload) {
        if (stateListener != null) {
            stateListener.onCameraError(this, code, payload);
        }
    }

    /**
     * Uses a cached id when one is known. Otherwise it scans every camera, recording the last
     * front and back ids it sees. Example: camera 0 faces back and camera 1 faces front;
     * desiredFacing 0 caches both and returns (1, info). With no camera of that facing it returns
     * null, and openCamera then fails at pair.first with CAMERA_ERROR_OPEN.
     */
    private Pair<Integer, Camera.CameraInfo> findCamera(int desiredFacing) {
        Pair<Integer, Camera.CameraInfo> found = null;
        if (desiredFacing == 0 && frontCameraId != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(frontCameraId, info);
            found = new Pair<>(frontCameraId, info);
        } else if (desiredFacing == 1 && backCameraId != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(backCameraId, info);
            found = new Pair<>(backCameraId, info);
        } else {
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = i;
                    if (desiredFacing == 0) {
                        found = new Pair<>(frontCameraId, info);
                    }
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = i;
                    if (desiredFacing == 1) {
                        found = new Pair<>(backCameraId, info);
                    }
                }
            }
        }
        return found;
    }

    @Override
    public void openCamera(int width, int height) {
        boolean locked = false;
        try {
            Log.d(TAG, "tryAcquire");
            // On timeout the RuntimeException is caught below and reported as
            // CAMERA_ERROR_EXCEPTION; locked is still false, so finally releases nothing.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            locked = true;
            // Already open: nothing changes, and finally gives the permit back.
            if (camera != null) {
                return;
            }

            Pair<Integer, Camera.CameraInfo> pair = findCamera(cameraFacing);
            int cameraId = pair.first;
            Camera.CameraInfo info = pair.second;
            this.cameraId = cameraId;

            // Open the camera
            camera = Camera.open(cameraId);
            // All settings are staged on this Parameters object and applied in the single
            // setParameters call below.
            parameters = camera.getParameters();
            applyDisplayOrientation(info, camera);

            // getSupportedFlashModes is null on devices without flash, and torchSupported then
            // stays false.
            if (parameters.getSupportedFlashModes() != null) {
                torchSupported = parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH);
            }

            if (torchSupported) {
                if (torchRequested) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }
            // 自动白平衡
            if (parameters.isAutoWhiteBalanceLockSupported()) {
                LogUtils.logInfo(TAG, "Auto white balance is supported");
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }
            // 自动对焦
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // The size comes from AspectRatio's cache, kept per ratio, height limit and size list.
            previewSize = chooseSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            Log.d(TAG, "openCamera width=" + width + " height=" + height + " previewSize=" + previewSize.width + "x" + previewSize.height);

            // The view learns the size before the preview starts; an IOException it throws is
            // caught below and reported as CAMERA_ERROR_EXCEPTION.
            preview.onPreviewSizeChosen(this, previewSize.width, previewSize.height);

            LogUtils.logInfo(TAG, "getSupportedPreviewFormats=" + camera.getParameters().getSupportedPreviewFormats());
            camera.setParameters(parameters);
            camera.setPreviewCallbackWithBuffer(previewCallback);
            camera.setErrorCallback(errorCallback);
            // The buffer size is read back from the applied parameters. Example: NV21 at 12 bits
            // per pixel and 1280x720 gives 1280*720*12/8 = 1,382,400 bytes.
            int bitsPerPixel = ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat());
            Camera.Size size = camera.getParameters().getPreviewSize();
            int sizeInBits = size.width * size.height * bitsPerPixel;
            bufferSize = sizeInBits / 8;
            // Only one buffer is queued here; each delivered frame queues the next one in
            // previewCallback.
            ByteBlock buffer = bufferPool.obtain(bufferSize);
            camera.addCallbackBuffer(buffer.getData());
            camera.startPreview();
            if (torchSupported) {
                torchActive = torchRequested;
            }
            notifyOpened();

            // Sends frame size, sensor rotation, mirroring and focus support to the FocusManager
            // that all CameraSource implementations share, so focusAt maps taps for this camera.
            focusManager.applySettings(getSettings());
        } catch (NullPointerException e) {
            e.printStackTrace();
            releaseFailedCamera();
            notifyError(CAMERA_ERROR_OPEN, e);
        } catch (IOException e) {
            e.printStackTrace();
            releaseFailedCamera();
            notifyError(CAMERA_ERROR_EXCEPTION, e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            releaseFailedCamera();
            notifyError(CAMERA_ERROR_EXCEPTION, e);
        } catch (InterruptedException e) {
            // The interrupt becomes an unchecked exception; no lock was taken, so none is
            // released in finally.
            throw new RuntimeException("Interrupted while trying to lock camera opening.");
        } finally {
            if (locked) {
                cameraLock.release();
            }
        }
    }

    /**
     * A camera opened by a failed openCamera is released, so the next openCamera opens it afresh.
     * The caller holds cameraLock.
     */
    private void releaseFailedCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Waits without limit for the permit. Torch flags are cleared even when no camera is open, and
     * texture, callbacks and display are detached before release.
     */
    public void releaseCamera() {
        boolean locked = false;
        try {
            cameraLock.acquire();
            locked = true;
            resetFlags();
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewTexture(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.setPreviewCallback(null);
                camera.setPreviewDisplay(null);
                camera.setErrorCallback(null);
                camera.release();
                camera = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            notifyError(CAMERA_ERROR_EXCEPTION, e);
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            if (locked) {
                cameraLock.release();
            }
        }
    }

    private void resetFlags() {
        torchRequested = false;
        torchSupported = false;
        torchActive = false;
    }

    /**
     * Copies the list so the camera's own list is not reordered, and sorts it widest first because
     * getOptimalSize takes the first size that fits. A missing ratio becomes 16:9 and is stored,
     * so getAspectRatio then reports it.
     */
    private CameraSize chooseSize(List<Camera.Size> choices) {
        List<Camera.Size> cameraSizes = new LinkedList<>(choices);
        // 按宽度从大到小排列
        Collections.sort(cameraSizes, (size1, size2) -> size2.width - size1.width);
        if (aspectRatio == null) {
            aspectRatio = AspectRatio.RATIO_16_9;
        }
        return AspectRatio.getOptimalSize(cameraSizes, aspectRatio, maxPreviewHeight);
    }

    private void applyDisplayOrientation(Camera.CameraInfo info, Camera camera) {
        LogUtils.logInfo(TAG, "Camera Orientation: " + info.orientation);
        // Turns the Surface rotation constant into degrees for the formulas below.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int windowRotation = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                windowRotation = 0;
                break;
            case Surface.ROTATION_90:
                windowRotation = 90;
                break;
            case Surface.ROTATION_180:
                windowRotation = 180;
                break;
            case Surface.ROTATION_270:
                windowRotation = 270;
                break;
        }
        LogUtils.logInfo(TAG, "Window Rotation: " + windowRotation);
        // 校正为屏幕显示的方向
        int degrees;
        // Front example: sensor 270 and window 0 give (270+0)%360 = 270, then (360-270)%360 = 90.
        // Back example: sensor 90 and window 90 give (90-90+360)%360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { // 前摄像头要处理镜面反转
            degrees = (info.orientation + windowRotation) % 360;
            degrees = (360 - degrees) % 360;
            mirrorAngle = -90;
            mirrorFlag = 1;
        } else {
            degrees = (info.orientation - windowRotation + 360) % 360;
            mirrorAngle = 90;
            mirrorFlag = 0;
        }
        LogUtils.logInfo(TAG, "Display Orientation: " + degrees);
        camera.setDisplayOrientation(degrees);
        this.displayOrientation = degrees;
    }

    /**
     * 获取相机信息
     *
     * @return 相机信息
     */
    public CameraFrameState getSettings() {
        CameraFrameState state = new CameraFrameState();
        Camera.Size size = camera.getParameters().getPreviewSize();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        state.frameWidth = size.width;
        state.frameHeight = size.height;
        state.rotation = info.orientation;
        state.mirrored = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        size = camera.getParameters().getPictureSize();
        state.pictureWidth = size.width;
        state.pictureHeight = size.height;
        Camera.Parameters cameraParameters = getCamera().getParameters();
        if (cameraParameters != null) {
            state.autoFocusSupported = supportsAutoFocus(cameraParameters);
            state.focusAreaSupported = supportsFocusArea(cameraParameters);
            state.meteringAreaSupported = supportsMeteringArea(cameraParameters);
        }
        return state;
    }

    /**
     * 设备是否支持设置对焦区域
     */
    public boolean supportsFocusArea(Camera.Parameters cameraParameters) {
        if (cameraParameters == null) {
            return false;
        }
        if (cameraParameters.getMaxNumFocusAreas() <= 0) {
            return false;
        }
        return containsValue(Camera.Parameters.FOCUS_MODE_AUTO, cameraParameters.getSupportedFocusModes());
    }

    /**
     * A null list counts as not containing the value.
     */
    public boolean containsValue(String value, List<String> list) {
        return list != null && list.indexOf(value) >= 0;
    }

    /**
     * True when at least one metering area is allowed.
     */
    public boolean supportsMeteringArea(Camera.Parameters cameraParameters) {
        if (cameraParameters != null && cameraParameters.getMaxNumMeteringAreas() > 0) {
            return true;
        }
        return false;
    }

    /**
     * True when FOCUS_MODE_AUTO is among the supported focus modes.
     */
    public boolean supportsAutoFocus(Camera.Parameters cameraParameters) {
        List<String> supportModes = cameraParameters.getSupportedFocusModes();
        return supportModes != null && supportModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }


    /**
     * Filled in openCamera and staged with settings there.
     */
    private Camera.Parameters parameters;

    /**
     * Example: preview 1280x720, view 1080x1920 and a tap at (540,960) give realX = 1280*540/1080
     * = 640 and realY = 720*960/1920 = 360, with a 256 by 256 area. Each call rereads the camera
     * through getSettings.
     */
    @Override
    public void focusAt(float x, float y, int viewWidth, int viewHeight) {
        CameraFrameState state = getSettings();
        int previewWidth = state.frameWidth;
        int previewHeight = state.frameHeight;
        int areaWidth = previewWidth / 5;
        int areaHeight = previewWidth / 5;
        // 视图坐标换算成相机预览坐标
        int realX = (int) (previewWidth * x / viewWidth);
        int realY = (int) (previewHeight * y / viewHeight);
        focusManager.startFocus(camera, areaWidth, areaHeight, realX, realY, previewWidth, previewHeight);
    }
}
