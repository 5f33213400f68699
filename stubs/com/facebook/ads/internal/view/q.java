package com.facebook.ads.internal.view;

import android.app.Activity;

/**
 * Stand-in for the Audience Network video interstitial view: the activity it closes and the
 * listener its event handlers (QClosure-4) forward to.
 */
public class q {

    private final Activity activity;
    private final k.Listener listener;

    public q(Activity activity, k.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    static Activity a(q view) {
        return view.activity;
    }

    static k.Listener b(q view) {
        return view.listener;
    }
}
