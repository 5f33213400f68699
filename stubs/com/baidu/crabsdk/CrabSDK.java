package com.baidu.crabsdk;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the crash-reporting SDK: there is no report server, so an uncaught crash is
 * written to the log with the app key and the custom values, then handed to the handler that
 * was there before.
 */
public class CrabSDK {

    private static final Map<String, String> customKV = new LinkedHashMap<String, String>();
    private static String appKey;
    private static boolean installed;

    public static synchronized void init(Context context, String key) {
        appKey = key;
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                synchronized (CrabSDK.class) {
                    Log.e("CrabSDK", "crash in " + thread.getName() + " app=" + appKey + " " + customKV, ex);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static synchronized void setUsersCustomKV(String key, String value) {
        customKV.put(key, value);
    }
}
