/*
 * Lists the .jpg and .mp4 files in the app's album directory in a three-column grid, using
 * MediaItem's own ordering. loadPhotos builds the list once in initViews, and the inner adapter
 * reads that list to draw each cell. Images load through BitmapLoader, and videos use a cached or
 * freshly made thumbnail with an mm:ss duration. Tapping a cell opens ShareActivity with the file
 * path. When the album is empty, a single placeholder cell is shown, and tapping it opens
 * MainActivityG2 and closes this screen.
 */
package com.velvitra.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitra.app.FilePaths;
import com.velvitra.model.MediaItem;
import com.velvitra.sticker.cache.BitmapLoader;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.BitmapUtils;
import com.velvitra.utils.DensityUtil;
import com.faceswap.sticker.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class AlbumActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private ArrayList<MediaItem> photos;
    private AlbumAdapter adapter;
    /**
     * Cell height in pixels, computed in initViews and applied to each cell that gets an image or
     * a placeholder.
     */
    private int thumbnailHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album);

        initViews();
    }


    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list is filled before the adapter is attached, so the first layout already sees
        // every file.
        photos = loadPhotos();
        adapter = new AlbumAdapter();
        gridView = (GridView)findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        // Roughly a third of the screen width minus four 3 dp gaps. For example, at 1080 px wide
        // with 3 dp = 9 px, this gives 360 - 36 = 324 px.
        thumbnailHeight = (int) ((DensityUtil.getScreenWidth() / 3) - (DensityUtil.dpToPx(3.0F) * 4.0F));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns an empty list when the directory is missing, is not a directory, or cannot be
     * listed.
     */
    private ArrayList<MediaItem> loadPhotos() {
        ArrayList<MediaItem> photos = new ArrayList<MediaItem>();
        File f = new File(FilePaths.getAlbumDir());
        if (f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Only regular files ending in .jpg or .mp4 are kept, and every other file is
                    // ignored.
                    if (files[i].isFile() && (files[i].getName().endsWith(".jpg") || files[i].getName().endsWith(".mp4"))) {
                        MediaItem mediaItem = new MediaItem();
                        if (files[i].getName().endsWith(".jpg")) {
                            // Type 2 marks an image and type 1 marks a video, and the adapter
                            // branches on these values.
                            mediaItem.setType(2);
                        } else {
                            mediaItem.setType(1);
                        }
                        String path = files[i].getAbsolutePath();
                        mediaItem.setPath(path);
                        String timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(files[i].lastModified()));
                        mediaItem.setDate(timeString);
                        mediaItem.setModifiedTime(files[i].lastModified());
                        // A duration is read for every kept file. Any failure, such as a file that
                        // has no duration metadata, is printed, and the item is still added
                        // without a duration set.
                        try {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                mmr.setDataSource(path);
                                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); //时长
                                mediaItem.setDuration(Long.parseLong(duration));
                            } finally {
                                mmr.release();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        photos.add(mediaItem);
                    }
                }
                // Sorting happens only after every file has been added, using MediaItem's own
                // comparison.
                Collections.sort(photos);
            }
        }
        return photos;
    }

    /**
     * Grid adapter over the photos field, with one extra placeholder cell when that list is empty.
     */
    private class AlbumAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Reports one cell for an empty album so that the placeholder can be drawn.
            return photos.isEmpty() ? 1 : photos.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for the placeholder cell.
            return photos.isEmpty() ? null : photos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            Bitmap bitmap = null;
            AlbumViewHolder viewHolder;
            // New cells are inflated and their child views are cached in a holder, while recycled
            // cells reuse the holder from their tag.
            if (convertView == null) {
                viewHolder = new AlbumViewHolder();
                convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.album_item, null);
                viewHolder.thumbnail = (ImageView)convertView.findViewById(R.id.imageview);
                viewHolder.duration = (TextView)convertView.findViewById(R.id.txt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AlbumViewHolder)convertView.getTag();
            }

            // The placeholder branch sizes the cell to thumbnailHeight and stretches the image to
            // fill it.
            if (photos.isEmpty()) {
                viewHolder.thumbnail.setImageResource(com.facebook.R.drawable.com_facebook_button_icon_blue);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbnailHeight);
                viewHolder.thumbnail.setLayoutParams(layoutParams);
                viewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), MainActivityG2.class);
                        startActivity(intent);
                        AppUtils.applyTransition(AlbumActivity.this);
                        finish();
                    }
                });
            } else {
                // Items of type 0 get no image, text or click handler. A recycled cell can
                // therefore keep what it showed before.
                if (photos.get(position).getType() != 0) {
                    if (photos.get(position).getType() == 2) {
                        // For images, BitmapLoader sets the view itself. The return value is used
                        // only to decide whether to resize the cell.
                        bitmap = BitmapLoader.getInstance(getApplicationContext()).load(viewHolder.thumbnail, photos.get(position).getPath());
                        viewHolder.duration.setText("");
                    } else if (photos.get(position).getType() == 1) {
                        // Video thumbnails are looked up by path in the cache first. Only on a
                        // miss is a 480 thumbnail made and stored.
                        bitmap = BitmapLoader.getInstance(getApplicationContext()).getCached(photos.get(position).getPath());
                        if (bitmap == null) {
                            bitmap = BitmapUtils.createVideoThumbnail(photos.get(position).getPath(), 480);
                            BitmapLoader.getInstance(getApplicationContext()).putCache(photos.get(position).getPath(), bitmap);
                        }
                        long time = photos.get(position).getDuration();
                        // Milliseconds are cut to whole seconds and shown as "mm:ss". For example,
                        // 75000 ms shows "01:15".
                        time = time / 1000;
                        viewHolder.duration.setText(String.format ("%02d:%02d", time / 60, time % 60));
                        viewHolder.thumbnail.setImageBitmap(bitmap);
                    }
                    // The cell is set to thumbnailHeight only when a bitmap was obtained.
                    if (bitmap != null) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbnailHeight);
                        viewHolder.thumbnail.setLayoutParams(layoutParams);
                    }
                    // The listener is replaced on every bind, so it always opens the path for the
                    // position being shown now.
                    viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                            intent.putExtra("video_play_path", photos.get(position).getPath());
                            // ext_from 1 tells ShareActivity that it was opened from the album.
                            intent.putExtra("ext_from", 1);
                            startActivity(intent);
                            AppUtils.applyTransition(AlbumActivity.this);
                        }

                    });
                }
            }
            return convertView;
        }
    }

    public final class AlbumViewHolder {
        public ImageView thumbnail;
        public TextView duration;
    }
}
