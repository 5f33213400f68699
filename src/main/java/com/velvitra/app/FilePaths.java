/*
 * Builds storage paths: a velvitra folder at the external storage root, an album folder inside it
 * when external storage is mounted, and files in the app cache dir from StorageUtils, creating
 * folders when they are missing.
 */
package com.velvitra.app;

import android.os.Environment;

import com.velvitra.utils.StorageUtils;

import java.io.File;

public class FilePaths {

    public static String getRootDir() {
        // The path ends with a slash, so getAlbumDir appends "album" without a separator.
        String root = Environment.getExternalStorageDirectory().getPath() + "/velvitra/";
        if (!new File(root).exists()) {
            new File(root).mkdirs();
        }
        return root;
    }

    public static String getExternalCacheDir() {
        return StorageUtils.getCacheDirectory(
                VelviTraApp.getAppContext(), true).getAbsolutePath();
    }

    public static String getTempVideoPath() {
        // The names are fixed, so every caller shares, and overwrites, the same temp file.
        return getExternalCacheDir() + "/tmp.mp4";
    }

    public static String getTempImagePath() {
        return getExternalCacheDir() + "/tmp.jpg";
    }

    public static String getAlbumDir() {
        if (isExternalMounted()) {
            String path = getRootDir() + "album";
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }

            return path;
        } else {
            // When external storage is not mounted, the album falls back to the cache dir.
            return getExternalCacheDir();
        }
    }

    private static boolean isExternalMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getFilePath(String fileName) {
        return getExternalCacheDir() + File.separator + fileName;
    }
}
