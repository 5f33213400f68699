package com.duapps.ad.base;

/**
 * Stand-in for the ad SDK's debug log: writes to logcat.
 */
public class DebugLog {

    public static void log(String tag, String msg) {
        AdLog.debug(tag, msg);
    }
}
