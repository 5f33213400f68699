/*
 * Plain mutable holder for a frame's size, rotation, picture size and camera feature flags.
 */
package com.velvitra.camera;

public class CameraFrameState {
    public int frameWidth;
    public int frameHeight;
    public int rotation;
    public int pictureWidth;
    public int pictureHeight;
    public boolean meteringAreaSupported;
    public boolean focusAreaSupported;
    public boolean mirrored;
    public boolean autoFocusSupported;
}
