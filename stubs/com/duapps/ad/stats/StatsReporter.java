package com.duapps.ad.stats;

import android.content.Context;

import com.duapps.ad.base.AdLog;

/**
 * Stand-in for the ad SDK's exposure stats: there is no stats server, so they go to the log.
 */
public class StatsReporter {

    public StatsReporter(Context context) {
    }

    public void report(ExposureStats stats, int position) {
        AdLog.info("StatsReporter", stats + " position=" + position);
    }
}
