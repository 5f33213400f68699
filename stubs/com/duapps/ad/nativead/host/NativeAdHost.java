package com.duapps.ad.nativead.host;

import android.view.View;

import com.duapps.ad.AdConfig;

/**
 * Stand-in for the ad SDK's view of a native ad from one ad network.
 */
public interface NativeAdHost {

    void onConfig(AdConfig config);

    void destroy();

    String getCoverImageUrl();

    String getIconUrl();

    String getCallToAction();

    String getBody();

    String getTitle();

    void unregisterView();

    void registerView(View view);
}
