/*
 * Static wrappers over android.util.Log: log and info write at info level, debug and logDebug at
 * debug level, logError at error level; the overloads taking a tag use it instead of "LLingSDK".
 */
package com.talvelio.api.lling.utils;

import android.util.Log;

/**
 * SDK日志，输出到 android.util.Log
 */
public class Logger {
	private static final String TAG = "LLingSDK";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}
}
