package com.velvitra.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.velvitra.app.VelviTraApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Package, store and file helpers used by the screens and the sticker loader.
 */
public class AppUtils {

    /**
     * Keyed by the path as given, and guarded by synchronizing on the map itself.
     */
    private static final Map<String, String> fileCache = new HashMap<String, String>();

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The version name and code of this build, e.g. "1.0.1".
     */
    public static String getRevision(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Empty string when the package info can't be read.
        return info == null ? "" : info.versionName + "." + info.versionCode;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isPackageInstalled(String pkg) {
        try {
            // NameNotFoundException means the package is not installed, which becomes false.
            VelviTraApp.getAppContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the launcher activity of an installed package; returns false when it has none.
     */
    public static boolean openPackage(String pkg) {
        Context context = VelviTraApp.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        // Needed because an application context starts it, outside any activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Opens the package's store page in the market app, or in the browser without one.
     */
    public static void openGooglePlay(String pkg) {
        Context context = VelviTraApp.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            context.startActivity(intent);
        }
    }

    public static void launchOrInstall(String pkg) {
        // Goes to the store both when the package is missing and when it has no launcher activity.
        if (!isPackageInstalled(pkg) || !openPackage(pkg)) {
            openGooglePlay(pkg);
        }
    }

    public static void applyTransition(Activity activity) {
        // Takes effect only when called right after startActivity or finish.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Reads a whole text file: an absolute path from the file system, anything else from the
     * assets. With useCache the text is kept and later reads of the same path return it. Returns
     * null when it can't be read.
     */
    public static String readFile(String path, boolean useCache) {
        if (useCache) {
            // The lock covers only the map, so two threads may read the same file at once. The
            // later put then stores the same text.
            synchronized (fileCache) {
                String cached = fileCache.get(path);
                if (cached != null) {
                    return cached;
                }
            }
        }
        InputStream is = null;
        try {
            // File.separator is "/" on Android, so this matches the paths BitmapLoader reads as
            // files.
            if (path.startsWith(File.separator)) {
                is = new FileInputStream(path);
            } else {
                is = VelviTraApp.getAppContext().getAssets().open(path);
            }
            // Decoded as UTF-8, whatever the platform default.
            Reader reader = new InputStreamReader(is, "UTF-8");
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, len);
            }
            String text = builder.toString();
            // Only a complete read is cached; a failed read returns null and caches nothing.
            if (useCache) {
                synchronized (fileCache) {
                    fileCache.put(path, text);
                }
            }
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
