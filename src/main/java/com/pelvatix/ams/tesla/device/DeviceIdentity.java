package com.pelvatix.ams.tesla.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelvatix.ams.tesla.utils.MsvLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * Static helpers for a device id and label. Each value is cached in memory and in a file under the
 * app's files directory, so it stays the same across runs.
 */
public class DeviceIdentity 
{
	private static final String CLASSTAG = DeviceIdentity.class.getSimpleName();

	
	private static String deviceId = null;
	private static String phoneNumber = null;
	
	/**
	 * Gets the device id.
	 * Uses the first available of the following id's:
	 *         1. Phone ID (/proc/phoneid)
	 *         2. MEID/IMEI from TelephonyManager
	 *         3. Android ID
	 *         4. Wi-Fi Mac Address
	 * If the Device ID is already set it returns it. Otherwise, it reads the deviceid.txt
	 * file in the application's files directory, creating it first if it doesn't exist.
	 * @param ctx The application context
	 * @return String representation of the unique DeviceID
	 */
	public synchronized static String getId(Context ctx) {
		// If no source gives an id, no file is written. The read then fails inside
		// readDeviceIDFile and returns "". That "" is cached, so later calls return it without
		// retrying until the process restarts.
		if (deviceId == null) {
			File deviceFile = new File(ctx.getFilesDir(), "deviceid.txt");
			try {
				if (!deviceFile.exists())
					writeDeviceIDFile(ctx, deviceFile);
				deviceId = readDeviceIDFile(deviceFile);
			} catch (Exception ex) {
				MsvLog.e(CLASSTAG, "getId()", ex);
			}
		}
		return deviceId;
	}
	
	/**
	 * Gets the device label: the device name followed by the phone number,
	 * or by "(Wi-Fi Only)" if no phone number is available.
	 * @param context The application context
	 * @return the device label
	 */
	public static String getDeviceLabel(Context context) {
		// Example: maker M, model X1 and no number give "M:X1 (Wi-Fi Only)". The second
		// getPhoneNumber call hits the cache.
		return getPhoneNumber(context)!=null ? (getDeviceName()+" ("+getPhoneNumber(context)+")") : (getDeviceName()+" (Wi-Fi Only)");
	}
	
	/**
	 * Gets the device phone number, if available
	 * @param ctx The application context
	 * @return the device's phone number, or null if it is unknown
	 */
	private synchronized static String getPhoneNumber(Context ctx) {
		if (phoneNumber == null) {
			File phoneNumberFile = new File(ctx.getFilesDir(), "wtn.txt");
			try {
				if (!phoneNumberFile.exists())
					writePhoneNumberFile(ctx, phoneNumberFile);
				phoneNumber = readPhoneNumberFile(phoneNumberFile);
			} catch (Exception ex) {
				MsvLog.e(CLASSTAG, "getPhoneNumber()", ex);
			}
		}
		// An empty cached number counts as unknown. It is not null, so it is not read again.
		return (phoneNumber==null||"".equals(phoneNumber)) ? null : phoneNumber;
	}
	
	
	private static String readDeviceIDFile(File file) throws IOException {
		String deviceId = "";
		try {
			RandomAccessFile f = new RandomAccessFile(file, "r");
			// The whole file becomes one string in the platform default charset. Its length must
			// fit in an int.
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			deviceId = new String(bytes);
		} catch (Exception ex) {
			MsvLog.e(CLASSTAG, "readDeviceIDFile()", ex);
		}
		return deviceId;
	}
	
	/**
	 * Nothing is written when no id is found, so the next process start tries the sources again.
	 */
	private static void writeDeviceIDFile(Context ctx, File file) throws IOException {
		String deviceId = getUniqueID(ctx);
		if (deviceId == null || "".equals(deviceId))
			return;
		writeOrDelete(file, deviceId);
	}
	
	private static String readPhoneNumberFile(File file) {
		String phoneNumber = "";
		try {
			RandomAccessFile f = new RandomAccessFile(file, "r");
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			phoneNumber = new String(bytes);
		} catch (Exception ex) {
			MsvLog.e(CLASSTAG, "readPhoneNumberFile()", ex);
		}
		return phoneNumber;
	}
	
