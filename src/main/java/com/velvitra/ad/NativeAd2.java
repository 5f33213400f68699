package com.velvitra.ad;

import android.view.View;

/**
 * A native ad unit: load it, then show its texts and images and register the view that takes its
 * clicks; the AdListener reports the outcome.
 */
public interface NativeAd2 {

    void setAdListener(AdListener listener);

    void loadAd();

    void startLoad();

    /**
     * The view given here takes the ad's clicks until unregisterView is called.
     */
    void registerClickView(View view);

    void unregisterView();

    void destroy();

    String getTitle();

    String getDescription();

    String getIconUrl();

    String getImageUrl();

    String getCallToAction();
}
