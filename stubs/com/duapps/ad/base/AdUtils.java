package com.duapps.ad.base;

import android.content.Context;

/**
 * Stand-in for the ad SDK's helpers: how long a loaded Audience Network ad stays valid.
 */
public class AdUtils {

    /** The strategy's "fbct" in minutes, as milliseconds; one hour until a strategy sets it. */
    public static long getFacebookCacheTime(Context context) {
        return AdPrefs.getFbct(context) * 60 * 1000L;
    }
}
