package com.duapps.ad.nativead;

/**
 * Stand-in for the ad SDK's listener of a wrapped Audience Network ad.
 */
public interface NativeAdListener {

    void onAdError(int errorCode, String errorMessage);

    void onAdLoaded(NativeAdFBWrapper wrapper, boolean isCached);

    void onAdClicked(NativeAdFBWrapper wrapper);
}
