/*
 * Copies width and height out of an android Camera.Size into public fields.
 */
package com.velvitra.camera;

import android.hardware.Camera;

public class CameraSize {
    public int width;
    public int height;

    CameraSize(Camera.Size size){
        width = size.width;
        height = size.height;
    }
}
