package com.velvitra.sticker.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.baidu.idl.facesdk.FaceInfo;
import com.faceswap.sticker.R;
import com.velvitra.app.VelviTraApp;
import com.velvitra.filter.FilterChangeListener;
import com.velvitra.sticker.record.VideoRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraGLSurfaceView2Test {
    private CameraGLSurfaceView2 view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
}
