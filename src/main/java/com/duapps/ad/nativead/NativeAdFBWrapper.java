/*
 * Wraps a Facebook NativeAd, passing its load, error and click callbacks to a replaceable
 * NativeAdListener and exposing the ad's text and image URLs. The constructor makes this wrapper
 * the ad's listener. load() either reports an already-loaded ad as cached or starts a single
 * request, guarded by a flag that the loaded and error callbacks clear. A successful load records
 * lastLoadTime, which isValid2 checks against the configured cache time. Clicks and view
 * registrations send stats for the slot, and destroy swaps in a no-op listener before destroying
 * the ad.
 */
package com.duapps.ad.nativead;

import android.content.Context;
import android.view.View;

import com.duapps.ad.AdConfig;
import com.duapps.ad.base.AdUtils;
import com.duapps.ad.base.DebugLog;
import com.duapps.ad.nativead.host.NativeAdHost;
import com.duapps.ad.stats.AdStatsReporter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * 此为Facebook原生广告对象的封装层,外部类持有此类对象，通过load加载广告，在收到onAdLoaded回调后
 * 渲染对应的view，通过registerView设置注册要渲染的view，通过unregisterView取消已经注册的view。
 */
public class NativeAdFBWrapper implements NativeAdHost, AdListener {

    private NativeAd nativeAd;
    /**
     * Starts as the no-op listener, so the callbacks can call it without a null check.
     */
    private NativeAdListener listener = EMPTY_LISTENER;
    //是否已经发起过加载请求
    private volatile boolean loading = false;
    private long lastLoadTime = 0;
    private String placementId;
    private Context context;
    private int slot;

    public NativeAdFBWrapper(Context context, String placementId, int putf) {
        this.context = context;
        this.placementId = placementId;
        this.slot = putf;
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(this);
    }

    /**
     * 距上次加载成功的时间是否在Facebook缓存时间内
     */
    public boolean isValid2() {
        // Milliseconds since the last successful load; for example, a load 1000 ms ago with a
        // cache time of 3600000 gives 1000, which passes both bounds, while a zero or negative
        // value fails.
        long ttl = System.currentTimeMillis() - lastLoadTime;
        DebugLog.log("NativeAdFBWrapper", "isValid()...ttl : " + ttl
                + ", FacebookCacheTime : " + AdUtils.getFacebookCacheTime(context));
        return ttl < AdUtils.getFacebookCacheTime(context) && ttl > 0;
    }

    public void load() {
        if (nativeAd.isAdLoaded()) {
            // True marks the result as cached; no request is sent and lastLoadTime is not updated.
            listener.onAdLoaded(this, true);
        } else {
            // Only one loadAd request is sent while the flag is set; the loaded and error
            // callbacks clear it. Load calls in between are dropped.
            if (!loading) {
                loading = true;
                nativeAd.loadAd();
            }
        }
    }

    /**
     * 设置监听器
     */
    public void setListener(NativeAdListener listener) {
        if (listener == null) {
            // A null listener is replaced by the no-op one, so later callbacks stay safe to
            // invoke.
            this.listener = EMPTY_LISTENER;
        } else {
            this.listener = listener;
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // The flag is cleared before notifying, so the listener can call load() again from inside
        // this callback.
        loading = false;
        listener.onAdError(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The time is stamped before the listener runs, so isValid2 called from the callback sees
        // the new load.
        lastLoadTime = System.currentTimeMillis();
        loading = false;
        listener.onAdLoaded(this, false);
    }

    @Override
    public void onAdClicked(Ad ad) {
        listener.onAdClicked(this);
        // The click stat is sent after the listener is notified.
        AdStatsReporter.reportClick(context,slot);
    }

    @Override
    public void onConfig(AdConfig config) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void destroy() {
        // Swapped first, so callbacks that arrive during or after destroy reach no caller.
        listener = EMPTY_LISTENER;
        nativeAd.destroy();
    }

    public String getPlacementId() {
        return placementId;
    }

    @Override
    public String getCoverImageUrl() {
        return nativeAd.getAdCoverImage().getUrl();
    }

    @Override
    public String getIconUrl() {
        return nativeAd.getAdIcon().getUrl();
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    public String getBody() {
        return nativeAd.getAdBody();
    }

    @Override
    public String getTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public void unregisterView() {
        nativeAd.unregisterView();
    }

    @Override
    public void registerView(View cw) {
        try {
            nativeAd.registerViewForInteraction(cw);
            // The impression is reported only for a view that was registered.
            AdStatsReporter.reportImpression(this.context,slot);
        } catch (Exception e) {
            //注册失败时忽略
        }
    }

    /**
     * Shared no-op listener, used as the default, after a null setListener and after destroy.
     */
    private static final NativeAdListener EMPTY_LISTENER = new NativeAdListener() {
        @Override
        public void onAdError(int errorCode, String errorMessage) {
        }

        @Override
        public void onAdLoaded(NativeAdFBWrapper wrapper, boolean isCached) {
        }

        @Override
        public void onAdClicked(NativeAdFBWrapper wrapper) {
        }

    };
}
