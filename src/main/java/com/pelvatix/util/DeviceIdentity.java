package com.pelvatix.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Obtains various unique identities for the device, such as the ANDROID_ID,
 * device name, device phone number etc.
 */
public class DeviceIdentity
{
	private static final String PREF_FILE = "deviceidentity";
	private static final String PREF_KEY = "id";
	
	/**
	 * Gets a unique id for this device and remembers this value for future invocations by storing in shared preferences
	 */
	synchronized public static String getId(Context context)
	{
		String id = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(PREF_KEY, null);
		if (id == null)
		{
			// cache it for the future
			id = getUniqueID(context);
			context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putString(PREF_KEY, id).commit();
		}
		return id;
	}
	

	/**
	 * Gets a unique ID for this device -- this can be the phone MEID, android ID or wifi address.
	 */
	private static String getUniqueID(Context context)
	{
		String id = getPhoneMEID(context);
		
		if (TextUtils.isEmpty(id)) id = getAndroidID(context);
		if (TextUtils.isEmpty(id)) id = getWifiMacAddress(context);
		
		return id;
	}
	
	public static String getDeviceName()
	{
	    return Build.MANUFACTURER + ":" + Build.MODEL;
	}
	
	public static String getDevicePhoneNumber(Context context){
	   
		String phoneNum = null;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);		
		phoneNum = tm.getLine1Number();
		return phoneNum;
	}
	
	public static String getWifiMacAddress(Context context)
	{
	    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
	    WifiInfo wi = wm.getConnectionInfo();
	    String mac = wi.getMacAddress(); //mac address for device
	    return mac;
	}
	
	public static String getPhoneMEID(Context context)
	{
		String meid = null;
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);		
		meid = tm.getDeviceId();

		if (!isValidMEID(meid))
			meid = null;

		return meid; 
	}
	
	public static String getAndroidID(Context context)
	{
		String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		return androidID;
	}

	private static boolean isValidMEID(String meid)
	{
		boolean res = true;
		
		if (0L == getLong(meid))
			res = false;
		
		return res;
	}
	private static long getLong(String text)
	{
		long res = -1L;
		
		try
		{
			res = Long.parseLong(text);
		}
		catch(Exception ex)
		{
		}

		return res;
	}
}