	private static void writePhoneNumberFile(Context ctx, File file) throws IOException {
		String phoneNumber = getDevicePhoneNumber(ctx);
		if (phoneNumber == null || "".equals(phoneNumber))
			return;
		writeOrDelete(file, phoneNumber);
	}

	/**
	 * A write that fails partway deletes the file, so no partial value is read back later.
	 */
	private static void writeOrDelete(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes());
			out.close();
		} catch (IOException ex) {
			try { out.close(); } catch (IOException ignored) {}
			file.delete();
			throw ex;
		}
	}
	

	private static String getDevicePhoneNumber(Context ctx) {
		TelephonyManager tm =
				(TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = tm.getLine1Number();
		// Numbers of 11 or more characters lose their first character, e.g. "15551234567" becomes
		// "5551234567". Shorter numbers are kept as they are.
		if ( phoneNum != null && phoneNum.length() >= 11) {
			phoneNum = phoneNum.substring(1);	//trim the first character.
		}
		return phoneNum;
	}

	private static String getDeviceName() {
		return Build.MANUFACTURER + ":" + Build.MODEL;
	}
	
	/**
	 * Gets a unique ID representing the device based on various sources 
	 * already linked to the underlying hardware.
	 * @return Unique ID for the device.
	 */
	private static String getUniqueID(Context context) {
		/*
		 * The sources are tried in order until one gives a value:
		 * (1) Phone ID from /proc/phoneid
		 * (2) MEID/IMEI from TelephonyManager, skipped if it parses to 0
		 * (3) "android_id"
		 * (4) Wi-Fi Mac Address
		 */
		return readPhoneID(context) != null ? readPhoneID(context) :
				readPhoneMEID(context) != null ?  readPhoneMEID(context) :
				getAndroidID(context) != null ? getAndroidID(context) :
				readWifiMacAddress(context) != null ? readWifiMacAddress(context) :
				null;
	}

	private static String readPhoneID(Context context) {
		String phoneid = "";
		try {
			FileInputStream fIn = new FileInputStream(new File("/proc/phoneid"));
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			phoneid = myReader.readLine();
			fIn.close();
		} catch (Exception e) {}
		// A missing file and an empty first line both give null, so the next source is tried.
		if (phoneid == null || "".equals(phoneid))
			phoneid = null;
		return phoneid;
	}

	private static String readPhoneMEID(Context context) {
		TelephonyManager tm = null;
		try {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception ex) {}
		// An id that parses to the number 0 is rejected. Non-numeric ids are accepted because
		// getLong returns -1 for them.
		String meid = null;
		try {
			meid = tm.getDeviceId() != null && !"".equals(tm.getDeviceId()) &&
					isValidMEID(tm.getDeviceId()) ?
					tm.getDeviceId() : null;
		} catch (SecurityException ex) {}
		return meid;
	}

	private static String readWifiMacAddress(Context context) {
		WifiInfo wifiInfo = null;
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wm.getConnectionInfo();
		} catch (Exception ex) {}
		// Gives null when there is no connection info or the address is empty.
		return wifiInfo != null && wifiInfo.getMacAddress() != null
				&& !"".equals(wifiInfo.getMacAddress()) ? wifiInfo.getMacAddress() : null;
	}

	private static String getAndroidID(Context context) {
		String android_id = "";
		try {
			android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {}
		// An empty result becomes null, so callers only need to check for null.
		if (android_id == null || "".equals(android_id))
			android_id = null;
		return android_id;
	}

	/**
	 * Only a value equal to 0 is rejected.
	 */
	private static boolean isValidMEID(String meid) {
		boolean res = true;
		try {
			if (getLong(meid) == 0L) res = false;
		} catch(Exception e) {}
		return res;
	}

	private static long getLong(String value) {
		// -1 marks an unparsable value. The literal "-1" gives the same result.
		long res = -1;

		try {
			res = Long.parseLong(value);
		} catch (Exception e) {}

		return res;
	}
}
