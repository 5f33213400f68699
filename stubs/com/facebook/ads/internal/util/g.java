package com.facebook.ads.internal.util;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the Audience Network helper that writes touch data as JSON text.
 */
public class g {

    public static String a(Map<String, String> data) {
        return new JSONObject(data).toString();
    }
}
