/*
 * Static helpers for files on disk and in the app's assets. They copy a file byte for byte, ask
 * the media scanner to index one path, and read a whole asset into a UTF-8 string. Each method
 * catches its own exceptions and prints them, so callers learn of a failure only from a missing
 * result.
 */
package com.velvitra.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetFileUtils {
    /**
     * Copies in 1 KB chunks; if opening or writing fails, dest may be missing or hold only the
     * bytes written so far, and the caller is not told.
     */
    public static void copyFile(String src, String dest) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(src);
            outputStream = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failing close of the input still lets the
            // output close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void scanMediaFile(Context context, String file) {
        String formatPath = "file://" + file;
        formatPath = formatPath.replaceAll("%", "%25").replaceAll("#", "%23").replaceAll(" ", "%20");
        Uri uri = Uri.parse(formatPath);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    /**
     * Returns null rather than throwing when the asset cannot be opened or read.
     */
    public static String readAsset(Context context, String fileName) {
        String result = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            StringBuilder builder = new StringBuilder();
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            char[] buffer = new char[1024];
            int len = 0;
            while((len = reader.read(buffer)) != -1) {
                // The reader decodes UTF-8 across reads, so a multibyte character split between
                // chunks stays whole.
                builder.append(buffer, 0, len);
            }
            is.close();
            result = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
