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
import android.opengl.GLES20;
import android.view.Surface;

import com.velvitra.gl.ProgramLocations;
import com.velvitra.utils.ShaderUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * H.264 track fed through the codec's input surface. The view hands over its EGL context and
 * frame texture; this encoder's own context shares them and draws the texture as a full quad
 * into the input surface for each frame the view reports.
 */
public class VideoEncoder extends Encoder {

    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;
    private static final float BITS_PER_PIXEL = 0.25f;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n"
                    + "attribute vec2 inputTextureCoordinate;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "void main() {\n"
                    + "    gl_Position = vPosition;\n"
                    + "    textureCoordinate = inputTextureCoordinate;\n"
                    + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform sampler2D s_texture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(s_texture, textureCoordinate);\n"
                    + "}\n";
    /**
     * A triangle strip over the whole surface, texture coordinates as the view draws to screen.
     */
    private static final float[] VERTICES = {-1, -1, 1, -1, -1, 1, 1, 1};
    private static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};

    private final int width;
    private final int height;
    private Surface inputSurface;

    private EGLContext pendingContext;
    private int textureId;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private int program, positionAttrib, texCoordAttrib, samplerUniform;
    private FloatBuffer vertexBuffer, texCoordBuffer;

    public VideoEncoder(Muxer muxer, Listener listener, int width, int height) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
    }

    @Override
    MediaCodec createCodec() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BITS_PER_PIXEL * FRAME_RATE * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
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
        frameAvailable();
    }

    @Override
    void onRequest() {
        EGLContext shared;
        synchronized (this) {
            shared = pendingContext;
            pendingContext = null;
        }
        if (shared != null) {
            setUpEgl(shared);
        }
        if (capturing && eglSurface != null && RecordingFlag.frameReady) {
            RecordingFlag.frameReady = false;
            drawFrame();
        }
    }

    private void setUpEgl(EGLContext shared) {
        releaseEgl();
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, new int[1], 0);
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], shared, contextAttribs, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        positionAttrib = GLES20.glGetAttribLocation(program, "vPosition");
        ProgramLocations.requireLocation(positionAttrib, "vPosition");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        ProgramLocations.requireLocation(texCoordAttrib, "inputTextureCoordinate");
        samplerUniform = GLES20.glGetUniformLocation(program, "s_texture");
        vertexBuffer = floatBuffer(VERTICES);
        texCoordBuffer = floatBuffer(TEX_COORDS);
    }

    private void drawFrame() {
        int texture;
        synchronized (this) {
            texture = textureId;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(samplerUniform, 0);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        // The frame's time, on the same clock as the audio samples, goes with it to the codec.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nowUs() * 1000);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    @Override
    void signalEndOfStream() {
        codec.signalEndOfInputStream();
    }

    @Override
    void release() {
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
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(eglDisplay);
        eglDisplay = null;
        eglSurface = null;
        eglContext = null;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
