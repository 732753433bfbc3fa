package com.pelvatix.ams.tesla.utils;

import android.util.Log;

/**
 * Wrapper around android.util.Log. Nothing is written while LOG_ENABLED is false;
 * FVApplication sets it from the debug mode at start.
 */
public class MsvLog {

	public static boolean LOG_ENABLED = false;

	public static void v(String tag, String msg) {
		if (LOG_ENABLED)
			Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (LOG_ENABLED)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (LOG_ENABLED)
			Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (LOG_ENABLED)
			Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (LOG_ENABLED)
			Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		if (LOG_ENABLED)
			Log.e(tag, String.valueOf(msg), t);
	}

	public static void e(String tag, Throwable t) {
		if (LOG_ENABLED)
			Log.e(tag, String.valueOf(t), t);
	}
}
