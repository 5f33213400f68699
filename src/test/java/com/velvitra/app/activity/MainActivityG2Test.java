/*
 * Robolectric tests drive the camera screen MainActivityG2 through its real views. The helpers
 * build the activity, call the GL renderer callbacks by hand so the camera opens, and then click
 * buttons or tap list items, draining the main looper so posted work runs before each assertion.
 * State the screen keeps in other objects, or in statics, is read or reset through reflection with
 * field. Sticker categories are seeded in PrefUtils under "key_sticker_category" before open.
 * Downloads are finished by hand: the test writes the file at the shadow request's destination,
 * sets its status, and sends the completion broadcast through finishDownload.
 */
package com.velvitra.app.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.faceswap.sticker.R;
import com.velvitra.app.FilePaths;
import com.velvitra.app.VelviTraApp;
import com.velvitra.camera.AspectRatio;
import com.velvitra.camera.CameraController;
import com.velvitra.camera.CameraWrapper;
import com.velvitra.filter.gpu.GPUFilter;
import com.velvitra.network.LocalStickerServer;
import com.velvitra.network.download.ApkDownloader;
import com.velvitra.render.FaceBeautifier;
import com.velvitra.sticker.view.CameraGLSurfaceView2;
import com.velvitra.utils.BitmapUtils;
import com.velvitra.utils.DensityUtil;
import com.velvitra.utils.NetworkUtils;
import com.velvitra.utils.PrefUtils;
import com.velvitra.utils.TextToastShadow;
import com.velvitra.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class MainActivityG2Test {

    @Before
    public void setUp() throws Exception {
        // State this JVM keeps across tests: the preferences, each ratio's size, each facing's
        // camera id, the downloader and the network manager of the first test's application
        field(PrefUtils.class, "preferences").set(null, null);
        field(AspectRatio.class, "cache").set(null, null);
        field(CameraController.class, "frontCameraId").set(null, null);
        field(CameraController.class, "backCameraId").set(null, null);
        field(ApkDownloader.class, "instance").set(null, null);
        field(NetworkUtils.class, "connectivityManager").set(null, null);
        // Registers camera ids 0 and 1 with facing equal to the id. Because CAMERA_FACING_BACK is
        // 0 and CAMERA_FACING_FRONT is 1, id 0 is the back camera and id 1 the front one, each
        // with a 90 degree orientation.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** Starts the screen and plays the GL thread's surface callbacks, which open the camera. */
    private MainActivityG2 open() {
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out before the preview is looked up.
        MainActivityG2 activity = Robolectric.buildActivity(MainActivityG2.class).setup().get();
        CameraGLSurfaceView2 preview = (CameraGLSurfaceView2) activity.findViewById(R.id.face_camera_preview);
        // No GL thread runs under Robolectric, so the renderer callbacks are called directly with
        // null GL objects. The surface size is taken from the preview view's own layout.
        preview.onSurfaceCreated(null, null);
        preview.onSurfaceChanged(null, preview.getWidth(), preview.getHeight());
        // Runs the tasks the surface callbacks posted to the main thread, such as opening the
        // camera, before the activity is returned.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(MainActivityG2 activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tapItem(HorizontalListView list, int position) {
        // Passes the child at the same index as the position and uses the position as the id. This
        // is only right while the list is scrolled to its start, so that child index equals
        // adapter position.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** A private field, for state the screen keeps in other objects (and statics a JVM keeps). */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        // setAccessible lets the tests read and write private fields. For static fields, set(null,
        // value) and get(null) work with no instance.
        f.setAccessible(true);
        return f;
    }

    private static int iconOf(MainActivityG2 activity, int id) {
        // Asks the shadow of the button's drawable which resource id it was inflated from, so
        // icons can be compared as resource ids.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void toolbarButtonsReachTheirHandlers() throws Exception {
        MainActivityG2 activity = open();
        View filters = activity.findViewById(R.id.filter_list);
        // The filter strip is hidden until the filter button is pressed.
        assertEquals(View.INVISIBLE, filters.getVisibility());
        click(activity, R.id.btn_filter);
        assertEquals(View.VISIBLE, filters.getVisibility());
        // index 1 of R.array.filter_name is "Sepia"; the view swaps it in on its next frame
        tapItem((HorizontalListView) filters, 1);
        // The tap stores the chosen index in a static field on the application class, which the
        // preview reads.
        assertEquals(1, VelviTraApp.sFilterIndex);
        CameraGLSurfaceView2 preview = (CameraGLSurfaceView2) activity.findViewById(R.id.face_camera_preview);
        // One draw call applies the pending filter. Without it, the wrapped filter would still be
        // the previous one.
        preview.onDrawFrame(null);
        // Reads the preview's private gpuFilter and then that object's private filter to check the
        // concrete GPUImage class.
        assertEquals(GPUImageSepiaToneFilter.class, field(GPUFilter.class, "filter")
                .get(field(CameraGLSurfaceView2.class, "gpuFilter").get(preview)).getClass());
        // a touch above the strip closes it: it slides down out of its row
        long now = SystemClock.uptimeMillis();
        // The touch lands at (5, 5), near the top-left corner, well above the strip at the bottom.
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        // Moves looper time 400 ms forward so the closing slide animation runs to its end.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // The strip ends 100 dp below its row, converted to pixels, within half a pixel.
        assertEquals(DensityUtil.dpToPx(100), filters.getTranslationY(), 0.5f);
        // While the filter strip is shown the sticker strip is not fully opaque; closing the
        // filters restores its alpha to 1.
        assertEquals(1f, activity.findViewById(R.id.sticker_list).getAlpha(), 0f);

        click(activity, R.id.btn_sticker_store);
        // The shadow records the started intent without launching the store screen, so the
        // component class name can be checked.
        assertEquals(SticherStoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, R.id.btn_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "com.velvitra.view")
    public void recordButtonHoldRecordsThroughTheActivity() {
        MainActivityG2 activity = open();
        View record = activity.findViewById(R.id.btn_record);
        View top = activity.findViewById(R.id.top_toolbar);
        long now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Keeping the button down for 300 ms of looper time counts as a hold, which starts
        // recording and hides the top toolbar.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, top.getVisibility());
        // The up event reuses the down times. The toolbar comes back as soon as the event is
        // handled, with no looper idle needed.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(View.VISIBLE, top.getVisibility());
    }

    /**
     * With 16:9 and 4:3 sizes: beauty turns smoothing off with its 16:9 icon; the ratio button
     * reopens at 640x480, lays the preview out 4:3 tall below the toolbar with the 4:3 icons; the
     * switch goes to the back camera and back to the front one at that size.
     */
    @Test
    public void beautyRatioAndCameraSwitch() throws Exception {
        // Opens each camera once to add the 1280x720 (16:9) and 640x480 (4:3) sizes to its
        // parameters. Each camera is released so the screen can open it afterwards.
        for (int id = 0; id < 2; id++) {
            Camera camera = Camera.open(id);
            shadowOf(camera.getParameters()).addSupportedPreviewSize(1280, 720);
            shadowOf(camera.getParameters()).addSupportedPreviewSize(640, 480);
            camera.release();
        }
        final MainActivityG2 activity = open();
        final CameraGLSurfaceView2 preview = (CameraGLSurfaceView2) activity.findViewById(R.id.face_camera_preview);
        // The controller field is declared on the activity but cast to CameraWrapper here, so
        // getCamera() can reach the live Camera.
        final CameraWrapper camera = (CameraWrapper) field(MainActivityG2.class, "cameraController").get(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_aspect_ratio).getVisibility());
        assertEquals(R.drawable.ratio9_16, iconOf(activity, R.id.btn_aspect_ratio));

        // The first beauty click turns smoothing off on the preview's beautifier, which the next
        // lines read back.
        click(activity, R.id.btn_beauty);
        Object beautifier = field(CameraGLSurfaceView2.class, "beautifier").get(preview);
        assertFalse((Boolean) field(FaceBeautifier.class, "beautyEnabled").get(beautifier));
        assertEquals(com.facebook.R.drawable.com_facebook_button_login_silver_background,
                iconOf(activity, R.id.btn_beauty));

        click(activity, R.id.btn_aspect_ratio);
        // The ratio change reopens the camera away from the click, so the test waits for the 3:4
        // icon instead of asserting at once.
        LocalStickerServer.await(() -> iconOf(activity, R.id.btn_aspect_ratio) == R.drawable.ratio3_4);
        assertEquals(640, camera.getCamera().getParameters().getPreviewSize().width);
        assertEquals(480, camera.getCamera().getParameters().getPreviewSize().height);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) preview.getLayoutParams();
        // The height keeps a tall 4:3 shape: width * 640 / 480. For example, a 480 px wide preview
        // gets 480 * 640 / 480 = 640. The multiply comes before the integer division.
        assertEquals(preview.getWidth() * 640 / 480, params.height);
        // At 4:3 the preview sits below the top toolbar, 56 dp down.
        assertEquals((int) DensityUtil.dpToPx(56), params.topMargin);
        // At 4:3 the toolbar icons switch to their black versions.
        assertEquals(R.drawable.beauty_off_black, iconOf(activity, R.id.btn_beauty));
        assertEquals(R.drawable.switch_camera_black, iconOf(activity, R.id.btn_camera_switch));
        // The ratio button is enabled again once 200 ms of looper time have passed.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(activity.findViewById(R.id.btn_aspect_ratio).isEnabled());

        click(activity, R.id.btn_beauty);
        // The beautifier object read before the ratio change is the same one, so the second click
        // turns smoothing back on.
        assertTrue((Boolean) field(FaceBeautifier.class, "beautyEnabled").get(beautifier));
        assertEquals(com.facebook.R.drawable.com_facebook_button_send_background, iconOf(activity, R.id.btn_beauty));

        // the front camera is id 1 here, the back one id 0; each switch reopens on the GL thread
        click(activity, R.id.btn_camera_switch);
        // Each condition checks getCamera() for null first, because the camera is released before
        // it reopens.
        LocalStickerServer.await(() -> camera.getCamera() != null
                && shadowOf(camera.getCamera()).isPreviewing() && ShadowCamera.getLastOpenedCameraId() == 0);
        click(activity, R.id.btn_camera_switch);
        LocalStickerServer.await(() -> camera.getCamera() != null
                && shadowOf(camera.getCamera()).isPreviewing() && ShadowCamera.getLastOpenedCameraId() == 1);
        // The 640x480 size chosen through the ratio button still holds after two switches.
        assertEquals(640, camera.getCamera().getParameters().getPreviewSize().width);
    }

    @Test
    public void stickerStripHoldsNoneClickedBundledAndMore() throws Exception {
        // Builds a downloaded sticker folder named "downloaded" holding a 7x5 icon. The clicked
        // list also names "gone", which has no folder and so is left out of the strip.
        File clicked = new File(FilePaths.getFilePath("downloaded"));
        clicked.mkdirs();
        BitmapUtils.saveBitmap(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888),
                new File(clicked, "icon.png").getPath(), true);
        PrefUtils.putString("pref_clicked_stickers", "downloaded,gone");

        MainActivityG2 activity = open();
        HorizontalListView strip = (HorizontalListView) activity.findViewById(R.id.sticker_list);
        // none, the clicked sticker whose folder exists, bunny, swap, party, more
        assertEquals(6, strip.getChildCount());
        // Child 1 is the clicked sticker. Its icon width of 7 shows that the bitmap came from that
        // folder's icon.png.
        Bitmap icon = ((BitmapDrawable) ((ImageView) strip.getChildAt(1)
                .findViewById(R.id.img_list_item)).getDrawable()).getBitmap();
        assertEquals(7, icon.getWidth());

        View category = activity.findViewById(R.id.layout_category);
        assertEquals(View.GONE, category.getVisibility());
        // Position 5 is the last item, "more". It opens the category panel and hides the bottom
        // toolbar.
        tapItem(strip, 5);
        assertEquals(View.VISIBLE, category.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_toolbar).getVisibility());
    }

    /**
     * A tap on a sticker not yet downloaded queues it with the spinner; the completion broadcast
     * unpacks the zip into the sticker's folder; a tap then highlights and loads it, and the strip
     * lists it, now and after the screen reopens. Offline, a tap only toasts.
     */
    @Test
    public void categoryPanelDownloadsATappedSticker() throws Exception {
        MainActivityG2 activity = open();
        openCategoryPanel(activity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_category);
        // list.json: "Fun" (stickers cat, dog) and a package category; the titles strip shows both
        HorizontalListView titles = (HorizontalListView) activity.findViewById(R.id.hlv_sticker_category);
        assertEquals(2, titles.getAdapter().getCount());
        // Tapping title 1 moves the pager to page 1. The pager is then put back on page 0 with no
        // animation so the "Fun" grid is shown.
        tapItem(titles, 1);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();

        GridView grid = (GridView) pager.findViewById(R.id.grid_category);
        // index 0 is the added "none" entry; 1 is "cat"
        View cat = grid.getAdapter().getView(1, null, grid);
        cat.performClick();
        ShadowLooper.idleMainLooper();
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // With no earlier requests, the click queued the first request at index 0.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals("http://stickers.example/snapcamera/api/sticker/cat.zip", request.getUri().toString());
        assertEquals(View.VISIBLE, cat.findViewById(R.id.img_downing).getVisibility());

        // Writes at the request's destination a zip holding config.txt (size 80, one "nose" item
        // pointing at /nose.png) and a 4x4 PNG named nose.png.
        File zip = new File(request.getDestination().getPath());
        zip.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("config.txt"));
        out.write("{\"size\": 80, \"itemList\": [{\"type\": \"nose\", \"path\": \"/nose.png\"}]}".getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("nose.png"));
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Marks the shadow request successful so that, when the downloader handles the broadcast,
        // the download reads as complete.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        finishDownload(request.getId());
        assertEquals(View.GONE, cat.findViewById(R.id.img_downing).getVisibility());
        // The zip is unpacked into the folder FilePaths gives for the sticker's name, here "cat".
        assertTrue(new File(FilePaths.getFilePath("cat"), "nose.png").exists());

        cat.performClick();
        ShadowLooper.idleMainLooper();
        // Once downloaded, a tap records "cat" as the only clicked sticker.
        assertEquals("cat", PrefUtils.getString("pref_clicked_stickers", ""));
        // Rebinding the same view for position 1 shows a background, the highlight on the loaded
        // sticker.
        assertNotNull(grid.getAdapter().getView(1, cat, grid).getBackground());
        // none, cat, bunny, swap, party, more
        assertEquals(6, ((HorizontalListView) activity.findViewById(R.id.sticker_list)).getAdapter().getCount());
        // A newly opened screen rebuilds the strip from the stored clicked list and still counts 6
        // items.
        assertEquals(6, ((HorizontalListView) open().findViewById(R.id.sticker_list)).getAdapter().getCount());

        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View dog = grid.getAdapter().getView(2, null, grid);
        dog.performClick();
        final String offline = activity.getString(R.string.network_error);
        // The toast may be posted after the click, so the test waits for its text.
        LocalStickerServer.await(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
        // The request count stays 1: no request was queued for "dog".
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(View.VISIBLE, dog.findViewById(R.id.img_download).getVisibility());
    }

    @Test
    public void cachedCategoriesFollowTheVersionAndPackageRules() {
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "p.installed";
        // Registers p.installed with the shadow package manager, so category C's package counts as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // This build is version 1: ",0" ended before it and "2,5" starts after it; "1,", an empty
        // and an odd window keep their stickers. Package pages go when installed or unnamed.
        PrefUtils.putString("key_sticker_category", "[{\"n\":\"A\",\"t\":1,\"d\":["
                + "{\"n\":\"keep\",\"v\":\"\"},{\"n\":\"old\",\"v\":\",0\"},"
                + "{\"n\":\"now\",\"v\":\"1,\"},{\"n\":\"later\",\"v\":\"2,5\"},"
                + "{\"n\":\"odd\",\"v\":\"x\"}]},"
                + "{\"n\":\"B\",\"t\":2,\"pkg\":\"\"},{\"n\":\"C\",\"t\":2,\"pkg\":\"p.installed\"},"
                + "{\"n\":\"D\",\"t\":2,\"pkg\":\"p.missing\"}]");
        MainActivityG2 activity = open();
        openCategoryPanel(activity);

        // Of the categories A to D only A and D are left: B names no package and C's package is
        // installed.
        assertEquals(2, ((HorizontalListView) activity.findViewById(R.id.hlv_sticker_category))
                .getAdapter().getCount());
        GridView grid = (GridView) activity.findViewById(R.id.vp_category).findViewById(R.id.grid_category);
        // "none", then keep, now, odd
        assertEquals(4, grid.getAdapter().getCount());
    }

    /** Tells the downloader that DownloadManager has ended download id, and runs its callback. */
    private static void finishDownload(long id) {
        // The broadcast reaches the downloader's receiver only when the looper runs, so idling
        // right after it runs the callback before returning.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }

    /** A download that ends in failure, its partial file on disk, reaches the callback as one. */
    @Test
    public void failedDownloadIsReportedAsFailure() throws Exception {
        // A one-element array lets the anonymous callback store which of its two methods ran.
        final String[] result = new String[1];
        ApkDownloader.DownloadCallback callback = new ApkDownloader.DownloadCallback() {
            @Override
            public void onSuccess(long id, String localUri) {
                result[0] = "success " + localUri;
            }

            @Override
            public void onFailure() {
                result[0] = "failure";
            }
        };
        // The returned id is the key for finding the matching shadow request.
        long id = ApkDownloader.getInstance().download(
                android.net.Uri.parse("http://127.0.0.1:18089/sticker/dog.zip"), callback);
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        File partial = new File(request.getDestination().getPath());
        partial.getParentFile().mkdirs();
        // Creates an empty partial file at the destination, so the failure is reported even with a
        // file on disk.
        new FileOutputStream(partial).close();
        request.setStatus(DownloadManager.STATUS_FAILED);
        finishDownload(id);
        assertEquals("failure", result[0]);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void stripIconDrawsADrawableThatIsNoBitmap() {
        // Under NATIVE graphics the canvas holds real pixels, so the colour drawn at the center
        // can be checked.
        com.velvitra.view.RoundImageView icon =
                new com.velvitra.view.RoundImageView(RuntimeEnvironment.getApplication());
        // A ColorDrawable is not a BitmapDrawable. A red center pixel shows it was still drawn.
        icon.setImageDrawable(new android.graphics.drawable.ColorDrawable(0xFFFF0000));
        icon.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        icon.layout(0, 0, 100, 100);
        Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        icon.draw(new android.graphics.Canvas(shot));
        assertEquals(0xFFFF0000, shot.getPixel(50, 50));
    }

    /** Opens the category panel and lays it out. */
    private static void openCategoryPanel(MainActivityG2 activity) {
        // With no clicked stickers the strip holds none, bunny, swap, party and more, so position
        // 4 is "more", which opens the panel.
        tapItem((HorizontalListView) activity.findViewById(R.id.sticker_list), 4);
        // measure(0, 0) measures with UNSPECIFIED specs, giving the pager and grid sizes so they
        // create their children.
        activity.getWindow().getDecorView().measure(0, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A cat download started on a grid view the grid then rebinds to dog: the view drops the
     * spinner and its dimming, and the finished download unpacks under cat. A download
     * that fails, or that the downloader refuses, gives the sticker its button back for a retry.
     */
    @Test
    public void categoryDownloadKeepsItsStickerAndCanBeRetried() throws Exception {
        PrefUtils.putString("key_sticker_category", "[{\"n\":\"A\",\"t\":1,\"d\":["
                + "{\"n\":\"cat\",\"dl\":\"http://stickers.example/cat.zip\"},"
                + "{\"n\":\"dog\",\"dl\":\"http://stickers.example/dog.zip\"},"
                + "{\"n\":\"bad\",\"dl\":\"http://stickers.example/\"}]}]");
        MainActivityG2 activity = open();
        openCategoryPanel(activity);
        GridView grid = (GridView) activity.findViewById(R.id.vp_category).findViewById(R.id.grid_category);
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // Builds the view for position 1, "cat". The click on it queues request 0.
        View view = grid.getAdapter().getView(1, null, grid);
        view.performClick();
        ShadowLooper.idleMainLooper();
        // Rebinds that same view to position 2, "dog", while cat's download is still pending.
        grid.getAdapter().getView(2, view, grid);
        assertEquals(View.GONE, view.findViewById(R.id.img_downing).getVisibility());
        assertEquals(1f, view.findViewById(R.id.img_ic).getAlpha(), 0f);

        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        File zip = new File(request.getDestination().getPath());
        zip.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("config.txt"));
        // The zip holds only an empty config.txt, which is enough for the unpack to create cat's
        // folder.
        out.close();
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        finishDownload(request.getId());
        assertTrue(new File(FilePaths.getFilePath("cat"), "config.txt").exists());
        // The finished download unpacks under cat even though its view now shows dog, and no dog
        // folder is created.
        assertFalse(new File(FilePaths.getFilePath("dog")).exists());
        assertEquals(View.VISIBLE, view.findViewById(R.id.img_download).getVisibility());

        // dog's download is gone when its completion comes: a failure
        view.performClick();
        ShadowLooper.idleMainLooper();
        // Removing request 1 before its completion arrives means the downloader finds no download,
        // and so reports a failure.
        dm.remove(1);
        finishDownload(1L);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(2, view, grid).findViewById(R.id.img_download).getVisibility());

        // a link with no file name is refused by the downloader
        view = grid.getAdapter().getView(3, null, grid);
        view.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, grid.getAdapter().getView(3, view, grid).findViewById(R.id.img_download).getVisibility());
        // Only cat's request is left: dog's was removed, and the bad link never queued one.
        assertEquals(1, shadowOf(dm).getRequestCount()); // cat's; dog's was removed
    }

    /** A title tap far right shows that category's page, and its neighbour's under its own place. */
    @Test
    public void farCategoryTabShowsItsOwnPage() throws Exception {
        // Category A has no stickers, and P1 to P5 are package categories, which gives 6 titles
        // with P5 at index 5.
        StringBuilder json = new StringBuilder("[{\"n\":\"A\",\"t\":1,\"d\":[]}");
        for (int i = 1; i <= 5; i++) {
            json.append(",{\"n\":\"P").append(i).append("\",\"t\":2,\"pkg\":\"p.p").append(i).append("\"}");
        }
        PrefUtils.putString("key_sticker_category", json.append("]").toString());
        MainActivityG2 activity = open();
        openCategoryPanel(activity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_category);
        tapItem((HorizontalListView) activity.findViewById(R.id.hlv_sticker_category), 5);
        StringBuilder shown = new StringBuilder();
        // Collects the tv_gp_down text of each page the pager keeps as a child. Pages without that
        // view add nothing.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View text = pager.getChildAt(i).findViewById(R.id.tv_gp_down);
            shown.append(text == null ? "" : ((android.widget.TextView) text).getText());
        }
        // The message shown on failure is the collected text.
        assertTrue(shown.toString(), shown.toString().contains("P4") && shown.toString().contains("P5"));
    }
}
