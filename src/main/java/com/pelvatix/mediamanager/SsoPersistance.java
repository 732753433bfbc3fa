/*
 * Keeps sign-in state in one SharedPreferences file. The username and password pass through
 * AESUtils with SEED; cookie fields, URLs and device details are stored as plain values. Each
 * getter reads one key and returns a default (empty string, false or -1) when the key is missing
 * or reading fails. Each setter writes one key and commits. clear removes every key the setters
 * write.
 */
package com.pelvatix.mediamanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvatix.sso.AESUtils;

public class SsoPersistance {

	/**
	 * Name of the preferences file; mode 0 is Context.MODE_PRIVATE.
	 */
	private static String PREFKEY = "com.pelvatix.sso";
	/**
	 * Passed to both AESUtils.encrypt and decrypt. Values written by putUsername and putPassword
	 * are read back with whatever SEED is current, so it must stay the same between writes and
	 * reads.
	 */
	private static String SEED = "SEED_PLACEHOLDER";

	public static String getUsername(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		String username = "";
		try
		{
			// With nothing stored, the empty default goes to decrypt. If decrypt throws for that
			// or for a damaged value, the method still returns the empty string.
			username = AESUtils.decrypt(SEED, prefs.getString("username", ""));
		}
		catch(Exception e)
		{
		}
		return username;
	}

	public static String getPassword(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		String password = "";
		try
		{
			// The same fallback as getUsername: any exception from decrypt leaves the empty
			// string.
			password = AESUtils.decrypt(SEED, prefs.getString("password", ""));
		}
		catch(Exception e)
		{
		}
		return password;
	}


	public static String getCookie(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		String cookie = "";
		try
		{
			// The try only matters when this key holds another type, which getString reports by
			// throwing ClassCastException; the empty default is returned then.
			cookie = prefs.getString("cookie", "");
		}
		catch(Exception e)
		{
		}
		return cookie;
	}

	public static String getCookieExpiration(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		String cookie_expiration = "";
		try
		{
			cookie_expiration = prefs.getString("cookie_expiration", "");
		}
		catch(Exception e)
		{
		}
		return cookie_expiration;
	}

	public static String getCookieComment(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		String cookie_comment = "";
		try
		{
			cookie_comment = prefs.getString("cookie_comment", "");
		}
		catch(Exception e)
		{
		}
		return cookie_comment;
	}

	public static String getCookieDomain(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		String cookie_domain = "";
		try
		{
			cookie_domain = prefs.getString("cookie_domain", "");
		}
		catch(Exception e)
		{
		}
		return cookie_domain;
	}

	public static String getCookiePath(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		String cookie_path = "";
		try
		{
			cookie_path = prefs.getString("cookie_path", "");
		}
		catch(Exception e)
		{
		}
		return cookie_path;
	}

	public static boolean getCookieSecurity(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		boolean cookie_security = false;
		try
		{
			// Reads the key "cookie_secure", not "cookie_security"; putCookieSecurity and clear
			// use that same key.
			cookie_security = prefs.getBoolean("cookie_secure", false);
		}
		catch(Exception e)
		{
		}
		return cookie_security;
	}

	public static int getCookieVersion(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		// -1 is returned both when no version is stored and when the stored value is not an int.
		int cookie_version = -1;
		try
		{
			cookie_version = prefs.getInt("cookie_version", -1);
		}
		catch(Exception e)
		{
		}
		return cookie_version;
	}

	public static String getUserDomain(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		String user_domain = "";
		try
		{
			user_domain = prefs.getString("user_domain", "");
		}
		catch(Exception e)
		{
		}
		return user_domain;
	}

	public static String getAuthUrl(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		String auth_url = "";
		try
		{
			auth_url = prefs.getString("auth_url", "");
		}
		catch(Exception e)
		{
		}
		return auth_url;
	}

	public static String getLoginCheckUrl(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		String loginCheckUrl = "";
		try
		{
			loginCheckUrl = prefs.getString("login_check_url", "");
		}
		catch(Exception e)
		{
		}
		return loginCheckUrl;
	}

	public static String getDeviceModel(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		String deviceModel = "";
		try
		{
			deviceModel = prefs.getString("device_model", "");
		}
		catch(Exception e)
		{
		}
		return deviceModel;
	}

	public static String getDeviceVersion(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFKEY,0);
		String deviceVersion = "";
		try
		{
			deviceVersion = prefs.getString("device_version", "");
		}
		catch(Exception e)
		{
		}
		return deviceVersion;
	}


	public static void putUsername(Context context, String username)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			// If encrypt throws, nothing is put for this key, but commit still runs, so the
			// previous stored username stays.
			editor.putString("username", AESUtils.encrypt(SEED, username));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// commit writes synchronously; its success flag is not checked.
		editor.commit();
	}

	public static void putPassword(Context context, String password)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			// The same as putUsername: a failed encrypt keeps the old password.
			editor.putString("password", AESUtils.encrypt(SEED, password));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}


	public static void putCookie(Context context, String cookie)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			// The cookie is stored as given, without encryption, unlike the username and password.
			editor.putString("cookie", cookie);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putCookieExpiration(Context context, String cookie_expiration)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			editor.putString("cookie_expiration", cookie_expiration);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putCookieComment(Context context, String cookie_comment)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			editor.putString("cookie_comment", cookie_comment);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putCookieDomain(Context context, String cookie_domain)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			editor.putString("cookie_domain", cookie_domain);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putCookiePath(Context context, String cookie_path)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			editor.putString("cookie_path", cookie_path);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putCookieSecurity(Context context, boolean cookie_secure)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			editor.putBoolean("cookie_secure", cookie_secure);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putCookieVersion(Context context, int cookie_version)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			// Storing -1 later reads back the same as having no version.
			editor.putInt("cookie_version", cookie_version);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putUserDomain(Context context, String user_domain)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			editor.putString("user_domain", user_domain);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putAuthUrl(Context context, String auth_url)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			editor.putString("auth_url", auth_url);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putLoginCheckUrl(Context context, String loginCheckUrl)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			editor.putString("login_check_url", loginCheckUrl);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putDeviceModel(Context context, String deviceModel)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			editor.putString("device_model", deviceModel);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}

	public static void putDeviceVersion(Context context, String deviceVersion)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFKEY,0).edit();
		try
		{
			editor.putString("device_version", deviceVersion);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		editor.commit();
	}


	/**
	 * Removes exactly the 14 keys the setters write, all in one commit, so the getters then return
	 * their defaults.
	 */
	public static void clear(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFKEY,0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("username");
		editor.remove("password");
		editor.remove("cookie");
		editor.remove("cookie_expiration");
		editor.remove("cookie_comment");
		editor.remove("cookie_domain");
		editor.remove("cookie_path");
		editor.remove("cookie_secure");
		editor.remove("cookie_version");
		editor.remove("user_domain");
		editor.remove("auth_url");
		editor.remove("login_check_url");
		editor.remove("device_model");
		editor.remove("device_version");
		editor.commit();
	}

}
