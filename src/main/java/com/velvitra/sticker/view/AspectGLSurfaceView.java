/*
 * Shows a camera preview in a GL surface sized to the camera frame's aspect ratio. The constructor
 * wraps a GPUImage-based CameraTextureRenderer in a CameraFilterRenderer and installs the inner
 * renderer for drawing; that renderer calls markReady when its surface is created.
 * onPreviewSizeChosen stores the camera and frame size. onMeasure uses that size to shrink one
 * side of the view, and the camera goes to the renderer to be bound.
 */
package com.velvitra.sticker.view;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.velvitra.camera.CameraPreviewView;
import com.velvitra.camera.CameraSource;
import com.velvitra.camera.PreviewSizeListener;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class AspectGLSurfaceView extends GLSurfaceView
    implements CameraPreviewView {

  private int frameWidth;
  private int frameHeight;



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
    // The frame size is read only by onMeasure, so it changes the view's shape at the next measure
    // pass.
    this.camera = cameraSource.getCamera();
    this.frameWidth = width;
    this.frameHeight = height;

    if (renderer != null) {
      // Queues the binding of the camera's preview to a SurfaceTexture for the GL thread, with a
      // 270-degree rotation and no flips.
      renderer.setCamera(camera);
    }
  }

  /**
   * Calls the listener on the GL thread, so setOpener must have been called before
   * this.
   */
  public void notifySizeChanged() {
    queueEvent(new Runnable() {
      @Override
      public void run() {
        sizeListener.openCamera(getWidth(), getHeight());
        requestRender();
      }
    });
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int tempWidth = MeasureSpec.getSize(widthMeasureSpec);
    int tempHeight = MeasureSpec.getSize(heightMeasureSpec);
    if (frameWidth != 0 && frameHeight != 0) {

      // Compares the width the frame ratio needs at full height with the width available. With
      // 1080x1920 available and a 480x640 frame, 1920*480/640 = 1440 exceeds 1080, so the height
      // becomes 1080*640/480 = 1440 and the view is 1080x1440. Integer division truncates.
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

  private PreviewSizeListener sizeListener;
  private Camera camera;
  private CameraFilterRenderer renderer;
  private boolean surfaceRequested;
  private boolean initialized;

  /**
   * The renderer draws on this view's GL thread and binds the cameras attached to it.
   */
  protected AspectGLSurfaceView(Context context) {
    super(context);
    CameraFilterRenderer.CameraTextureRenderer textureRenderer =
        new CameraFilterRenderer.CameraTextureRenderer(new GPUImageFilter(), this);
    renderer = new CameraFilterRenderer(textureRenderer);
    // GLSurfaceView requires the client version to be set before setRenderer.
    setEGLContextClientVersion(2);
    setRenderer(textureRenderer);
  }
}
