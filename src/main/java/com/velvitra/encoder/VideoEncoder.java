package com.velvitra.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.velvitra.filter.GLRenderer;

import java.io.IOException;

/**
 * H.264 track fed through the codec's input surface. The view hands over its EGL context and
 * frame texture; this encoder's own context shares them and draws the texture, as the view draws
 * it to the screen, into the input surface for each frame the view reports.
 */
public class VideoEncoder extends Encoder {

    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;
    /**
     * Bit rate is 0.25 * 25 * width * height; for 720 x 1280 that is 5,760,000 bit/s.
     */
    private static final float BITS_PER_PIXEL = 0.25f;
    /**
     * The config must be recordable to render into the codec's input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final int width;
    private final int height;
    private Surface inputSurface;

    /**
     * Set on the GL thread and taken once by the encoder thread; guarded by this.
     */
    private EGLContext pendingContext;
    private int textureId;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private GLRenderer renderer;

    public VideoEncoder(Muxer muxer, Listener listener, int width, int height) {
        super(muxer, listener);
        // The camera's frame size is landscape; the texture drawn is the portrait screen frame.
        this.width = height;
        // For example, a 1280 x 720 camera size encodes as 720 x 1280.
        this.height = width;
    }

    @Override
    MediaCodec createCodec() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BITS_PER_PIXEL * FRAME_RATE * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // A key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before the codec starts.
        inputSurface = codec.createInputSurface();
        return codec;
    }

    /**
     * Called on the view's GL thread with its current context and the texture it draws each frame
     * into; the encoder thread builds its own context sharing them.
     */
    public void setSharedContext(EGLContext sharedContext, int textureId) {
        synchronized (this) {
            this.pendingContext = sharedContext;
            this.textureId = textureId;
        }
        // Wakes the encoder thread so it builds its context without waiting for a frame; once
        // stopped this returns false and nothing is built.
        frameAvailable();
    }

    @Override
    void onRequest() {
        EGLContext shared;
        synchronized (this) {
            shared = pendingContext;
            // Taken once; each later setSharedContext call rebuilds the EGL state.
            pendingContext = null;
        }
        if (shared != null) {
            setUpEgl(shared);
        }
        // A frame is drawn only while recording, with a surface, and when the view has finished a
        // new frame; otherwise the request only drains.
        if (capturing && eglSurface != null && RecordingFlag.frameReady) {
            RecordingFlag.frameReady = false;
            drawFrame();
        }
    }

    private void setUpEgl(EGLContext shared) {
        // Any earlier context is torn down on this thread before the new one is made.
        releaseEgl();
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        // The first matching config is used.
        EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, new int[1], 0);
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], shared, contextAttribs, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        // The context is current on the encoder thread, so drawFrame and releaseEgl must run
        // there.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        // Draws the frame texture the way the view draws it to the screen.
        renderer = new GLRenderer();
    }

    private void drawFrame() {
        int texture;
        synchronized (this) {
            texture = textureId;
        }
        renderer.draw(texture, width, height);
        // The frame's time, on the same clock as the audio samples, goes with it to the codec.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nowUs() * 1000);
        // The swap hands the frame, with its time, to the codec.
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    @Override
    void signalEndOfStream() {
        // Surface input ends through signalEndOfInputStream, not an empty input buffer.
        codec.signalEndOfInputStream();
    }

    @Override
    void release() {
        // The codec stops before the surface it draws from is released.
        super.release();
        releaseEgl();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    private void releaseEgl() {
        if (eglDisplay == null) {
            return;
        }
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        // Frees this thread's EGL state.
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(eglDisplay);
        eglDisplay = null;
        eglSurface = null;
        eglContext = null;
    }
}
