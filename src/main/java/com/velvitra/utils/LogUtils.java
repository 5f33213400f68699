/*
 * Logging entry points by level; every body is empty, so calls have no effect and produce no
 * output.
 */
package com.velvitra.utils;

public final class LogUtils {
    public static void logInfo(String tag, String msg) {
	}
	
	public static void logDebug(String tag, String msg) {
	}
	
	public static void logWarning(String tag, String msg) {
	}
	
	public static void logError(String tag, String msg) {
	}

	public static void logException(String tag, String msg, Throwable tr) {
	}
}
