/*
 * Keeps the user's profile strings (id, first and last name, immediate URL, status code and
 * message) in one app-private SharedPreferences file, each under its own fixed key, and keeps
 * other values under caller-chosen keys through putKey and getKey. Every reader falls back to an
 * empty string, so a caller can't tell a missing value from an empty one. Every writer edits one
 * key and commits before it returns, so a read right after a write sees the new value. clear
 * removes only the six fixed profile keys.
 */
package com.pelvatix.mediamanager;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoPersistance {

	/**This tag is used to store and retrieve our user's SSO id
	 * 
	 */
	public final static String KEY_SSO_ID = "KEY_SSO_ID";
	
	/**
	 * Names the one preferences file that every method here shares, so changing it leaves values
	 * already saved under the old name unreachable.
	 */
	private static String PREFKEY = "com.pelvatix.mediamanager";
	

	public static String getUserId(Context c) {
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		String value = "";
		try {
			// getString throws ClassCastException when the key holds a value that isn't a string,
			// and the empty catch turns that into the same empty-string default as a missing key.
			value = settings.getString("user_id", "");
		} catch (Exception e) {
		}
		return value;
	}

	public static String getFirstName(Context c) {
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		String value = "";
		try {
			value = settings.getString("first_name", "");
		} catch (Exception e) {
		}
		return value;
	}

	public static String getLastName(Context c) {
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		String value = "";
		try {
			value = settings.getString("last_name", "");
		} catch (Exception e) {
		}
		return value;
	}

	public static String getImmediateUrl(Context c) {
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		String value = "";
		try {
			value = settings.getString("immediate_url", "");
		} catch (Exception e) {
		}
		return value;
	}

	public static String getStatusCode(Context c) {
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		String value = "";
		try {
			value = settings.getString("status_code", "");
		} catch (Exception e) {
		}
		return value;
	}

	public static String getStatusMessage(Context c) {
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		String value = "";
		try {
			value = settings.getString("status_message", "");
		} catch (Exception e) {
		}
		return value;
	}

	public static void putUserId(Context c, String value) {
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		SharedPreferences.Editor editor = settings.edit();
		try {
			editor.putString("user_id", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// commit writes to storage on the calling thread and blocks until the write is done,
		// unlike apply.
		editor.commit();
	}

	public static void putFirstName(Context c, String value) {
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		SharedPreferences.Editor editor = settings.edit();
		try {
			editor.putString("first_name", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putLastName(Context c, String value) {
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		SharedPreferences.Editor editor = settings.edit();
		try {
			editor.putString("last_name", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putImmediateUrl(Context c, String value) {
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		SharedPreferences.Editor editor = settings.edit();
		try {
			editor.putString("immediate_url", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putStatusCode(Context c, String value) {
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		SharedPreferences.Editor editor = settings.edit();
		try {
			editor.putString("status_code", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putStatusMessage(Context c, String value) {
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		SharedPreferences.Editor editor = settings.edit();
		try {
			editor.putString("status_message", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**Stores a value under an arbitrary key, eg KEY_SSO_ID
	 * 
	 * @param c
	 * @param key
	 * @param value
	 */
	public static void putKey(Context c, String key, String value) {
		// Shares the file with the fixed-key methods, so calling putKey with the key "user_id"
		// overwrites the value that putUserId sets.
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		SharedPreferences.Editor editor = settings.edit();
		try {
			editor.putString(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**Reads the value stored under an arbitrary key, eg KEY_SSO_ID
	 * @param c
	 * @param key
	 * @return the stored value, or an empty string
	 */
	public static String getKey(Context c, String key) {
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		String value = "";
		try {
			// A key that was never stored, such as KEY_SSO_ID before any putKey, gives an empty
			// string.
			value = settings.getString(key, "");
		} catch (Exception e) {
		}
		return value;
	}

	public static void clear(Context c) {
		// Values written with putKey, such as KEY_SSO_ID, survive a clear. All six removals go
		// into one editor and take effect together in a single commit.
		SharedPreferences settings = c.getSharedPreferences(PREFKEY, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("user_id");
		editor.remove("first_name");
		editor.remove("last_name");
		editor.remove("immediate_url");
		editor.remove("status_code");
		editor.remove("status_message");
		editor.commit();
	}

}
