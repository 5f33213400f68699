/*
 * Presents the CameraSource API by forwarding each call to a CameraController it builds from the
 * same activity and view. The controller's constructor is package-private, so this class is its
 * public entry point. isFocusSupported is the one addition, and it reads the shared FocusManager.
 */
package com.velvitra.camera;

import android.app.Activity;
import android.hardware.Camera;

/**
 * 包装类，委托给 CameraController
 */
public class CameraWrapper implements CameraSource {
    private CameraSource delegate;

    public CameraWrapper(Activity activity, CameraPreviewView preview) {
        // The view is given this controller as its opener during construction.
        this.delegate = new CameraController(activity, preview);
    }

    @Override
    public void setCameraFacing(int cameraFacing) {
        delegate.setCameraFacing(cameraFacing);
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public int getCameraFacing() {
        return delegate.getCameraFacing();
    }

    @Override
    public void setAspectRatio(AspectRatio ratio) {
        delegate.setAspectRatio(ratio);
    }

    @Override
    public AspectRatio getAspectRatio() {
        return delegate.getAspectRatio();
    }

    @Override
    public Camera getCamera() {
        return delegate.getCamera();
    }

    @Override
    public void setFrameListener(FrameListener frameListener) {
        delegate.setFrameListener(frameListener);
    }

    @Override
    public void setStateListener(StateListener stateListener) {
        delegate.setStateListener(stateListener);
    }

    @Override
    public int getPreviewWidth() {
        return delegate.getPreviewWidth();
    }

    @Override
    public int getPreviewHeight() {
        return delegate.getPreviewHeight();
    }

    @Override
    public int getMirrorAngle() {
        return delegate.getMirrorAngle();
    }

    @Override
    public int getMirrorFlag() {
        return delegate.getMirrorFlag();
    }

    @Override
    public void focusAt(float x, float y, int viewWidth, int viewHeight) {
        delegate.focusAt(x, y, viewWidth, viewHeight);
    }

    /**
     * The flag is set by FocusManager.applySettings after a successful open, so it reads false
     * before any camera has been opened.
     */
    public boolean isFocusSupported() {
        return focusManager != null && focusManager.autoFocusSupported;
    }
}
