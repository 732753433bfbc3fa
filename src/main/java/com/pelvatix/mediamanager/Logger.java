package com.pelvatix.mediamanager;

import android.os.Environment;
import android.util.Log;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.android.analytics.AnalyticsReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class Logger {

	private static final String TAG = "mediamanager";
	public static boolean ENABLED = false;

	/**
	 * Android terminal output is turned off by default, but can be turned back
	 * on by having the external storage root contain a file called
	 * vzdebug.txt. The check is done once, when the class is loaded.
	 */
	static {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File vzdebug = new File(Environment.getExternalStorageDirectory(), "vzdebug.txt");
				if (vzdebug.exists()) {
					ENABLED = true;
					d("logcat output enabled through vzdebug.");
				}
			}
		} catch (Exception e) {
			// no external storage...
		}
	}

	/**
	 * Returns the global AnalyticsReceiver.
	 * @return
	 */
	public static AnalyticsReceiver getAnalyticsReceiver() {
		return AnalyticsReceiver.getInstance(FVApplication.getAppContext());
	}
	
	/**
	 * Get the name of the invoked static method.
	 * @param depth
	 * @return
	 */
	public static String getMethodName(int depth) {
		final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		return ste[depth + 1].getMethodName();
	}
	
	/**
	 * Log the given string.
	 * @param output
	 */
	public static void log(String output) {
		Log.d(TAG, output);
	}

	/**
	 * Log the given formatting string.
	 * @param format
	 * @param args
	 */
	public static void log(String format, Object... args) {
		String output = String.format(format, args);
		Log.d(TAG, output);
	}

	/**
	 * Log the stream result.
	 * @param result
	 * @throws IOException
	 */
	public static void log(InputStream result) throws IOException {
		final StringBuilder sb = new StringBuilder();
		try {
			final BufferedReader in = new BufferedReader(new InputStreamReader(
					result, "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				sb.append(line).append("\n");
			}
		} finally {
			result.close();
		}
		log(sb.toString());
	}

	/**
	 * Write a stream to a file.
	 * @param input
	 * @param filepath
	 * @throws IOException
	 */
	public static void streamToFile(InputStream input, String filepath)
			throws IOException {
		final OutputStream output = new FileOutputStream(filepath);
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = input.read(buf)) > 0) {
				output.write(buf, 0, len);
			}
		} finally {
			output.close();
		}
	}

	/**
	 * Log an exception message.
	 * @param e
	 * @param msg
	 */
	public static void e(Exception e, String msg) {
		if (ENABLED) {
			Log.e(TAG, msg + ":"
					+ Log.getStackTraceString(e));
		}
		getAnalyticsReceiver()
		.trackEvent(
				"LOG",
				"ERROR",
				msg + ":"
						+ Log.getStackTraceString(e));
	}

	/**
	 * Log an error message.
	 * @param e
	 */
	public static void e(String e) {
		if (ENABLED) {
			Log.e(TAG, e);
		}
		getAnalyticsReceiver().trackEvent("LOG", "ERROR", e);
	}

	/**
	 * Print an exception stack trace.
	 * @param e
	 */
	public static void e(Exception e) {
		if (ENABLED) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		getAnalyticsReceiver()
		.trackEvent(
				"LOG",
				"ERROR", Log.getStackTraceString(e));
	}

	/**
	 * Log at a  d(DEBUG) log level.
	 * @param msg
	 */
	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Log at a information advice log level.  i(INFORMATION)
	 * @param msg
	 */
	public static void i(String msg) {
		if (ENABLED) {
			android.util.Log.i(TAG, msg);
		}

		getAnalyticsReceiver().trackEvent("LOG", "INFO", msg);
	}
}
