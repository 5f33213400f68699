package com.velvitra.sticker.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.baidu.idl.facesdk.FaceInfo;
import com.faceswap.sticker.R;
import com.velvitra.app.FilePaths;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.activity.ShareActivity;
import com.velvitra.filter.FilterChangeListener;
import com.velvitra.sticker.record.VideoRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowGLES20;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraGLSurfaceView2Test {
    private Activity activity;
    private CameraGLSurfaceView2 view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CameraGLSurfaceView2(activity);
        view.initView(new VideoRecorder());
    }

    private static FaceInfo face(int points) {
        FaceInfo face = new FaceInfo();
        face.landmarks = new int[points * 2];
        for (int i = 0; i < points; i++) {
            face.landmarks[i * 2] = 200 + (i % 9) * 40;
            face.landmarks[i * 2 + 1] = 300 + (i / 9) * 50;
        }
        return face;
    }

    /**
     * Played as the GL thread: until the camera is open a frame only runs the queued tasks; then a
     * frame draws the camera texture, the faceswap (faces in the 7-point layout left out) and the
     * cover bitmap, which it recycles, and runs the after-draw tasks.
     */
    @Test
    public void frameDrawsCoverOnceCameraIsOpen() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 720, 1280);
        view.setUpSurfaceTexture(Camera.open(0));
        view.applyFaceBeauty(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), face(72).landmarks,
                2, 0, 720, 1280, 0.1, 0.1);
        view.setFaceInfos(new FaceInfo[]{face(72), face(7)});
        Bitmap cover = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.setFaceCoverBitmap(cover);
        final List<String> afterDraw = new ArrayList<>();
        view.runAfterDraw(new Runnable() {
            @Override
            public void run() {
                afterDraw.add("read");
            }
        });

        view.onDrawFrame(null);
        assertFalse(cover.isRecycled());
        assertTrue(afterDraw.isEmpty());

        view.setCameraOpenStatus(true);
        view.onDrawFrame(null);
        assertTrue(cover.isRecycled());
        assertEquals("[read]", afterDraw.toString());

        Bitmap next = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.setFaceCoverBitmap(next);
        view.onDrawFrame(null);
        assertTrue(next.isRecycled());
    }

    private void touch(int action, float x) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 500, 0));
    }

    /**
     * A horizontal swipe past 30dp switches the filter once per gesture and wraps around the
     * filter list in both directions; a shorter move switches nothing.
     */
    @Test
    public void swipeSwitchesFilterOncePerGestureAndWraps() {
        VelviTraApp.sInitState = 0;
        int count = view.getResources().getStringArray(R.array.filter_name).length;
        final List<Integer> changes = new ArrayList<>();
        view.setFilterChangeListener(new FilterChangeListener() {
            @Override
            public void onFilterChanged(int filterIndex) {
                changes.add(filterIndex);
            }
        });

        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_MOVE, 290);
        assertTrue(changes.isEmpty());
        touch(MotionEvent.ACTION_MOVE, 150);
        touch(MotionEvent.ACTION_MOVE, 20);
        touch(MotionEvent.ACTION_DOWN, 20);
        touch(MotionEvent.ACTION_MOVE, 200);

        assertEquals("[" + (count - 1) + ", 0]", changes.toString());
        assertEquals(0, VelviTraApp.sInitState);
    }

    /** GLES20 under Robolectric reads no pixels: this one reads a white 10x10 square at the screen's bottom left. */
    @Implements(GLES20.class)
    public static class ReadPixelsGLES20 extends ShadowGLES20 {
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type,
                                           Buffer pixels) {
            for (int i = 0; i < width * 10 * 4; i++) {
                ((ByteBuffer) pixels).put(i, (byte) (i % (width * 4) < 40 ? 255 : 0));
            }
        }
    }

    /**
     * A photo: the processed frame calls shareSnapshot, which reads the frame after the next draw
     * (rows come bottom-up), saves it upright as the temp JPEG and opens ShareActivity with it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ReadPixelsGLES20.class)
    public void snapshotIsSavedUprightAndShared() throws Exception {
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 90, 160);
        view.setCameraOpenStatus(true);
        File jpeg = new File(FilePaths.getTempImagePath());
        jpeg.delete();

        view.shareSnapshot(activity);
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            view.onDrawFrame(null);
            Thread.sleep(10);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(jpeg.getPath(), started.getStringExtra("video_play_path"));
        Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
        assertEquals(90, saved.getWidth());
        assertEquals(160, saved.getHeight());
        assertTrue(Color.green(saved.getPixel(4, 155)) > 200);
        assertTrue(Color.green(saved.getPixel(85, 155)) < 50);
        assertTrue(Color.green(saved.getPixel(4, 4)) < 50);
    }
}
