/*
 * Checks the album screen against files written straight into the album directory. Before each
 * test, external storage is marked mounted and the directory's files are deleted. add writes a
 * small bitmap under any name and then sets its modification time, which decides the order of the
 * grid. The tests check which files are listed and their order, the video duration label, and
 * where taps on tiles and on back lead.
 */
package com.velvitra.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.faceswap.sticker.R;
import com.velvitra.app.FilePaths;
import com.velvitra.model.MediaItem;
import com.velvitra.utils.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    private File albumDir;

    @Before
    public void emptyAlbum() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        albumDir = new File(FilePaths.getAlbumDir());
        // Deletes only the files directly in the directory; subdirectories are not walked.
        for (File f : albumDir.listFiles()) {
            f.delete();
        }
    }

    private File add(String name, long modified) throws Exception {
        File f = new File(albumDir, name);
        // Every file gets the same 4x4 image data whatever its extension, so the album tells a
        // photo from a video by its name.
        BitmapUtils.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), f.getPath());
        // The time is set after saving, because writing the file sets it to the current time.
        f.setLastModified(modified);
        return f;
    }

    private static String path(GridView grid, int i) {
        return ((MediaItem) grid.getAdapter().getItem(i)).getPath();
    }

    @Test
    public void listsPhotosAndVideosNewestFirstAndOpensShare() throws Exception {
        // Times of 1, 3, 2 and 4 million ms. The txt file is the newest but is not listed, leaving
        // 3 items in the order video (3M), new photo (2M), old photo (1M).
        File oldPhoto = add("1.jpg", 1000000L);
        File video = add("3.mp4", 3000000L);
        File newPhoto = add("2.jpg", 2000000L);
        add("notes.txt", 4000000L);
        // A duration of 7500 ms for the video file, which the tile shows as 00:07.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "7500");

        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(video.getPath(), path(grid, 0));
        assertEquals(newPhoto.getPath(), path(grid, 1));
        assertEquals(oldPhoto.getPath(), path(grid, 2));

        View videoTile = grid.getAdapter().getView(0, null, grid);
        assertEquals("00:07", ((TextView) videoTile.findViewById(R.id.txt)).getText().toString());
        // A photo bound into the video's recycled tile shows no duration.
        grid.getAdapter().getView(1, videoTile, grid);
        assertEquals("", ((TextView) videoTile.findViewById(R.id.txt)).getText().toString());

        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageview).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(newPhoto.getPath(), share.getStringExtra("video_play_path"));
        // The share intent carries the photo's path and an ext_from of 1.
        assertEquals(1, share.getIntExtra("ext_from", 0));
    }

    @Test
    public void emptyAlbumTileOpensCameraAndBackCloses() {
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // An empty album still shows one tile.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview).performClick();
        assertEquals(MainActivityG2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the camera from the empty tile also finishes the album.
        assertTrue(activity.isFinishing());

        AlbumActivity other = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        other.findViewById(R.id.btn_back).performClick();
        // Back takes effect only after the main looper has run its posted work.
        ShadowLooper.idleMainLooper();
        assertTrue(other.isFinishing());
    }
}
