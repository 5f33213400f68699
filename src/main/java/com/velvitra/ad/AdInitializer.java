/*
 * Hands the ad SDK one JSON string of four native placements, each a pid with an fbids array (the
 * last one empty); VelviTraApp calls this from onCreate.
 */
package com.velvitra.ad;

import android.content.Context;

/**
 * 负责对广告sdk的初始化
 */
public class AdInitializer {
    public static void init(Context context) {
        com.duapps.ad.base.a_2.a(context,
                "{\"native\": [\n"
                        + "{\"pid\": \"137966\",\"fbids\": [\"YOUR_FB_PLACEMENT_ID_1\"]},"
                        + "{\"pid\": \"137967\",\"fbids\": [\"YOUR_FB_PLACEMENT_ID_2\"]},"
                        + "{\"pid\": \"137968\",\"fbids\": [\"YOUR_FB_PLACEMENT_ID_3\"]},"
                        + "{\"pid\": \"138026\",\"fbids\": []}]}");
    }
}
