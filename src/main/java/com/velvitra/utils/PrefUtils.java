/*
 * Thin static wrappers over one private SharedPreferences file, which is opened from the
 * application context on first use and then cached. Writes go through apply, so they update memory
 * at once and reach disk in the background. String sets are read with an empty default, then
 * copied, changed by an add or a remove, and written back.
 */
package com.velvitra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvitra.app.VelviTraApp;

import java.util.HashSet;
import java.util.Set;

/**
 * Shared Preference 工具类。
 */
public class PrefUtils {

    private static SharedPreferences preferences = null;

    private static SharedPreferences getPreferences() {

        if (preferences == null) {
            preferences = VelviTraApp.getAppContext().
                    getSharedPreferences("snap_filter", Context.MODE_PRIVATE);
        }

        return preferences;
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putBoolean(String key, Boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static Boolean getBoolean(String key, Boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static Set<String> getStringSet(String key) {
        // A missing key yields a new empty set rather than null.
        return getPreferences().getStringSet(key, new HashSet<String>());
    }

    public static void addToStringSet(String key, String value) {
        // 复制一份再修改，不能直接修改 getStringSet 返回的集合
        Set<String> items = new HashSet<String>(getStringSet(key));
        items.add(value);
        getPreferences().edit().putStringSet(key, items).apply();
    }

    public static void removeFromStringSet(String key, String value) {
        Set<String> items = new HashSet<String>(getStringSet(key));
        // Removing a value that is absent still writes the unchanged set back.
        items.remove(value);
        getPreferences().edit().putStringSet(key, items).apply();
    }
}
