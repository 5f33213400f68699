/*
 * Binds an android.hardware.Camera preview to a GL texture and draws through a GPUImage renderer
 * subclass. The outer class turns a rotation in degrees into a GPUImage Rotation and asks the
 * inner renderer to set up the camera's SurfaceTexture. That setup is queued and takes effect only
 * at the next onDrawFrame on the GL thread. Each frame, the inner renderer latches the newest
 * camera frame and runs queued tasks. It then draws any pending bitmap through GLRenderer, steps a
 * recording state machine, and passes the texture and SurfaceTexture to a VideoRecorder.
 */
package com.velvitra.sticker.view;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.velvitra.camera.PreviewSizeListener;
import com.velvitra.filter.GLRenderer;
import com.velvitra.sticker.record.VideoRecorder;
import com.velvitra.utils.TextureUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class CameraFilterRenderer {


  /**
   * Runs on the GLSurfaceView's thread. Its own runOnDrawQueue is filled by addToDrawQueue and
   * drained at the start of each onDrawFrame, and it is separate from the queue that runOnDraw
   * hands tasks to in the superclass.
   */
  public static class CameraTextureRenderer extends GPUImageRenderer {

    private GLSurfaceView glView;
    private SurfaceTexture surfaceTexture;
    private SurfaceTexture.OnFrameAvailableListener frameListener;

    private Queue<Runnable> runOnDrawQueue = new LinkedList<>();

    private PreviewSizeListener sizeListener;
    private int frameWidth;
    private int frameHeight;

    private int textureId;
    private int surfaceTextureId;
    private GLRenderer glRenderer;

    private Bitmap pendingBitmap;

    private VideoRecorder recorder = new VideoRecorder();
    private boolean recording;
    private int recordingState;


    public CameraTextureRenderer(GPUImageFilter filter, GLSurfaceView glView) {
      super(filter);
      this.glView = glView;
    }

    @Override
    public void runOnDraw(Runnable runnable) {
      super.runOnDraw(runnable);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
      ((AspectGLSurfaceView) glView).markReady();
      glRenderer = new GLRenderer();
      // A new GL context holds none of the previous context's textures.
      surfaceTextureId = 0;
      if (sizeListener != null) {
        sizeListener.openCamera(frameWidth, frameHeight);
      }
      // If the recorder is still recording when a new context is created, state 2 makes the next
      // frame pass the new EGL context to the recorder before moving to state 1.
      recording = recorder.isRecording();
      if (recording) {
        this.recordingState = 2;
      } else {
        this.recordingState = 0;
      }
    }

    private byte[] pixelBuffer;

    @Override
    public void onDrawFrame(final GL10 gl10) {
      if (surfaceTexture != null) {
        // Latches the newest camera frame into the SurfaceTexture's texture; this must run on the
        // GL thread whose context created that texture.
        surfaceTexture.updateTexImage();
      }
      synchronized (runOnDrawQueue) {
        // Drained under the queue's lock, so tasks added from other threads run in order on this
        // thread before anything is drawn.
        while (!runOnDrawQueue.isEmpty()) {
          runOnDrawQueue.poll().run();
        }
      }

      if (pixelBuffer != null) {

      }

      if (pendingBitmap != null && !pendingBitmap.isRecycled()) {
        // 显示
        if (textureId == -1) {
          // A texture is created only while textureId holds -1; after that the same texture
          // receives each frame's bitmap upload.
          textureId = TextureUtils.createTexture();
        }
        TextureUtils.loadBitmap(pendingBitmap, textureId);
        glRenderer.draw(textureId, frameWidth, frameHeight);
      }

      // Handle recording (state 0 = off, 1 = on, 2 = resumed)
      if (recording) {
        // For example, when recording turns on from state 0, the frame logs START and moves to 1,
        // and later frames stay at 1. Once recording is false, state 1 or 2 drops to 0.
        switch (recordingState) {
          case 0:
            Log.d("NewGPUImageRenderer", "START recording");
            recordingState = 1;
            break;
          case 2:
            Log.d("NewGPUImageRenderer", "RESUME recording");
            recorder.updateSharedContext(EGL14.eglGetCurrentContext());
            recordingState = 1;
            break;
          case 1:
            break;
          default:
            throw new RuntimeException("unknown status " + recordingState);
        }
      } else {
        switch (recordingState) {
          case 1:
          case 2:
            Log.d("NewGPUImageRenderer", "STOP recording");
            recordingState = 0;
            break;
          case 0:
            break;
          default:
            throw new RuntimeException("unknown status " + recordingState);
        }
      }
      // The recorder gets the texture and SurfaceTexture on every frame, whether or not recording
      // is on.
      recorder.setTextureId(textureId);
      recorder.onFrameAvailable(surfaceTexture);
    }

    @Override
    public void setUpSurfaceTexture(final Camera camera) {
      // Deferred to the next onDrawFrame because glGenTextures and SurfaceTexture creation need
      // the current GL context.
      addToDrawQueue(new Runnable() {
        @Override
        public void run() {
          // A camera bound before, e.g. before a camera switch, gives up its SurfaceTexture and
          // texture.
          if (surfaceTexture != null) {
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{surfaceTextureId}, 0);
          }
          final int[] textures = new int[1];
          GLES20.glGenTextures(1, textures, 0);
          // The SurfaceTexture is made on the GL thread from a texture generated there; its id is
          // kept in surfaceTextureId, not in textureId.
          surfaceTextureId = textures[0];
          surfaceTexture = new SurfaceTexture(textures[0]);
          surfaceTexture.setOnFrameAvailableListener(frameListener);
          try {
            // An IOException here is only printed, and the new SurfaceTexture stays unattached to
            // the camera.
            camera.setPreviewTexture(surfaceTexture);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      });
    }


    public void addToDrawQueue(Runnable runnable) {
      synchronized (runOnDrawQueue) {
        runOnDrawQueue.add(runnable);
      }
    }

  }

  public CameraFilterRenderer(CameraTextureRenderer textureRenderer) {
    this.textureRenderer = textureRenderer;
  }

  public void setCamera(Camera camera) {
    configureCamera(camera, 270, false, false);
  }

  public void configureCamera(Camera camera, int rotation, boolean flipHorizontal, boolean flipVertical) {

    // Binding a SurfaceTexture needs API 11 (Honeycomb); on older versions only the rotation below
    // is applied.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      bindCamera(camera);
    }

    // Any value other than 90, 180 or 270, such as 0 or 45, keeps Rotation.NORMAL.
    Rotation _rotation = Rotation.NORMAL;
    switch (rotation) {
      case 90:
        _rotation = Rotation.ROTATION_90;
        break;
      case 180:
        _rotation = Rotation.ROTATION_180;
        break;
      case 270:
        _rotation = Rotation.ROTATION_270;
        break;
    }
    textureRenderer.setRotation(_rotation, flipHorizontal, flipVertical);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void bindCamera(Camera camera) {
    textureRenderer.setUpSurfaceTexture(camera);
  }

  private CameraTextureRenderer textureRenderer;
}
