/*
 * Callback through which a preview view asks its camera source to open, passing the view's width
 * and height.
 */
package com.velvitra.camera;

public interface PreviewSizeListener {
    void openCamera(int width, int height);
}
