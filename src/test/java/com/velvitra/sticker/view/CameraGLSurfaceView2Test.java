/*
 * Plays the GL thread on the test thread to check CameraGLSurfaceView2 and its helpers: a frame
 * that waits for the camera to open, swipe filter switching, reading a snapshot back into a shared
 * JPEG, AspectGLSurfaceView's camera binding and sizing, and how LandmarkDrawer and FilterPipeline
 * replace their GL objects. Custom GLES20 and Camera shadows record or supply what Robolectric's
 * own shadows drop.
 */
package com.velvitra.sticker.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.idl.facesdk.FaceInfo;
import com.faceswap.sticker.R;
import com.velvitra.app.FilePaths;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.activity.ShareActivity;
import com.velvitra.camera.CameraSource;
import com.velvitra.filter.FilterChangeListener;
import com.velvitra.filter.gpu.GPUFilter;
import com.velvitra.render.FilterPipeline;
import com.velvitra.render.LandmarkDrawer;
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
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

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

    /**
     * Lays the points out on a grid of 9 per row: x is 200 + 40 × column and y is 300 + 50 × row,
     * so point 10 sits at (240, 350) and 72 points fill 8 rows.
     */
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
        // Registering camera info lets Camera.open(0) succeed under ShadowCamera.
        ShadowCamera.addCameraInfo(0, info);
        view.onSurfaceCreated(null, null);
        // Gives the view a 720x1280 surface, which matches the cover bitmap below.
        view.onSurfaceChanged(null, 720, 1280);
        view.setUpSurfaceTexture(Camera.open(0));
        // Sets up the faceswap from a 400x400 image and a 72-point face's landmarks.
        view.applyFaceBeauty(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), face(72).landmarks,
                2, 0, 720, 1280, 0.1, 0.1);
        // The 7-point face is passed along so that the faceswap has to leave it out.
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

        // The camera is still closed, so this frame only runs the queued tasks: the cover stays
        // unrecycled and the after-draw task does not run.
        view.onDrawFrame(null);
        assertFalse(cover.isRecycled());
        assertTrue(afterDraw.isEmpty());

        view.setCameraOpenStatus(true);
        // With the camera open, the frame draws and recycles the cover and runs the after-draw
        // task once.
        view.onDrawFrame(null);
        assertTrue(cover.isRecycled());
        assertEquals("[read]", afterDraw.toString());

        // Each new cover is recycled by the next frame that draws it.
        Bitmap next = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.setFaceCoverBitmap(next);
        view.onDrawFrame(null);
        assertTrue(next.isRecycled());
    }

    private void touch(int action, float x) {
        // Down time and event time are 0 and y is fixed at 500, so only the horizontal distance
        // changes.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 500, 0));
    }

    /**
     * A horizontal swipe past 30dp switches the filter once per gesture and wraps around the
     * filter list in both directions; a shorter move switches nothing.
     */
    @Test
    public void swipeSwitchesFilterOncePerGestureAndWraps() {
        // The filter index is static, so it is reset here because an earlier test may have changed
        // it.
        VelviTraApp.sFilterIndex = 0;
        int count = view.getResources().getStringArray(R.array.filter_name).length;
        final List<Integer> changes = new ArrayList<>();
        view.setFilterChangeListener(new FilterChangeListener() {
            @Override
            public void onFilterChanged(int filterIndex) {
                changes.add(filterIndex);
            }
        });

        touch(MotionEvent.ACTION_DOWN, 300);
        // A 10 px move stays below the threshold, so nothing switches.
        touch(MotionEvent.ACTION_MOVE, 290);
        assertTrue(changes.isEmpty());
        // Moving 150 px left switches once, and going on to x 20 in the same gesture switches no
        // more.
        touch(MotionEvent.ACTION_MOVE, 150);
        touch(MotionEvent.ACTION_MOVE, 20);
        // A new down starts a new gesture; moving 180 px right switches again.
        touch(MotionEvent.ACTION_DOWN, 20);
        touch(MotionEvent.ACTION_MOVE, 200);

        // Leftward from index 0 wraps back to the last filter, and rightward from the last wraps
        // to 0.
        assertEquals("[" + (count - 1) + ", 0]", changes.toString());
        assertEquals(0, VelviTraApp.sFilterIndex);
    }

    /** GLES20 under Robolectric reads no pixels: this one reads a white 10x10 square at the screen's bottom left. */
    @Implements(GLES20.class)
    public static class ReadPixelsGLES20 extends ShadowGLES20 {
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type,
                                           Buffer pixels) {
            // Fills the first 10 rows of RGBA bytes (width × 4 per row); a byte is 255 when its
            // offset within the row is under 40, that is, in the first 10 pixels.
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
        // A 90x160 surface, so the saved image must come out at that size.
        view.onSurfaceChanged(null, 90, 160);
        view.setCameraOpenStatus(true);
        File jpeg = new File(FilePaths.getTempImagePath());
        // Deleting any earlier file makes sure the JPEG read back is from this run.
        jpeg.delete();

        view.shareSnapshot(activity);
        Intent started = null;
        // The save can finish after a later draw, so the loop draws and polls for the started
        // activity up to 500 times, 10 ms apart.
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
        // GL rows come bottom-up, so the white square filled first must land in the bottom rows
        // (150 to 159) once upright; (85, 155) is outside its columns and (4, 4) is near the top.
        assertTrue(Color.green(saved.getPixel(4, 155)) > 200);
        assertTrue(Color.green(saved.getPixel(85, 155)) < 50);
        assertTrue(Color.green(saved.getPixel(4, 4)) < 50);
    }

    /** Records the camera's preview texture, which Robolectric's Camera drops. */
    @Implements(Camera.class)
    public static class PreviewTextureCamera extends ShadowCamera {
        /**
         * Static, so the test can read the texture the renderer set through the shadowed camera.
         */
        static SurfaceTexture texture;

        @Implementation
        protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
            texture = surfaceTexture;
        }
    }

    /**
     * AspectGLSurfaceView: an attached camera is bound to a texture by the renderer its GL thread
     * runs, and the camera's frame size keeps the view at the frame's aspect ratio.
     */
    @Test
    @Config(shadows = PreviewTextureCamera.class)
    public void aspectViewBindsAttachedCameraAndKeepsItsRatio() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        final Camera camera = Camera.open(0);
        AspectGLSurfaceView aspect = new AspectGLSurfaceView(activity) {};
        // A proxy where every CameraSource method returns the opened camera, so whichever getter
        // the view calls hands it over.
        CameraSource source = (CameraSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CameraSource.class}, (proxy, method, args) -> camera);
        // A 480x640 frame, a 3:4 shape.
        aspect.onPreviewSizeChosen(source, 480, 640);
        // The renderer is taken from GLSurfaceView's private field so that the test can call it as
        // the GL thread would.
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(aspect);

        renderer.onSurfaceCreated(null, null);
        assertTrue(aspect.isSurfaceReady());
        // A frame drawn after surface creation binds the attached camera to a texture.
        renderer.onDrawFrame(null);
        assertNotNull(PreviewTextureCamera.texture);

        // At an exact 720x1280, the width is kept and the height follows the frame's ratio: 720 ×
        // 640 / 480 = 960.
        aspect.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        assertEquals(720, aspect.getMeasuredWidth());
        assertEquals(960, aspect.getMeasuredHeight());
    }

    /** Records the GL objects deleted, the program last used and the data last put in a buffer. */
    @Implements(GLES20.class)
    public static class DeletesGLES20 extends ShadowGLES20 {
        /**
         * Static, because the shadowed GL calls are static; the test clears the list before each
         * phase.
         */
        static final List<String> deleted = new ArrayList<>();
        static int usedProgram;
        static float[] bufferData;

        @Implementation
        protected static void glDeleteProgram(int program) {
            deleted.add("program " + program);
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            deleted.add("texture " + textures[offset]);
        }

        @Implementation
        protected static void glUseProgram(int program) {
            // Program 0 is skipped, so an unbind does not hide the last program that was really
            // used.
            if (program != 0) usedProgram = program;
        }

        @Implementation
        protected static void glBufferData(int target, int size, Buffer data, int usage) {
            // Reads through a duplicate, so the caller's buffer position does not move.
            FloatBuffer floats = ((FloatBuffer) data).duplicate();
            bufferData = new float[floats.remaining()];
            floats.get(bufferData);
        }
    }

    /**
     * A second faceswap setup draws with coordinates from its own landmarks and deletes the
     * previous program and texture; a new size or a release and a render again replace the filter
     * target, deleting the old one.
     */
    @Test
    @Config(shadows = DeletesGLES20.class)
    public void newSetupOrSizeReplacesGlObjects() {
        DeletesGLES20.deleted.clear();
        LandmarkDrawer drawer = new LandmarkDrawer();
        int[] points = face(72).landmarks;
        drawer.setup(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), points, 720, 1280, 0.1, 0.1, 0.1, 0.1);
        drawer.setDstPoints(points);
        drawer.render();
        drawer.render();
        // Records the buffer data and program of the first setup after it has rendered.
        float[] first = DeletesGLES20.bufferData;
        int program = DeletesGLES20.usedProgram;
        int[] moved = points.clone();
        // Moves the first landmark 40 px left, so the new setup's coordinates must differ.
        moved[0] -= 40;
        drawer.setup(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), moved, 720, 1280, 0.1, 0.1, 0.1, 0.1);
        drawer.render();
        // The second setup's render deletes the old program first, and two objects in all.
        assertEquals("program " + program, DeletesGLES20.deleted.get(0));
        assertEquals(2, DeletesGLES20.deleted.size());
        drawer.render();
        // The newest buffer data differs, so the coordinates came from the moved landmarks.
        assertFalse(Arrays.equals(first, DeletesGLES20.bufferData));

        DeletesGLES20.deleted.clear();
        FilterPipeline pipeline = new FilterPipeline();
        GPUFilter filter = new GPUFilter(new GPUImageFilter());
        filter.init();
        pipeline.setSize(720, 1280);
        pipeline.render(1, filter);
        int target = pipeline.getTexture();
        pipeline.setSize(360, 640);
        pipeline.render(1, filter);
        // Changing the size deletes exactly the old target texture when the next render runs.
        assertEquals("[texture " + target + "]", DeletesGLES20.deleted.toString());
        pipeline.release();
        pipeline.render(1, filter);
        // After release, a render builds a new target, so the texture id is non-zero again.
        assertTrue(pipeline.getTexture() != 0);
    }
}
