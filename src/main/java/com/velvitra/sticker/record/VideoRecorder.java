package com.velvitra.sticker.record;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

/**
 * Recording state the camera views keep across surface re-creation: whether a recording runs,
 * the EGL context to share with after a resume, the texture drawn each frame and the time of the
 * latest camera frame handed over while recording.
 */
public class VideoRecorder {

    private boolean recording;
    private EGLContext sharedContext;
    /**
     * -1 means no texture has been set yet.
     */
    private int textureId = -1;
    private long frameTimestamp;

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized void updateSharedContext(EGLContext context) {
        sharedContext = context;
    }

    public synchronized void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Called for every camera frame. The timestamp, in SurfaceTexture's nanosecond clock, is kept
     * only while recording.
     */
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (recording && surfaceTexture != null) {
            frameTimestamp = surfaceTexture.getTimestamp();
        }
    }
}
