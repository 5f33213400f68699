/*
 * Callbacks that NativeAd fires when its SDK ad loads, fails to load, or is clicked.
 */
package com.velvitra.ad;

public interface AdListener {

    void onAdLoaded(NativeAd2 ad, AdResult result);

    void onAdError(NativeAd2 ad);

    void onAdClicked(NativeAd2 ad);
}
