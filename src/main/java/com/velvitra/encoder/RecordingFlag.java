package com.velvitra.encoder;

/**
 * Set by the camera view once a frame texture is complete; the video encoder clears it when it
 * has drawn that frame, so each finished frame is encoded once.
 */
public class RecordingFlag {
    /**
     * Set on the view's GL thread, read and cleared on the encoder thread.
     */
    public static volatile boolean frameReady = false;
}
