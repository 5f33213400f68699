package com.velvitra.ad;

public class AdResult {

    /**
     * Package-private, so only classes in com.velvitra.ad can read the ad count.
     */
    int adCount;

    /**
     * Holds the number of ads reported by a load callback.
     */
    public AdResult(int adCount) {
        this.adCount = adCount;
    }
}
