package com.duapps.ad.stats;

import android.content.Context;

import com.duapps.ad.base.AdLog;

/**
 * Stand-in for the ad SDK's click / impression stats: there is no stats server, so they go to
 * the log.
 */
public class AdStatsReporter {

    public static void reportClick(Context context, int slot) {
        AdLog.info("AdStats", "click slot=" + slot);
    }

    public static void reportImpression(Context context, int slot) {
        AdLog.info("AdStats", "impression slot=" + slot);
    }
}
