/*
 * Contract a preview view meets for CameraController: it reports surface readiness and size,
 * requests a surface and receives the chosen preview size.
 */
package com.velvitra.camera;

import java.io.IOException;

/**
 * 相机预览视图接口
 */
public interface CameraPreviewView {
    void setOpener(PreviewSizeListener opener);

    void onPreviewSizeChosen(CameraSource camera, int width, int height) throws IOException;

    boolean isSurfaceReady();

    int getHeight();

    int getWidth();

    void requestSurface();
}
