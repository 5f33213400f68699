/*
 * Robolectric tests of ShareActivity, which is started with an intent carrying the media path in
 * "video_play_path" and an "ext_from" flag. They cover the choice between image and video preview,
 * saving a copy into the album directory with a media scan broadcast, share buttons that resolve
 * installed apps or fall back to a toast or a chooser, and an ad panel filled from an ad already
 * held by AdManager. emptyAlbum runs before each test so album() counts only the files that test
 * saves.
 */
package com.velvitra.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.faceswap.sticker.R;
import com.velvitra.ad.AdListener;
import com.velvitra.ad.AdManager;
import com.velvitra.ad.AdResult;
import com.velvitra.ad.NativeAd2;
import com.velvitra.app.FilePaths;
import com.velvitra.utils.BitmapUtils;
import com.velvitra.utils.TextToastShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class ShareActivityTest {

    private static ShareActivity open(String path, int extFrom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("video_play_path", path).putExtra("ext_from", extFrom);
        // setup() runs the lifecycle through resume. The idle then runs what the activity posted
        // while starting.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void emptyAlbum() {
        // Marks external storage as mounted before the album directory is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File f : album()) {
            f.delete();
        }
    }

    private static File[] album() {
        File[] files = new File(FilePaths.getAlbumDir()).listFiles();
        // listFiles returns null when the directory does not exist, which is mapped to an empty
        // array.
        return files == null ? new File[0] : files;
    }

    @Test
    public void photoShowsAndSaveCopiesIntoAlbumUnderNewName() throws Exception {
        String photo = FilePaths.getTempImagePath();
        BitmapUtils.saveBitmap(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), photo);
        ShareActivity activity = open(photo, 0);
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.videoplay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());

        click(activity, R.id.btn_save);
        File[] saved = album();
        assertEquals(1, saved.length);
        // The copy is named with digits only plus the source's .jpg extension, and its bytes equal
        // the source's.
        assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), Files.readAllBytes(saved[0].toPath()));
        assertEquals("Saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        // The first broadcast the application sent is the media scan request for the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void videoFromCameraSavesAsMp4AndFromAlbumHidesSave() throws Exception {
        String video = FilePaths.getTempVideoPath();
        // Three bytes are enough here: the screen treats the file as video, shown in the VideoView
        // rather than the ImageView.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {1, 2, 3});
        }
        ShareActivity activity = open(video, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoplay).getVisibility());
        VideoView player = (VideoView) activity.findViewById(R.id.videoplay);
        // Moves looper time 100 ms forward so the delayed setup of the player has run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(video, shadowOf(player).getVideoURIString());
        player.stopPlayback();
        // Calling the completion listener after a stop leaves the shadow in START, so the video
        // starts playing again when it ends.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        click(activity, R.id.btn_save);
        // A saved video keeps the .mp4 extension and is named with digits.
        assertTrue(album()[0].getName().matches("\\d+\\.mp4"));

        ShareActivity fromAlbum = open(video, 1);
        // An "ext_from" of 1 hides the save button.
        assertEquals(View.GONE, fromAlbum.findViewById(R.id.btn_save).getVisibility());
        click(fromAlbum, R.id.btn_back);
        assertTrue(fromAlbum.isFinishing());
    }

    @Test
    public void shareGoesToInstalledAppsElseToasts() throws Exception {
        String video = FilePaths.getTempVideoPath();
        new FileOutputStream(video).close();
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(whatsapp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("video/*");
        pm.addIntentFilterForActivity(whatsapp, send);

        ShareActivity activity = open(video, 0);
        click(activity, R.id.btn_facebook);
        // No activity is registered for the first share button's target, so pressing it shows the
        // toast.
        assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.btn_whatsapp);
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp.ContactPicker", shared.getComponent().getClassName());
        assertEquals("video/*", shared.getType());

        click(activity, R.id.btn_more);
        assertEquals(Intent.ACTION_CHOOSER,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void adLoadedDuringLoadAdFillsThePanel() throws Exception {
        // A proxy implements NativeAd2. It keeps the listener it is given, reports a load at once
        // from loadAd, answers getTitle with "Cached ad", and returns null for every other call.
        final NativeAd2 cached = (NativeAd2) Proxy.newProxyInstance(NativeAd2.class.getClassLoader(),
                new Class<?>[] {NativeAd2.class}, new InvocationHandler() {
                    AdListener listener;

                    @Override
                    public Object invoke(Object ad, Method m, Object[] args) {
                        if (m.getName().equals("setAdListener")) {
                            listener = (AdListener) args[0];
                        } else if (m.getName().equals("loadAd")) {
                            listener.onAdLoaded((NativeAd2) ad, new AdResult(1));
                        }
                        return m.getName().equals("getTitle") ? "Cached ad" : null;
                    }
                });
        Field ads = AdManager.class.getDeclaredField("mAds");
        ads.setAccessible(true);
        // Reads the private ad map of the AdManager singleton, so the proxy can be placed under
        // the key the share screen looks up.
        SparseArray<NativeAd2> map = (SparseArray<NativeAd2>) ads.get(AdManager.getInstance());
        map.put(137968, cached);
        try {
            String photo = FilePaths.getTempImagePath();
            BitmapUtils.saveBitmap(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), photo);
            ShareActivity activity = open(photo, 0);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
            assertEquals("Cached ad", ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());
        } finally {
            // Removed in finally because the singleton outlives the test, so later tests do not
            // see the proxy.
            map.remove(137968);
        }
    }

    @Test
    public void adImageWithNoSizeDrawsNothing() {
        Bitmap shot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The view is never measured or laid out, so its size stays 0.
        new com.velvitra.view.RoundAngleImageView(RuntimeEnvironment.getApplication())
                .draw(new android.graphics.Canvas(shot));
        // Pixel value 0 means fully transparent: nothing was drawn onto the canvas.
        assertEquals(0, shot.getPixel(5, 5));
    }
}
