package com.velvitra.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;

import com.velvitra.cache.ByteBlock;
import com.velvitra.sticker.record.VideoRecorder;
import com.velvitra.sticker.view.CameraGLSurfaceView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of CameraWrapper on shadow cameras. Id 0 is the front camera and id 1 the back
 * one, and each offers 1920x1080, 640x480 and 1280x720.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraWrapperTest {
    private CameraGLSurfaceView2 view;
    private CameraWrapper camera;
    private final List<String> events = new ArrayList<>();
    private ByteBlock frame;
    private int frameWidth, frameHeight;

    @Before
    public void setUp() throws Exception {
        // AspectRatio keeps each size it chose, and the controller each facing's id, for the life
        // of the class; another test's cameras may have filled them in this JVM.
        for (java.lang.reflect.Field cache : new java.lang.reflect.Field[]{
                AspectRatio.class.getDeclaredField("cache"),
                CameraController.class.getDeclaredField("frontCameraId"),
                CameraController.class.getDeclaredField("backCameraId")}) {
            // The fields are static, so the target object passed to set is null.
            cache.setAccessible(true);
            cache.set(null, null);
        }
        // The front camera is scanned first, so it must not get the back camera's info.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CameraGLSurfaceView2(activity);
        view.initView(new VideoRecorder());
        camera = new CameraWrapper(activity, view);
        camera.setStateListener(new CameraSource.StateListener() {
            @Override
            public void onCameraOpened(CameraSource source) {
                events.add("opened " + source.getPreviewWidth() + "x" + source.getPreviewHeight());
            }

            @Override
            public void onCameraError(CameraSource source, int errorCode, Object payload) {
                events.add("error " + errorCode);
            }
        });
        camera.setFrameListener(new CameraSource.FrameListener() {
            @Override
            public void onFrame(ByteBlock data, int width, int height, CameraSource source) {
                frame = data;
                frameWidth = width;
                frameHeight = height;
            }
        });
    }

    /**
     * Registers a camera's info and gives its parameters three preview sizes, autofocus, and one
     * focus and one metering area.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera device = Camera.open(id);
        Camera.Parameters parameters = device.getParameters();
        ShadowCamera.ShadowParameters shadow = shadowOf(parameters);
        shadow.addSupportedPreviewSize(1920, 1080);
        shadow.addSupportedPreviewSize(640, 480);
        shadow.addSupportedPreviewSize(1280, 720);
        shadow.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        shadow.setMaxNumFocusAreas(1);
        shadow.setMaxNumMeteringAreas(1);
        // Released so that the wrapper's own open of this id finds the camera free.
        device.release();
    }

    /**
     * Without a surface the camera waits; the GL surface's creation opens the front camera at the
     * 16:9 size no taller than 720, and each preview frame reaches the listener while a fresh
     * pooled buffer is queued.
     */
    @Test
    public void surfaceOpensFrontCameraAndFramesReachListener() {
        camera.setCameraFacing(0);
        // With no surface yet, nothing opens and no event arrives.
        assertTrue(events.isEmpty());

        view.onSurfaceCreated(null, null);

        assertEquals("[opened 1280x720]", events.toString());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera device = shadowOf(camera.getCamera());
        assertTrue(device.isPreviewing());
        // The front camera's orientation of 270 shows here as -90 with the mirror flag set; the
        // back camera's 90 stays 90, unmirrored.
        assertEquals(-90, camera.getMirrorAngle());
        assertEquals(1, camera.getMirrorFlag());

        byte[] data = device.getAddedCallbackBuffers().get(0);
        // A 1280x720 preview frame holds full-size luma plus half-size chroma: 1280 * 720 * 3 / 2
        // = 1,382,400 bytes.
        assertEquals(1280 * 720 * 3 / 2, data.length);
        device.invokePreviewCallback(data);
        assertSame(data, frame.getData());
        assertEquals(1280, frameWidth);
        assertEquals(720, frameHeight);
        // Handling the frame queues one more buffer, so two buffers have been added in all.
        assertEquals(2, device.getAddedCallbackBuffers().size());
    }

    /**
     * A tap at the middle of the view sets a focus area and a larger metering area, both centred
     * on the driver's origin, and starts autofocus.
     */
    @Test
    public void tapFocusSetsCentredFocusAndMeteringAreas() {
        camera.setCameraFacing(0);
        view.onSurfaceCreated(null, null);
        assertTrue(camera.isFocusSupported());

        // (640, 360) is the centre of a 1280x720 view, so both areas should sit on the driver's
        // origin of its -1000..1000 grid.
        camera.focusAt(640, 360, 1280, 720);

        Camera.Parameters parameters = camera.getCamera().getParameters();
        Rect focus = parameters.getFocusAreas().get(0).rect;
        Rect metering = parameters.getMeteringAreas().get(0).rect;
        // A tolerance of 1 allows for rounding in the mapping.
        assertTrue(focus.toString(), Math.abs(focus.centerX()) <= 1 && Math.abs(focus.centerY()) <= 1);
        assertTrue(metering.toString(), Math.abs(metering.centerX()) <= 1 && Math.abs(metering.centerY()) <= 1);
        assertTrue(metering.width() > focus.width() && metering.contains(focus));
        assertTrue(shadowOf(camera.getCamera()).hasRequestedAutoFocus());
    }

    /**
     * Switching to the back camera with a new ratio closes the front camera and, through the GL
     * thread, reopens the back one at the 4:3 size with the back camera's angle and no mirror.
     */
    @Test
    public void switchToBackCameraReopensAtNewRatio() throws Exception {
        camera.setCameraFacing(0);
        view.onSurfaceCreated(null, null);
        Camera front = camera.getCamera();

        camera.setAspectRatio(AspectRatio.RATIO_4_3);
        camera.setCameraFacing(1);
        // The reopen happens on the GL thread, so this polls for the second event for at most 100
        // x 50 ms = 5 s.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(50);
        }

        // 640x480 is the only 4:3 size either camera offers.
        assertEquals("[opened 1280x720, opened 640x480]", events.toString());
        assertTrue(shadowOf(front).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, camera.getMirrorAngle());
        assertEquals(0, camera.getMirrorFlag());
    }

    /**
     * Reaches the wrapper's CameraController through its private delegate field.
     */
    private CameraController controller() throws Exception {
        java.lang.reflect.Field delegate = CameraWrapper.class.getDeclaredField("delegate");
        delegate.setAccessible(true);
        return (CameraController) delegate.get(camera);
    }

    /**
     * The size keeps to the caller's height limit, and the back camera, which lacks the front
     * camera's 960x540, gets a size from its own list.
     */
    @Test
    public void previewSizeKeepsHeightLimitAndEachCamerasSizes() throws Exception {
        Camera front = Camera.open(0);
        // Only the front camera gets 960x540.
        shadowOf(front.getParameters()).addSupportedPreviewSize(960, 540);
        front.release();

        // Front camera with a height limit of 540: 960x540 is the 16:9 size within it.
        controller().configure(0, 540);
        view.onSurfaceCreated(null, null);
        controller().configure(1, 540);
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(50);
        }

        assertEquals("[opened 960x540, opened 1280x720]", events.toString());
    }

    /**
     * An open that times out on a held lock gives no permit back, and an open that fails once the
     * camera is open (here after destroy) releases that camera.
     */
    @Test
    public void failedOpenKeepsOnePermitAndReleasesCamera() throws Exception {
        java.lang.reflect.Field field = CameraController.class.getDeclaredField("cameraLock");
        field.setAccessible(true);
        java.util.concurrent.Semaphore lock = (java.util.concurrent.Semaphore) field.get(controller());
        camera.setCameraFacing(0);
        // Holding the only permit makes the wrapper's open time out.
        lock.acquire();
        view.onSurfaceCreated(null, null);
        assertEquals("[error 2]", events.toString());
        // The timed-out open released nothing, so the permit taken here is still the only one out.
        assertEquals(0, lock.availablePermits());
        lock.release();

        // After destroy, the open fails once it holds the camera, so it must release the camera
        // and give the permit back.
        camera.destroy();
        view.onSurfaceCreated(null, null);
        assertNull(camera.getCamera());
        assertEquals(1, lock.availablePermits());
    }
}
