package com.duapps.ad.base;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the ad SDK's request parameters: the app's package, the device and, when asked,
 * the locale.
 */
public class RequestParams {

    public static List<BasicNameValuePair> buildParams(Context context, String deviceInfo,
                                                       boolean withLocale) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("pkg", context.getPackageName()));
        params.add(new BasicNameValuePair("dinfo", deviceInfo));
        if (withLocale) {
            params.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
        }
        return params;
    }
}
