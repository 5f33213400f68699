package com.velvitra.sticker.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.velvitra.utils.BitmapUtils;

/**
 * Decodes sticker frames and album photos and keeps them in a memory cache keyed by path.
 */
public class BitmapLoader {

    /**
     * Created once, under getInstance's lock.
     */
    private static BitmapLoader instance;

    private LruCache<String, Bitmap> cache;

    private BitmapLoader() {
        // An eighth of the heap, counted in bytes.
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counted in bytes to match maxSize's unit. Without this, LruCache would count
                // entries. Example: a 256 MB heap gives a 32 MB cache.
                return value.getByteCount();
            }
        };
    }

    public static synchronized BitmapLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * An absolute path is read as a file, any other path as an asset; returns null when nothing
     * can be decoded. With useCache the bitmap is kept for the next call.
     */
    public Bitmap load(String path, boolean useCache) {
        // With useCache false the cache is neither read nor written, so each call decodes again.
        Bitmap bitmap = useCache ? getCached(path) : null;
        if (bitmap == null) {
            if (path.startsWith("/")) {
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                bitmap = BitmapUtils.decodeAsset(path);
            }
            if (bitmap != null && useCache) {
                putCache(path, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Shows the photo at path in imageView, decoded down to about 480 px once and then cached.
     */
    public Bitmap load(ImageView imageView, String path) {
        // Shares keys with load(path, true), so a full-size bitmap cached there is returned here
        // unscaled, and the other way round.
        Bitmap bitmap = getCached(path);
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeSampledFile(path, 480, 480);
            if (bitmap != null) {
                putCache(path, bitmap);
            }
        }
        // A failed decode passes null, which clears the view.
        imageView.setImageBitmap(bitmap);
        return bitmap;
    }

    public Bitmap getCached(String path) {
        return path == null ? null : cache.get(path);
    }

    public void putCache(String path, Bitmap bitmap) {
        // LruCache rejects null keys and values, hence the guard.
        if (path != null && bitmap != null) {
            cache.put(path, bitmap);
        }
    }
}
