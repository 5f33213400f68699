/*
 * Tests the render package's FileUtils as the sticker engine: it draws bundled sticker sets onto a
 * cover bitmap for each face, replaces or clears the set, and reports SDM mode changes through
 * StickerCallback. It also unpacks a downloaded zip sticker, loads it, moves it to the front of
 * the remembered list and drives StickerSoundPlayer through its states. Native graphics mode makes
 * Bitmap pixels real, so the tests can read exact colours back.
 */
package com.velvitra.sticker.render;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.app.FilePaths;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.adapter.StickerListAdapter;
import com.velvitra.sticker.StickerSoundPlayer;
import com.velvitra.sticker.record.VideoRecorder;
import com.velvitra.sticker.view.CameraGLSurfaceView2;
import com.velvitra.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEngineTest {

    /**
     * Holds each isSDM value passed to onModeChanged, in call order, so a test can check the whole
     * sequence of mode switches.
     */
    private final List<Boolean> modes = new ArrayList<>();

    private FileUtils engine(String first, CameraGLSurfaceView2 view) {
        // The engine starts with the named set; the callback is attached only after construction.
        FileUtils engine = new FileUtils(VelviTraApp.getAppContext(), null, 400, first, view, 200, 400, false);
        engine.setCallback(new StickerCallback() {
            @Override
            public void onModeChanged(boolean isSDM) {
                modes.add(isSDM);
            }
        });
        return engine;
    }

    /** 7-point SDM face, eyes at y 80, nose tip at (100 + dx, 100). */
    private static FaceInfo sdmFace(int dx) {
        FaceInfo face = new FaceInfo();
        // Seven x,y pairs: four eye points at y 80, the nose tip as the fifth pair at (100, 100),
        // and two points at y 125.
        face.landmarks = new int[]{70, 80, 90, 80, 110, 80, 130, 80, 100, 100, 85, 125, 115, 125};
        // Only even indices hold x, so the whole face shifts sideways; with dx 200 the nose tip
        // lands at (300, 100).
        for (int i = 0; i < 14; i += 2) face.landmarks[i] += dx;
        face.headPose = new float[3];
        return face;
    }

    /** 72-point CDNN face (only the points the renderers read), nose tip at (100 + dx, 110). */
    private static FaceInfo cdnnFace(int dx) {
        FaceInfo face = new FaceInfo();
        // 144 ints hold 72 x,y pairs, with point k at indices 2k and 2k+1; any point not listed
        // stays at (0, 0).
        int[] lm = new int[144];
        int[][] points = {{0, 60, 100}, {6, 100, 150}, {12, 140, 100}, {22, 70, 70}, {23, 80, 60},
                {43, 130, 70}, {57, 100, 110}};
        for (int[] p : points) {
            // For example, {57, 100, 110} puts 100 + dx at index 114 and 110 at index 115, the
            // nose tip.
            lm[p[0] * 2] = p[1] + dx;
            lm[p[0] * 2 + 1] = p[2];
        }
        face.landmarks = lm;
        face.headPose = new float[3];
        return face;
    }

    private static Bitmap draw(FileUtils engine, FaceInfo... faces) {
        // A white fill lets the checks tell pixels the engine clears (transparent) apart from
        // pixels it never touches.
        Bitmap cover = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.WHITE);
        engine.drawFaces(faces, cover, 400, 200, true);
        return cover;
    }

    @Test
    public void drawsBundledSetsOnEveryFace() {
        FileUtils engine = engine("bunny", null);
        // Two 7-point faces 200 px apart and one 72-point face over the first, so the loop below
        // checks both dx 0 and dx 200.
        Bitmap cover = draw(engine, sdmFace(0), sdmFace(200), cdnnFace(0));
        for (int dx = 0; dx <= 200; dx += 200) {
            int nose = cover.getPixel(100 + dx, 100);
            // The nose is checked by its channels, not by an exact colour: red at least 0x80 and
            // no green.
            assertTrue(Integer.toHexString(nose), Color.red(nose) >= 0x80 && Color.green(nose) == 0);
            assertEquals(0xFFFFD700, cover.getPixel(100 + dx, 47));  // crown above the nose
            assertEquals(0xFFFF69B4, cover.getPixel(53 + dx, 48));   // ears beside the eyes
            assertEquals(0xFFFF69B4, cover.getPixel(147 + dx, 48));
        }
        assertEquals(Color.TRANSPARENT, cover.getPixel(200, 190));  // erased, not drawn

        // Loading party replaces bunny, so the nose pixel that bunny drew comes out transparent
        // below.
        engine.loadAssetSticker("party");
        cover = draw(engine, sdmFace(0));
        assertEquals(0xFF32CD32, cover.getPixel(200, 190));  // bg strip at the bottom
        assertEquals(0xFF8A2BE2, cover.getPixel(200, 10));   // fg strip at the top
        assertEquals(0xFF5C3317, cover.getPixel(100, 112));  // mustache under the nose
        assertEquals(Color.TRANSPARENT, cover.getPixel(100, 100));

        // After clearSticker the bottom strip is gone and the cover stays cleared.
        engine.clearSticker();
        assertEquals(Color.TRANSPARENT, draw(engine, sdmFace(0)).getPixel(200, 190));
    }

    @Test
    public void faceswapSetAsksForCdnnLayout() {
        // The swap image itself goes to the GL view.
        CameraGLSurfaceView2 view = new CameraGLSurfaceView2(VelviTraApp.getAppContext());
        view.initView(new VideoRecorder());
        // The view is needed here, because the swap set hands its image to the GL view.
        FileUtils engine = engine("bunny", view);
        engine.loadAssetSticker("party");
        engine.loadAssetSticker("swap");
        engine.loadAssetSticker("missing");  // fails to load: the swap set stays
        Bitmap cover = draw(engine, cdnnFace(0), sdmFace(200));
        // Row 177 lies below the 72-point face's nose tip at (100, 110); the 7-point face at dx
        // 200 gets no cloth at (300, 177).
        assertEquals(0xFF1E90FF, cover.getPixel(100, 177));  // cloth below the nose of the 72-point face
        assertEquals(Color.TRANSPARENT, cover.getPixel(300, 177));  // 7-point face skipped
        engine.loadAssetSticker("bunny");
        // The swap set turns SDM mode off, and loading bunny turns it back on.
        assertEquals("[true, false, true]", modes.toString());
    }

    @Test
    public void downloadedStickerIsUnpackedLoadedAndRemembered() throws Exception {
        File zip = new File(VelviTraApp.getAppContext().getCacheDir(), "dl.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The config lists a nose image and a music file by the paths of the entries that follow.
        out.putNextEntry(new ZipEntry("config.txt"));
        out.write(("{\"size\":80,\"itemList\":[{\"type\":\"nose\",\"path\":\"/dot.png\"},"
                + "{\"type\":\"music\",\"path\":\"/song.mp3\"}]}").getBytes("UTF-8"));
        // An 8x8 green PNG, so a drawn nose pixel must read exactly 0xFF00FF00.
        Bitmap dot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        dot.compress(Bitmap.CompressFormat.PNG, 100, png);
        out.putNextEntry(new ZipEntry("dot.png"));
        out.write(png.toByteArray());
        out.putNextEntry(new ZipEntry("song.mp3"));
        out.write(new byte[16]);
        out.close();
        // Unpacks the zip into the folder that FilePaths gives for the name "dl", which is where
        // the song path below points.
        com.velvitra.sticker.util.FileUtils.saveSticker(zip.getPath(), "dl");
        String song = FilePaths.getFilePath("dl") + "/song.mp3";
        assertTrue(new File(song).exists());
        // ShadowMediaPlayer needs media info for a data source before it will play it; this gives
        // the song a length of 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
        PrefUtils.putString("pref_clicked_stickers", "old,dl");

        FileUtils engine = engine("bunny", null);
        engine.loadSticker("dl");
        // Loading moves "dl" to the front of the remembered list and keeps "old" behind it.
        assertEquals("dl,old", PrefUtils.getString("pref_clicked_stickers", ""));
        assertEquals(0xFF00FF00, draw(engine, sdmFace(0)).getPixel(100, 100));
        // Play state values as these checks show them: 1 while playing, 2 while paused, 0 once
        // stopped.
        assertEquals(1, StickerSoundPlayer.playState);
        engine.pause();
        assertEquals(2, StickerSoundPlayer.playState);
        engine.resume();
        assertEquals(1, StickerSoundPlayer.playState);

        List<StickerListAdapter.StickerItem> items = new ArrayList<>();
        items.add(new StickerListAdapter.StickerItem());
        // The list starts with one item, and only "dl" is appended after it, because "old" has no
        // folder on disk.
        StickerListAdapter.loadClickedStickers(items);  // "old" has no folder
        assertEquals(2, items.size());
        assertEquals("dl", items.get(1).path);

        engine.clearSticker();
        assertEquals(0, StickerSoundPlayer.playState);
    }

    /** A player error while a sound plays leaves the rebuilt player stopped, so pause does nothing. */
    @Test
    public void soundErrorLeavesPlayerStopped() {
        String song = new File(VelviTraApp.getAppContext().getCacheDir(), "err.mp3").getPath();
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // Schedules a player error 100 ms into playback.
        info.scheduleErrorAtOffset(100, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), info);
        StickerSoundPlayer player = StickerSoundPlayer.getInstance();
        player.play(song);
        assertEquals(1, StickerSoundPlayer.playState);
        // 200 ms of looper time passes the error's 100 ms offset, so the error handler runs.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(0, StickerSoundPlayer.playState);
        player.pause();
        assertEquals(0, StickerSoundPlayer.playState);
    }
}
