/*
 * Acts as its own GL renderer and draws the camera preview through a face-beautify stage, an
 * optional GPU filter and a final screen pass. initView must run first: it configures GL, installs
 * this view as renderer in when-dirty mode and creates the beautifier and filter pipeline. Other
 * threads reach the GL thread through two queues. runOnDraw tasks, such as camera binding and
 * filter swaps, run before each frame draws, and runAfterDraw tasks, such as the snapshot pixel
 * read, run after it. Horizontal swipes step through the filter list. Drawn frames are signalled
 * to a video encoder once one is attached.
 */
package com.velvitra.sticker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.FilePaths;
import com.velvitra.app.activity.ShareActivity;
import com.velvitra.camera.CameraPreviewView;
import com.velvitra.camera.CameraSource;
import com.velvitra.camera.PreviewSizeListener;
import com.velvitra.encoder.VideoEncoder;
import com.velvitra.encoder.RecordingFlag;
import com.velvitra.filter.FilterChangeListener;
import com.velvitra.filter.GLRenderer;
import com.velvitra.filter.gpu.FilterFactory;
import com.velvitra.filter.gpu.GPUFilter;
import com.velvitra.render.FaceBeautifier;
import com.velvitra.render.FilterPipeline;
import com.velvitra.sticker.record.VideoRecorder;
import com.velvitra.utils.BitmapUtils;
import com.velvitra.utils.DensityUtil;
import com.velvitra.utils.TaskExecutor;
import com.faceswap.sticker.R;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraGLSurfaceView2 extends GLSurfaceView
    implements GLSurfaceView.Renderer, CameraPreviewView {


  /**
   * runOnDrawQueue runs at the start of each frame. runAfterDrawQueue runs after the frame is
   * drawn to the default framebuffer, so a pixel read there sees the finished image.
   */
  private final Queue<Runnable> runOnDrawQueue = new LinkedList<>();
  private final Queue<Runnable> runAfterDrawQueue = new LinkedList<>();

  private int frameWidth = 0;
  private int frameHeight = 0;
  private int cameraTextureId;
  /**
   * Holds the texture last drawn to screen; setVideoEncoder shares this value with the encoder.
   */
  private int frameTextureId;  // output

  private SurfaceTexture surfaceTexture = null;
  private GLRenderer glRenderer;
  private int previewWidth;
  private int previewHeight;
  /**
   * The minimum horizontal travel for a swipe, converted from 30 dp once when the class loads.
   */
  private static final int swipeThreshold = (int) DensityUtil.dpToPx(30);
  private int touchDownX;

  // Common
  private PreviewSizeListener sizeListener;
  private Camera camera;
  private boolean initialized;
  private boolean surfaceRequested;
  private FaceBeautifier beautifier;
  private FilterPipeline filterPipeline;
  private Bitmap faceCoverBitmap;
  private FaceInfo[] faceInfos;
  /**
   * Guards faceCoverBitmap, which setFaceCoverBitmap writes from another thread while onDrawFrame
   * draws and recycles it.
   */
  private Lock bitmapLock = new ReentrantLock();
  private GPUFilter gpuFilter;
  private String[] filterNames;
  private FilterChangeListener filterChangeListener;
  private boolean filterSwitched = false;


  // Video related
  private VideoRecorder recorder;
  private boolean recording;
  private int recordingState;
  private VideoEncoder videoEncoder;

  public CameraGLSurfaceView2(Context context) {
    super(context);
  }

  public CameraGLSurfaceView2(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  /**
   * Volatile because it is written off the GL thread and read in every onDrawFrame.
   */
  private volatile boolean cameraOpened = false;


  /**
   * GLSurfaceView requires the client version and config chooser to be set before setRenderer.
   * onPause, onSurfaceCreated and onSurfaceChanged dereference the beautifier and filterPipeline
   * created here, so this must run first.
   */
  public void initView(VideoRecorder recorder) {
    setEGLContextClientVersion(2);
    setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    getHolder().setFormat(PixelFormat.RGBA_8888);
    setRenderer(this);
    // In RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender or a surface change, so
    // queued tasks wait for one.
    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    requestRender();

    setUpVideoEncoder(recorder);

    filterNames = getContext().getResources().getStringArray(R.array.filter_name);
    beautifier = new FaceBeautifier();
    filterPipeline = new FilterPipeline();
  }

  public void setCameraOpenStatus(boolean status) {
    this.cameraOpened = status;
  }

  @Override
  public void onPause() {
    super.onPause();

    if (gpuFilter != null) {
      gpuFilter.destroy();
    }

    beautifier.destroy();
    filterPipeline.release();
  }

  public void markReady() {
    initialized = true;
  }

  @Override
  public boolean isSurfaceReady() {
    return initialized;
  }


  @Override
  public void requestSurface() {
    surfaceRequested = true;
  }


  @Override
  public void setOpener(PreviewSizeListener callback) {
    this.sizeListener = callback;
  }

  @Override
  public void onPreviewSizeChosen(final CameraSource cameraSource, int width, int height) throws IOException {
    // The chosen size is not kept; only the camera's binding to a new SurfaceTexture is queued for
    // the next frame.
    this.camera = cameraSource.getCamera();
    setUpSurfaceTexture(this.camera);
  }

  public void notifySizeChanged() {
    // Runs on the GL thread with the view's current size, so setOpener must have been called
    // first.
    queueEvent(new Runnable() {
      @Override
      public void run() {
        sizeListener.openCamera(getWidth(), getHeight());
        requestRender();
      }
    });
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {

    final int moveX = (int) event.getX();

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // A new gesture clears filterSwitched, so each touch-down allows at most one filter
          // switch.
          filterSwitched = false;
          touchDownX = moveX;
          break;
        case MotionEvent.ACTION_MOVE: {
          if (!filterSwitched && filterNames != null && filterNames.length > 0) {
            int offset = moveX - touchDownX;
            // Movement within the threshold either way is ignored. With a 90 px threshold, a
            // touch-down at x=100 and a move to x=200 give an offset of 100, which steps to the
            // next filter. A move to x=50 gives -50 and does nothing.
            if (Math.abs(offset) <= swipeThreshold) {
              break;
            }

            // The current index lives in the static VelviTraApp.sFilterIndex, not in this view.
            int filterIndex = VelviTraApp.sFilterIndex;
            if (offset > swipeThreshold) {
              filterIndex += 1;
            } else if (offset < -swipeThreshold) {
              filterIndex -= 1;
            }
            int len = filterNames.length;
            // Java's % keeps the sign of the dividend, so adding len and taking % again wraps into
            // 0..len-1; with len 5, index 0 swiped left gives (-1 % 5 + 5) % 5 = 4.
            filterIndex = (filterIndex % len + len) % len;
            VelviTraApp.sFilterIndex = filterIndex;
            if (filterChangeListener != null) {
              filterChangeListener.onFilterChanged(filterIndex);
            }

            // Reads VelviTraApp.sFilterIndex after it has been updated, so the filter created
            // matches the index passed to the listener.
            GPUFilter gpuFilter = FilterFactory.createFilter(VelviTraApp.getAppContext(), filterNames[VelviTraApp.sFilterIndex]);
            // The local gpuFilter shadows the field; setFilter swaps it in and destroys the old
            // filter on the GL thread.
            setFilter(gpuFilter);
            filterSwitched = true;
          }

        }
        break;
        default:
          break;
      }
    // Every event is consumed, which keeps the gesture's MOVE events coming to this view.
    return true;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int tempWidth = MeasureSpec.getSize(widthMeasureSpec);
    int tempHeight = MeasureSpec.getSize(heightMeasureSpec);
    // frameWidth and frameHeight start at 0. The spec sizes are used unchanged unless both are
    // nonzero, in which case one side shrinks to the frame ratio.
    if (frameWidth != 0 && frameHeight != 0) {

      if (tempWidth < tempHeight * frameWidth / frameHeight) {
        tempHeight = tempWidth * frameHeight / frameWidth;
      } else {
        tempWidth = tempHeight * frameWidth / frameHeight;
      }

      Log.d("FaceCamera", "setMeasuredDimension=" + tempWidth + ":" + tempHeight);
      setMeasuredDimension(tempWidth, tempHeight);
    } else {
      setMeasuredDimension(tempWidth, tempHeight);
    }
  }

  /**
   * Video recording
   */

  public void setUpVideoEncoder(VideoRecorder recorder) {
    this.recorder = recorder;
    // -1 is not a state onDrawFrame accepts, so onSurfaceCreated must replace it with 0 or 2
    // before the first frame is drawn.
    this.recordingState = -1;
    this.recording = false;
  }


  // ================================ Image capture ====================================
  public void shareSnapshot(final Activity activity) {

    // Runs off the UI and GL threads, so it can block on the semaphore while the GL thread reads
    // the pixels.
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // Starts with no permits, so acquire below blocks until the after-draw task releases one.
        final Semaphore finished = new Semaphore(0);

        // Acquire the OpenGL buffer in order to generate a Bitmap of the screen area.
        final ByteBuffer buf = ByteBuffer.allocateDirect(previewWidth * previewHeight * 4);
        buf.position(0);

        // The read is queued for after the next drawn frame, where the context is current and the
        // frame is complete. If the camera is closed, onDrawFrame returns before the after-draw
        // queue, so the read waits for a frame drawn with the camera open.
        CameraGLSurfaceView2.this.runAfterDraw(new Runnable() {
          @Override
          public void run() {
            // Four RGBA bytes per pixel fill the buffer; a 1080x1920 surface needs 8,294,400
            // bytes.
            GLES20.glReadPixels(0, 0, previewWidth, previewHeight, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buf);
            finished.release();
          }
        });

        try {
          finished.acquire();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        // Generate a Bitmap from the buffer and save it to a file.
        final Bitmap bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);

        bitmap.copyPixelsFromBuffer(buf);

        buf.clear();

        // glReadPixels returns rows from the bottom of the framebuffer up, so the bitmap is upside
        // down until it is turned here.
        Bitmap rotatedBitmap = BitmapUtils.rotateBitmap(180, true, bitmap);
        BitmapUtils.saveBitmap(rotatedBitmap, FilePaths.getTempImagePath());

        Intent shareIntent = new Intent(activity, ShareActivity.class);
        shareIntent.putExtra("video_play_path", FilePaths.getTempImagePath());
        shareIntent.putExtra("ext_from", 0);
        activity.startActivity(shareIntent);
      }
    });
  }

  public void applyFaceBeauty(final Bitmap bitmap, final int[] faceBeautyPointArray, final int numFaces,
                              final int faceOrientation, final double cameraHeight, final double cameraWidth,
                              final double faceScaledWidth, final double faceScaledHeight) {
    beautifier.applyFaceBeauty(bitmap, faceBeautyPointArray, numFaces, faceOrientation, cameraHeight, cameraWidth,
        faceScaledWidth, faceScaledHeight);
  }

  public void releaseBeauty() {
    this.beautifier.releaseBeauty();
  }

  @Override
  public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
    // A new GL context holds nothing from a previous one, so the beautifier, the screen renderer
    // and any kept filter are set up again here.
    beautifier.init();
    markReady();

    glRenderer = new GLRenderer();
    glRenderer.setScaleMode(GLRenderer.ScaleMode.NONE);
    if (sizeListener != null) {
      // previewWidth and previewHeight hold the last size from onSurfaceChanged, which is 0 before
      // the first change.
      sizeListener.openCamera(previewWidth, previewHeight);
    }
    // If the recorder is still recording when the context is recreated, it gets state 2, so the
    // next frame hands it the new EGL context.
    recording = recorder.isRecording();
    if (recording) {
      this.recordingState = 2;
    } else {
      this.recordingState = 0;
    }

    if (gpuFilter != null) {
      gpuFilter.init();
    }
    // Depth and stencil tests are off for these 2D passes, and blending is on.
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    GLES20.glDisable(GLES20.GL_STENCIL_TEST);
    GLES20.glEnable(GLES20.GL_BLEND);
  }

  @Override
  public void onSurfaceChanged(GL10 glUnused, final int width, final int height) {
    // Every stage and the read-back in shareSnapshot use this size. An existing filter is resized
    // here; a filter swapped in later is sized by setFilter.
    beautifier.setSize(width, height);
    filterPipeline.setSize(width, height);
    previewWidth = width;
    previewHeight = height;
    if (gpuFilter != null) {
      gpuFilter.setOutputSize(previewWidth, previewHeight);
    }
  }


  /**
   * Destroying and initializing filters need the GL context, so the swap runs as a draw task. The
   * requestRender call makes a frame run it in when-dirty mode.
   */
  public void setFilter(final GPUFilter filter) {
    runOnDraw(new Runnable() {
      @Override
      public void run() {
        final GPUFilter oldFilter = gpuFilter;
        gpuFilter = filter;
        if (oldFilter != null) {
          oldFilter.destroy();
        }

        gpuFilter.init();
        gpuFilter.setOutputSize(previewWidth, previewHeight);
      }
    });
    requestRender();
  }


  private boolean drawEnabled = true;

  public void setDrawEnabled(boolean enabled) {
    this.drawEnabled = enabled;
  }

  @Override
  public void onDrawFrame(GL10 glUnused) {

    if (surfaceTexture != null) {
      // Latches the newest camera frame into cameraTextureId before queued tasks and the render
      // passes use it.
      surfaceTexture.updateTexImage();
    }

    synchronized (runOnDrawQueue) {
      while (!runOnDrawQueue.isEmpty()) {
        runOnDrawQueue.poll().run();
      }
    }

    // When the camera is not open, queued tasks still run but only a clear is drawn and
    // after-draw tasks wait.
    if (!cameraOpened) {
      GLES20.glClearColor(0f, 0f, 0f, 0f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      return;
    }


    // 渲染人脸
    bitmapLock.lock();
    // Each face cover bitmap is drawn once and then recycled. Later frames skip this step until
    // setFaceCoverBitmap supplies a new bitmap, while the beautifier's output texture is still
    // used.
    if (faceCoverBitmap != null && !faceCoverBitmap.isRecycled()) {
      float[] transformMatrix = new float[16];
      surfaceTexture.getTransformMatrix(transformMatrix);
      beautifier.drawFaceCover(cameraTextureId, faceCoverBitmap, faceInfos, transformMatrix);
      faceCoverBitmap.recycle();
    }
    bitmapLock.unlock();

    frameTextureId = beautifier.getOutputTexture();

    // 渲染滤镜
    if (gpuFilter != null) {
      filterPipeline.render(frameTextureId, gpuFilter);
      frameTextureId = filterPipeline.getTexture();
    }

    // 渲染到屏幕上
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    // Binding framebuffer 0 sends the final draw to the window surface, whichever framebuffer was
    // bound before.
    glRenderer.draw(frameTextureId, previewWidth, previewHeight);


    synchronized (runAfterDrawQueue) {
      while (!runAfterDrawQueue.isEmpty()) {
        runAfterDrawQueue.poll().run();
      }
    }


    // Handle recording (state 0 = off, 1 = on, 2 = resumed)
    if (recording) {
      // For example, recording that resumes after a context change goes from state 2 to 1 and
      // re-shares the current EGL context. When recording ends, state 1 or 2 drops to 0.
      switch (recordingState) {
        case 0:
          Log.d("FaceCamera", "START recording");
          recordingState = 1;
          break;
        case 2:
          Log.d("FaceCamera", "RESUME recording");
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
          Log.d("FaceCamera", "STOP recording");
          recordingState = 0;
          break;
        case 0:
          break;
        default:
          throw new RuntimeException("unknown status " + recordingState);
      }
    }

    // Non-null only after setVideoEncoder with an encoder. Each drawn frame then sets the shared
    // flag and notifies the encoder.
    if (videoEncoder != null) {
      RecordingFlag.frameReady = true;
      videoEncoder.frameAvailable();
    }
  }


  /**
   * Takes the same lock onDrawFrame holds while drawing and recycling, so the bitmap is not
   * replaced mid-draw.
   */
  public void setFaceCoverBitmap(Bitmap bitmap) {
    bitmapLock.lock();
    this.faceCoverBitmap = bitmap;
    bitmapLock.unlock();
  }

  public void setFaceInfos(FaceInfo[] faceInfos) {
    this.faceInfos = faceInfos;
  }


  /**
   * Each call generates a new texture and SurfaceTexture on the GL thread. The frame listener does
   * nothing, so new camera frames reach the screen only when a render is requested.
   */
  public void setUpSurfaceTexture(final Camera camera) {
    runOnDraw(new Runnable() {
      @Override
      public void run() {
        final int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        cameraTextureId = textures[0];

        surfaceTexture = new SurfaceTexture(cameraTextureId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
          @Override
          public void onFrameAvailable(SurfaceTexture surfaceTexture) {

          }
        });
        try {
          // Any exception from binding is printed, and the SurfaceTexture stays unattached to the
          // camera.
          camera.setPreviewTexture(surfaceTexture);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }


  /**
   * Enqueues under the queue's own lock, the same lock onDrawFrame holds while draining.
   */
  public void runOnDraw(final Runnable runnable) {
    synchronized (runOnDrawQueue) {
      runOnDrawQueue.add(runnable);
    }
  }

  public void runAfterDraw(final Runnable runnable) {
    synchronized (runAfterDrawQueue) {
      runAfterDrawQueue.add(runnable);
    }
  }

  public void setVideoEncoder(final VideoEncoder encoder) {
    // Runs on the GL thread, so eglGetCurrentContext returns this view's context and
    // frameTextureId is the last frame's texture at that moment. Passing null stops frame
    // notifications.
    queueEvent(new Runnable() {
      @Override
      public void run() {
        synchronized (this) {
          if (encoder != null) {
            encoder.setSharedContext(EGL14.eglGetCurrentContext(), frameTextureId);
          }
          videoEncoder = encoder;
        }
      }
    });
  }


  public void setIsBeauty(boolean isBeauty) {
    beautifier.setBeautyEnabled(isBeauty);
  }

  public void setFilterChangeListener(FilterChangeListener filterChangeListener) {
    this.filterChangeListener = filterChangeListener;
  }

}
