package com.duapps.ad.base;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's entry point: a(context, config) initialises the SDK with the app's
 * placement config, {"native": [{"pid": ..., "fbids": [...]}, ...]}.
 */
public class a_2 {

    public static void a(Context context, String config) {
        try {
            JSONArray placements = new JSONObject(config).getJSONArray("native");
            SlotConfig slots = SlotConfig.getInstance(context);
            for (int i = 0; i < placements.length(); i++) {
                slots.add(placements.getJSONObject(i).getInt("pid"));
            }
        } catch (JSONException ex) {
            AdLog.debug("AdSdk", "bad placement config: " + ex);
        }
    }
}
