package com.duapps.ad.stats;

import com.duapps.ad.nativead.NativeAdItem;

/**
 * Stand-in for the ad SDK's exposure record of one ad item.
 */
public class ExposureStats {

    private final NativeAdItem item;
    private boolean preParse;

    public ExposureStats(NativeAdItem item) {
        this.item = item;
    }

    public void setPreParse(boolean preParse) {
        this.preParse = preParse;
    }

    @Override
    public String toString() {
        return "exposure pkg=" + item.pkgName + " preParse=" + preParse;
    }
}
