package com.duapps.ad.base;

import org.json.JSONObject;

import java.net.URL;

/**
 * Stand-in for the ad SDK's HTTP client. There is no ad server, so no request is sent: every
 * request fails through the callback.
 */
public class HttpClient {

    public static final int NO_SERVER = -1;

    public interface HttpCallback {
        void onResponse(int code, HttpResponse response);

        void onFailure(int code, String errMsg);
    }

    public static class HttpResponse {
        public final long maxAge;
        public final JSONObject json;

        public HttpResponse(long maxAge, JSONObject json) {
            this.maxAge = maxAge;
            this.json = json;
        }
    }

    public static void get(URL url, HttpCallback callback, String extraParams) {
        callback.onFailure(NO_SERVER, "no ad server: " + url.getHost());
    }
}
