package com.velvitra.app.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.faceswap.sticker.R;
import com.velvitra.app.FilePaths;
import com.velvitra.sticker.view.CameraGLSurfaceView2;
import com.velvitra.utils.BitmapUtils;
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

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class MainActivityG2Test {

    @Before
    public void addCameras() {
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** Starts the screen and plays the GL thread's surface callbacks, which open the camera. */
    private MainActivityG2 open() {
        MainActivityG2 activity = Robolectric.buildActivity(MainActivityG2.class).setup().get();
        CameraGLSurfaceView2 preview = (CameraGLSurfaceView2) activity.findViewById(R.id.face_camera_preview);
        preview.onSurfaceCreated(null, null);
        preview.onSurfaceChanged(null, preview.getWidth(), preview.getHeight());
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(MainActivityG2 activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tapItem(HorizontalListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void toolbarButtonsReachTheirHandlers() {
        MainActivityG2 activity = open();
        View filters = activity.findViewById(R.id.filter_list);
        assertEquals(View.INVISIBLE, filters.getVisibility());
        click(activity, R.id.btn_filter);
        assertEquals(View.VISIBLE, filters.getVisibility());

        click(activity, R.id.btn_sticker_store);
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
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, top.getVisibility());
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(View.VISIBLE, top.getVisibility());
    }

    @Test
    public void stickerStripHoldsNoneClickedBundledAndMore() throws Exception {
        File clicked = new File(FilePaths.getFilePath("downloaded"));
        clicked.mkdirs();
        BitmapUtils.saveBitmap(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888),
                new File(clicked, "icon.png").getPath(), true);
        PrefUtils.putString("pref_clicked_stickers", "downloaded,gone");

        MainActivityG2 activity = open();
        HorizontalListView strip = (HorizontalListView) activity.findViewById(R.id.sticker_list);
        // none, the clicked sticker whose folder exists, bunny, swap, party, more
        assertEquals(6, strip.getChildCount());
        Bitmap icon = ((BitmapDrawable) ((ImageView) strip.getChildAt(1)
                .findViewById(R.id.img_list_item)).getDrawable()).getBitmap();
        assertEquals(7, icon.getWidth());

        View category = activity.findViewById(R.id.layout_category);
        assertEquals(View.GONE, category.getVisibility());
        tapItem(strip, 5);
        assertEquals(View.VISIBLE, category.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_toolbar).getVisibility());
    }

    @Test
    public void categoryPanelDownloadsATappedSticker() {
        MainActivityG2 activity = open();
        tapItem((HorizontalListView) activity.findViewById(R.id.sticker_list), 4);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_category);
        activity.getWindow().getDecorView().measure(0, 0);
        ShadowLooper.idleMainLooper();
        // list.json: "Fun" (stickers cat, dog) and a package category; the titles strip shows both
        HorizontalListView titles = (HorizontalListView) activity.findViewById(R.id.hlv_sticker_category);
        assertEquals(2, titles.getAdapter().getCount());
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
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals("http://stickers.example/snapcamera/api/sticker/cat.zip", request.getUri().toString());
        assertEquals(View.VISIBLE, cat.findViewById(R.id.img_downing).getVisibility());
    }
}
