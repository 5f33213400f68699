/*
 * Runs the app under Robolectric's native graphics on a fixed 360x640 dp xhdpi screen, with two
 * camera infos registered so the camera code finds both facings. Once the activity is set up, the
 * renderer callbacks of the preview surface are called directly on the test thread in their usual
 * order (created, changed, one frame), and the main looper is idled after each step. The visible
 * view tree is then written to stdout as an indented outline, and the decor view is drawn into a
 * PNG file.
 */
package com.velvitra.app;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.faceswap.sticker.R;
import com.velvitra.app.activity.MainActivityG2;
import com.velvitra.sticker.view.CameraGLSurfaceView2;
import com.velvitra.utils.TextToastShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command, not a test (surefire's default patterns skip it): starts the app in
 * its host, Robolectric (the application VelviTraApp, then the launcher MainActivityG2 with a front
 * and a back camera), plays the GL thread once, prints what the screen shows and writes a
 * screenshot to -Dscreenshot (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TextToastShadow.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Facing values 0 and 1 are the back and front camera constants. Each is registered under
        // its own camera id, and both report a sensor orientation of 90.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        MainActivityG2 activity = Robolectric.buildActivity(MainActivityG2.class).setup().get();
        View root = activity.getWindow().getDecorView();
        CameraGLSurfaceView2 preview = (CameraGLSurfaceView2) activity.findViewById(R.id.face_camera_preview);
        // The GL objects are passed as null because the renderer methods are called by hand rather
        // than from a GL thread.
        preview.onSurfaceCreated(null, null);
        // The surface size is taken from the preview view's size after the activity's layout.
        preview.onSurfaceChanged(null, preview.getWidth(), preview.getHeight());
        // Runs work the surface callbacks posted to the main thread before the frame is drawn, and
        // the second idle below does the same for work posted by the frame.
        ShadowLooper.idleMainLooper();
        preview.onDrawFrame(null);
        ShadowLooper.idleMainLooper();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(root, "  ");
        // The bitmap matches the decor view's laid-out size, and drawing into it renders the whole
        // window.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        // The screenshot path comes from a system property and defaults to target/screen.png.
        String path = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }

    /**
     * Prints the view and then its children depth first, indenting each level by two more spaces.
     * A view that is not VISIBLE is skipped along with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // A resource entry name is looked up only for ids that are set and below this bound; other
        // views print without one.
        if (view.getId() != View.NO_ID && view.getId() < 0x7f000000 + 0xffffff) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" [image]");
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Adds the view's position on screen and its laid-out size, for example @0,72 360x48.
        line.append(" @").append(at[0]).append(',').append(at[1])
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
