package com.facebook.ads.internal.g;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Audience Network impression logger: there is no ad server, so an impression
 * goes to the log.
 */
public class g {

    private static g instance;

    public static synchronized g a(Context context) {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    public void a(String token, Map<String, String> data) {
        Log.i("AdImpression", token + " " + data);
    }
}
