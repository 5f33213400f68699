/*
 * Adapts one SDK native ad unit to NativeAd2: the constructors build the unit for a pid and a
 * limit (1 by default), the load, view and text methods forward to it, and an anonymous SDK
 * listener turns its load, error and click callbacks into AdListener calls. Events reach the
 * caller only after setAdListener has stored a listener.
 */
package com.velvitra.ad;

import android.content.Context;
import android.view.View;

/**
 * Adapter for a com.duapps.ad native ad unit
 */
public class NativeAd implements NativeAd2 {

    private com.duapps.ad.e duAd;
    private AdListener listener;
    private boolean isLoading = false;

    public NativeAd(Context context, int pid, int limit) {
        duAd = new com.duapps.ad.e(context, pid, limit);
    }

    public NativeAd(Context context, int pid) {
        this(context, pid, 1);
    }

    @Override
    public void setAdListener(AdListener listener) {
        // While no listener is stored, each call stores its argument and registers the bridge with
        // the SDK; once a listener is non-null, later calls change nothing.
        if (this.listener == null) {
            this.listener = listener;
            duAd.a(adListener);
        }
    }

    @Override
    public void loadAd() {
        duAd.a();
    }

    @Override
    public void registerClickView(View view) {
        duAd.a(view);
    }

    @Override
    public void unregisterView() {
        duAd.c();
    }

    @Override
    public void startLoad() {
        // isLoading is raised only here; the bridge's load and error callbacks clear it, and
        // loadAd leaves it unchanged.
        isLoading = true;
        duAd.d();
    }

    @Override
    public void destroy() {
        duAd.e();
    }

    /**
     * Bridges SDK callbacks to the AdListener; events arriving before setAdListener are dropped.
     */
    private com.duapps.ad.c_2 adListener = new com.duapps.ad.c_2() {
        @Override
        public void a(com.duapps.ad.e ignore, com.duapps.ad.a_2 adInfo) {
            isLoading = false;
            if (listener != null) {
                // The value of adInfo.a() becomes the AdResult's package-private ad count.
                listener.onAdLoaded(NativeAd.this, new AdResult(adInfo.a()));
            }
        }

        @Override
        public void a(com.duapps.ad.e ignore) {
            isLoading = false;
            if (listener != null) {
                listener.onAdError(NativeAd.this);
            }
        }

        @Override
        public void b(com.duapps.ad.e ignore) {
            if (listener != null) {
                listener.onAdClicked(NativeAd.this);
            }
        }
    };

    @Override
    public String getTitle() {
        return duAd.f();
    }

    @Override
    public String getDescription() {
        return duAd.g();
    }

    @Override
    public String getIconUrl() {
        return duAd.h();
    }

    @Override
    public String getImageUrl() {
        return duAd.i();
    }

    @Override
    public String getCallToAction() {
        return duAd.j();
    }
}
