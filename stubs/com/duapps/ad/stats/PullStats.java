package com.duapps.ad.stats;

import android.content.Context;

import com.duapps.ad.base.AdLog;

/**
 * Stand-in for the ad SDK's strategy-pull stats: there is no stats server, so they go to the log.
 */
public class PullStats {

    public static void report(Context context, int code, long elapsedMs) {
        AdLog.info("PullStats", "pull code=" + code + " time=" + elapsedMs + "ms");
    }
}
