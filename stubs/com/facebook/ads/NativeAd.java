package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for an Audience Network native ad. There is no ad server, so a load never fills: it
 * reports a no-fill error to the listener on the main thread, and the ad has no content.
 */
public class NativeAd implements Ad {

    /** An image of a loaded ad. */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener listener;
    private View clickView;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onError(NativeAd.this, new AdError(AdError.NO_FILL, "no fill for " + placementId));
            }
        }
    };

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(reportNoFill);
    }

    public boolean isAdLoaded() {
        // False here always; true in Audience Network after a successful load.
        return false;
    }

    /**
     * Only clicks here; Audience Network also calls onLoggingImpression once seen.
     */
    public void registerViewForInteraction(View view) {
        unregisterView();
        clickView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (clickView != null) {
            clickView.setOnClickListener(null);
            clickView = null;
        }
    }

    public void destroy() {
        handler.removeCallbacks(reportNoFill);
        unregisterView();
        listener = null;
    }

    // No ad is ever filled, so none of its content exists.
    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }
}
