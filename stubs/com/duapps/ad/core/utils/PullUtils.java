package com.duapps.ad.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

/**
 * Stand-in for the ad SDK's pull helpers: a pull needs a connected network; pulled data comes
 * Base64-encoded.
 */
public class PullUtils {

    public static boolean isPullAllowed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String decodeData(String data) throws Exception {
        return new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
    }
}
