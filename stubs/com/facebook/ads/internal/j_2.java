package com.facebook.ads.internal;

import java.util.Locale;

/**
 * Stand-in for the Audience Network rewarded-video events; a() is the name the listener gets.
 */
public enum j_2 {
    REWARDED_VIDEO_COMPLETE,
    REWARDED_VIDEO_ERROR,
    REWARDED_VIDEO_IMPRESSION;

    public String a() {
        return name().toLowerCase(Locale.US);
    }
}
