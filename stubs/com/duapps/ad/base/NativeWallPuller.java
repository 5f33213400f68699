package com.duapps.ad.base;

import android.content.Context;

import com.duapps.ad.nativead.NativeAdResponse;

/**
 * Stand-in for the ad SDK's ad-list puller. There is no ad server, so every pull starts and
 * then fails through the callback.
 */
public class NativeWallPuller {

    private static NativeWallPuller instance;

    public static synchronized NativeWallPuller getInstance(Context context) {
        if (instance == null) {
            instance = new NativeWallPuller();
        }
        return instance;
    }

    public void pull(int slot, int count, PullCallback<NativeAdResponse> callback, String pkg) {
        callback.onStart();
        callback.onError(HttpClient.NO_SERVER, "no ad server for slot " + slot);
    }
}
