package com.duapps.ad.base;

import android.util.Log;

/**
 * Stand-in for the ad SDK's log: writes to logcat.
 */
public class AdLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
