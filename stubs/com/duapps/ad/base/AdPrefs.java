package com.duapps.ad.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ad SDK's preferences: the pulled strategy and pull bookkeeping, kept in
 * SharedPreferences.
 */
public class AdPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_sdk_prefs", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getCachedPriority(Context context, int slot) {
        return prefs(context).getString("priority_" + slot, null);
    }

    public static void saveSrcPriority(Context context, int slot, String config) {
        put(context, "priority_" + slot, config);
    }

    /** The pre-parse pull interval: the strategy's "tcppPullTime" in minutes, 0 = off. */
    public static long getPullInterval(Context context) {
        return prefs(context).getLong("tcpp_pull_time", 0) * 60 * 1000L;
    }

    public static void setTcppPullTime(Context context, int minutes) {
        put(context, "tcpp_pull_time", minutes);
    }

    public static long getStartTime(Context context) {
        return prefs(context).getLong("start_time", 0);
    }

    public static void setStartTime(Context context, long time) {
        put(context, "start_time", time);
    }

    public static long getLastPullTime(Context context) {
        return prefs(context).getLong("last_pull_time", 0);
    }

    public static void clearPullRecord(Context context) {
        prefs(context).edit().remove("last_pull_time").apply();
    }

    public static long getLastPreParseTime(Context context) {
        return prefs(context).getLong("last_pre_parse_time", 0);
    }

    public static void updatePreParseTime(Context context) {
        put(context, "last_pre_parse_time", System.currentTimeMillis());
    }

    public static int getLastSid(Context context) {
        return (int) prefs(context).getLong("last_sid", 0);
    }

    public static void setResponseMaxAge(Context context, long maxAge) {
        put(context, "response_max_age", maxAge);
    }

    /** Extra request parameters: the strategy's "exg". */
    public static String getExtraParams(Context context) {
        return prefs(context).getString("exg", null);
    }

    public static void setExg(Context context, String exg) {
        put(context, "exg", exg);
    }

    static long getFbct(Context context) {
        return prefs(context).getLong("fbct", 60);
    }

    public static void setFbct(Context context, int minutes) {
        put(context, "fbct", minutes);
    }

    public static void setTcppTctp(Context context, int value) {
        put(context, "tcpp_tctp", value);
    }

    public static void setPkgT(Context context, boolean value) {
        put(context, "pkg_t", value);
    }

    public static void setLogPriority(Context context, int value) {
        put(context, "log_priority", value);
    }

    public static void setDInstall(Context context, boolean value) {
        put(context, "d_install", value);
    }

    public static void setPT(Context context, boolean value) {
        put(context, "pt", value);
    }

    public static void setInmobiId(Context context, String value) {
        put(context, "inmobi_id", value);
    }

    public static void setTcppCacheTime(Context context, long value) {
        put(context, "tcpp_cache_time", value);
    }

    public static void setAllowC(Context context, boolean value) {
        put(context, "allow_c", value);
    }

    public static void setAllowT(Context context, boolean value) {
        put(context, "allow_t", value);
    }

    public static void setAllowS(Context context, boolean value) {
        put(context, "allow_s", value);
    }

    public static void setNuInterval(Context context, long value) {
        put(context, "nu_interval", value);
    }

    public static void setItwd(Context context, boolean value) {
        put(context, "itwd", value);
    }

    public static void setBrowsers(Context context, String value) {
        put(context, "browsers", value);
    }

    public static void setPk(Context context, String value) {
        put(context, "pk", value);
    }
}
