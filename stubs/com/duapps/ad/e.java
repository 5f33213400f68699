package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ad SDK's native ad of one placement. There is no ad server, so a load never
 * fills: it reports an error to the listener on the main thread, and the ad has no texts or urls.
 */
public class e {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private c_2 listener;
    private View clickView;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.a(e.this);
            }
        }
    };

    public e(Context context, int pid, int limit) {
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads up to limit ads for the placement. */
    public void a() {
        handler.post(reportNoFill);
    }

    /** Fills the ad cache in the background; a failed fill is reported like a failed load. */
    public void d() {
        handler.post(reportNoFill);
    }

    /** Makes the view report clicks on the ad. */
    public void a(View view) {
        c();
        clickView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.b(e.this);
                }
            }
        });
    }

    public void c() {
        if (clickView != null) {
            clickView.setOnClickListener(null);
            clickView = null;
        }
    }

    public void e() {
        handler.removeCallbacks(reportNoFill);
        c();
        listener = null;
    }

    // No ad is ever filled, so none of its texts or urls exist.
    public String f() {
        return null;
    }

    public String g() {
        return null;
    }

    public String h() {
        return null;
    }

    public String i() {
        return null;
    }

    public String j() {
        return null;
    }
}
