/*
 * Chooses a DRM back end for the device and holds the result codes and license-request fields that
 * concrete managers share. The device's DRM kind is stored as an int under "deviceDRMType" in the
 * "msv.pref" shared preferences. The update methods write it, and getDeviceDRM reads it back, with
 * DRM_NOTSUPPORTED (0) as the default. The getDRMManager overloads map that kind, an explicit kind
 * or a file extension to the SM manager or to a WMDRM manager. For WMDRM they pick PVDRMManager
 * when its API check passes and MOTDRMManager otherwise. Subclasses supply the license calls, and
 * onHttpAfterLicenseInstallation reports a license outcome to the devices server using the
 * protected m* fields.
 */
package com.pelvatix.ams.tesla.drm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public abstract class DRMManager {

	private static final String CLASSTAG = DRMManager.class.getSimpleName();
	/**
	 * Returned by GetResultCode. Nothing in this class assigns it, so it reads 0 until other code
	 * sets it.
	 */
	protected int resultCode;

	/**
	 * Start as empty strings and are copied unescaped into the XML body built by
	 * onHttpAfterLicenseInstallation.
	 */
	protected String mUserId = "", mDomain = "", mProductId = "",
			mPurchaseId = "", mMediaID = "";
	protected String mPackageTypeID = "";
	protected String mRentalType = "";
	protected boolean mIsSub = false;
	protected String mContentId = "";

	protected static DRMManager smDRMMgr = null;
	/**
	 * Holds the WMDRM manager most recently chosen by the getDRMManager overloads. Each WMDRM
	 * selection overwrites it.
	 */
	protected static DRMManager wmdrmDRMMgr = null;

	public static final int DRM_MESSAGE = 999;

	public static final int HTTP_MESSAGE = 999;

	/**
	 * Both are in milliseconds (60000 = 60 s) and are passed as the connection and socket timeouts
	 * for the license report post.
	 */
	public static final int CONNECTION_TIMEOUT = 60000;
	public static final int SOCKET_TIMEOUT = 60000;

	public static final int GET_LICENSE_SUCCESS = 0;
	public static final int GET_LICENSE_FAILED = 1;
	public static final int GET_LICENSE_FILENOTFOUND = 2;
	public static final int GET_LICENSE_STARTED = 2;
	public static final int GET_LICENSE_CONTENT_FORMAT_NOT_SUPPORTED = 3;
	public static final int GET_LICENSE_DETECT_ROOTED_DEVICE = 4;
	public static final int GET_LICENSE_INSUFFICIENT_RIGHTS = 5;
	public static final int GET_LICENSE_COMMUNICATE_FAILURE = 6;
	public static final int GET_LICENSE_INVALID_REGISTRATION = 7;
	public static final int GET_FAILURE_MSC_EXCEPTION = 8;
	public static final int GET_SD_CARD_NOT_MOUNTED = 9;

	public static final int GET_LICENSE_NO_ACCESS_RIGHTS = 10;
	public static final int GET_LICENSE_SECURITY_THREAT = 11;
	public static final int GET_LICENSE_SERVER_ERROR = 12;
	public static final int GET_LICENSE_GENERAL_ERROR = 13;

	public static final int DEACTIVATE_DEVICE_SUCCESS = 80;
	public static final int DEACTIVATE_DEVICE_UNINITIALIZED = 81;
	public static final int DEACTIVATE_DEVICE_FAILURE = 82;
	public static final int DEACTIVATE_DEVICE_SD_CARD_NOT_MOUNTED = 83;
	public static final int DEACTIVATE_DEVICE_GENERAL_EXCEPTION = 84;

	public static final int CHECK_LICENSE_AVAILABLE = 0;
	public static final int CHECK_LICENSE_UNAVAILABLE = 1000;

	public static final int PLAY_SUCCESS = 30;
	public static final int PLAY_UNINITIALIZED = 31;
	public static final int PLAY_IO_EXCEPTION = 32;
	public static final int PLAY_INSUFFICIENT_PLAYBACK_RIGHTS = 33;
	public static final int PLAY_DETECT_ROOTED_DEVICE = 34;
	public static final int PLAY_SD_CARD_NOT_MOUNTED = 35;
	public static final int PLAY_SECURITY_THREAT = 36;
	public static final int PLAY_GENERAL_EXCEPTION = 37;

	public static final int REGISTER_DEVICE_MESSAGE = 19;
	public static final int REGISTER_DEVICE_SUCCESS = 20;
	public static final int REGISTER_DEVICE_COMMUNICATION_FAILURE = 21;
	public static final int REGISTER_DEVICE_DETECT_ROOTED_DEVICE = 22;
	public static final int REGISTER_DEVICE_MALFORMEDURL = 23;
	public static final int REGISTER_DEVICE_FAILURE_MSC = 24;
	public static final int REGISTER_DEVICE_SD_CARD_NOT_MOUNTED = 25;
	public static final int REGISTER_DEVICE_GENERAL_ERROR = 26;

	public static final int PLAY_HLS_SUCCESS = 40;// mmi.Player HLS response
													// Code
	public static final int PLAY_HLS_UNINITIALIZED = 50;// mmi.Player HLS
														// response Code
	public static final int PLAY_HLS_NO_ACCESS_RIGHTS_EXCEPTION = 58;
	public static final int PLAY_HLS_PLAYER_NOT_FOUND_EXCEPTION = 52;// mmi.Player
																		// HLS
																		// response
																		// Code
	public static final int PLAY_HLS_INSUFFICIENT_PLAYBACK_RIGHT = 53;// mmi.Player
																		// HLS
																		// response
																		// Code
	public static final int PLAY_HLS_INVALID_REGISTRATION = 51;// mmi.Player HLS
																// response Code
	public static final int PLAY_HLS_COMMUNICATION_MSC_EXCEPTION = 54;// mmi.Player
																		// HLS
																		// response
																		// Code
	public static final int PLAY_HLS_SECURITY_THREAT = 55;// mmi.Player HLS
															// response Code
	public static final int PLAY_HLS_DETECT_ROOTED_DEVICE = 56;// mmi.Player HLS
																// response Code
	public static final int PLAY_HLS_CONTENT_FORMAT_NOT_SUPPORTED = 57;// mmi.Player
																		// HLS
																		// response
																		// Code
	public static final int PLAY_HLS_GENERAL_EXCEPTION = 60;// mmi.Player HLS
															// response Code

	public static final int UNKNOWN_ERROR = 9000;

	public static final int GET_LICENSE_SM_MSV_2038 = 2038;
	public static final int GET_LICENSE_SM_MSV_2040 = 2040;
	public static final int GET_LICENSE_SM_MSV_2044 = 2044;

	public static final int GET_LICENSE_SM_MSV_2045 = 2045;
	public static final int GET_LICENSE_SM_MSV_2046 = 2046;
	public static final int GET_LICENSE_SM_MSV_2047 = 2047;
	public static final int GET_LICENSE_SM_MSV_2048 = 2048;
	public static final int GET_LICENSE_SM_MSV_2049 = 2049;
	public static final int GET_LICENSE_SM_MSV_2052 = 2052;
	public static final int GET_LICENSE_SM_MSV_2054 = 2054;
	public static final int GET_LICENSE_SM_MSV_2054_HLS = 205401;
	public static final int GET_LICENSE_SM_MSV_2065 = 2065;
	public static final int GET_LICENSE_SM_MSV_2066 = 2066;

	public static final int GET_LICENSE_SM_MSV_4013 = 4013;
	public static final int GET_LICENSE_SM_MSV_5057 = 5057;
	public static final int GET_LICENSE_SM_MSV_UNKNOWN = 1000;

	public int GetResultCode() {
		return resultCode;
	}

	// check required dll/so before using DrmManager
	public static boolean verifyDrmAvailable(FVApplication context) {

		// SM is accepted without any check. WMDRM is accepted only if checkWMDRMDrmAvailable finds
		// the native library or a Moto binding. Every other stored kind yields false.
		boolean rValue;
		int DRMType = getDeviceDRM(context);
		if (DRM_SM == DRMType) {
			rValue = true;
		} else if (DRM_WMDRM == DRMType) {
			if (!checkWMDRMDrmAvailable(context)) {
				// The int overload also sets "deviceDRMSet". From then on getDeviceDRM returns 0,
				// getDRMAvailability returns false, and checkAndUpdateDeviceDRM no longer replaces
				// the stored value.
				updateDeviceDRM(context, DRM_NOTSUPPORTED);
				rValue = false;
			} else {
				rValue = true;
			}
		} else {
			rValue = false;
		}

		return rValue;
	}

	// check required dll/so before using DrmManager
	public static boolean checkWMDRMDrmAvailable(FVApplication context) {

		// Stays false unless the library load returns normally. Each failure kind is logged and
		// swallowed, so this method never throws from the load.
		boolean reValue = false;
		try {
			// force to load library;
			System.loadLibrary("solopvwmdrm_jni");
			reValue = true;
		} catch (SecurityException e) {
			MsvLog.v(CLASSTAG, "Error to load library: " + e);
		} catch (UnsatisfiedLinkError e) {
			// A missing library raises an Error rather than an Exception, so the generic catch
			// below would not handle it.
			MsvLog.v(CLASSTAG, "PV Lib not linked");
		} catch (Exception e) {
			MsvLog.v(CLASSTAG, "Got Exception when check PV api available");
		}

		MsvLog.e("FVApplication", "TRY MOTO DRM");
		// The Moto binding is tried only after the native library failed to load, and its result
		// becomes the answer.
		if (!reValue) {
			// check Moto case
			reValue = context.bindMoto();
		}

		return reValue;
	}

	public static DRMManager getDRMManager(Context activity) {

		// Reads the stored kind on each call. Any kind other than DRM_SM or DRM_WMDRM returns
		// null, so callers must handle null.
		DRMManager drmMgr = null;
		int drmType = getDeviceDRM(activity);

		if (drmType == DRM_SM) {
			drmMgr = SMDRMManager.getSMDRMManagerInstance(activity);
		} else if (drmType == DRM_WMDRM) {
			if (PVDRMManager.checkPVAPIAvailable()) {
				wmdrmDRMMgr = PVDRMManager.getPVDRMManager();
				drmMgr = wmdrmDRMMgr;
			} else {
				wmdrmDRMMgr = MOTDRMManager.getMOTDRMManager();
				drmMgr = wmdrmDRMMgr;
			}
		} else {

		}

		return drmMgr;

	}

	public static boolean getDeviceRootedStatus(Context activity) {

		// The SM manager is asked only when the stored kind is neither 0 nor 2. WMDRM and
		// unsupported devices always report false, and any exception during the query is logged
		// and also gives false.
		boolean retVal = false;

		int drmType = getDeviceDRM(activity);

		if (drmType != DRM_NOTSUPPORTED && drmType != DRM_WMDRM) {
			try {
				SMDRMManager smmgr = SMDRMManager
						.getSMDRMManagerInstance(activity);
				retVal = smmgr.getDeviceRootedMode(activity);
			} catch (Exception e) {
				MsvLog.e("DRMManager error ib getDeviceRootedValue. error",
						e.getMessage());
			}
		}

		return retVal;
	}

	// use this function with check
	// DRMManager.getDeviceDRM(Context)
	public static DRMManager getDRMManager(Context activity, int drmType) {
		// Applies the same mapping as the single-argument overload but trusts the caller's kind
		// instead of reading preferences.
		DRMManager drmMgr = null;

		if (drmType == DRM_SM) {
			drmMgr = SMDRMManager.getSMDRMManagerInstance(activity);
		} else if (drmType == DRM_WMDRM) {
			if (PVDRMManager.checkPVAPIAvailable()) {
				wmdrmDRMMgr = PVDRMManager.getPVDRMManager();
				drmMgr = wmdrmDRMMgr;
			} else {
				wmdrmDRMMgr = MOTDRMManager.getMOTDRMManager();
				drmMgr = wmdrmDRMMgr;
			}
		} else {

		}

		return drmMgr;

	}

	public static DRMManager getDRMManager(Context activity, String fileName) {
		// The suffix test is case-sensitive, so "movie.mp4" gets the SM manager while "MOVIE.MP4"
		// gets null. A null fileName throws NullPointerException.
		DRMManager drmMgr = null;

		if (fileName.endsWith(".mp4")) {
			drmMgr = SMDRMManager.getSMDRMManagerInstance(activity);
		} else if (fileName.endsWith(".wmv")) {
			if (PVDRMManager.checkPVAPIAvailable()) {
				wmdrmDRMMgr = PVDRMManager.getPVDRMManager();
				drmMgr = wmdrmDRMMgr;
			} else {
				wmdrmDRMMgr = MOTDRMManager.getMOTDRMManager();
				drmMgr = wmdrmDRMMgr;
			}
		} else {

		}

		return drmMgr;

	}

	public static int getDRMType(String fileName) {

		// Uses the same suffix rules as the file-name getDRMManager: "clip.wmv" gives 2 and
		// "clip.avi" gives 0.
		int drmType = DRM_NOTSUPPORTED;
		if (fileName.endsWith(".mp4")) {
			drmType = DRM_SM;
		} else if (fileName.endsWith(".wmv")) {
			drmType = DRM_WMDRM;
		}

		return drmType;
	}

	private static DRMManager createDRMManager() {

		DRMManager drmMgr = null;

		if (PVDRMManager.checkPVAPIAvailable()) {
			wmdrmDRMMgr = PVDRMManager.getPVDRMManager();
		}

		return drmMgr;
	}

	public abstract void getLicense(String userID, String domain,
			String productID, String purchaseID, String mediaID,
			Handler handler, String packageTypeID, String rentalType,
			String subscriptionDuration, boolean isSub, String contentId);

	public abstract void isLicenseValid(String contentLocation, Handler handler);

	public abstract boolean isLicenseValid(String contentLocation);

	/**
	 * These values are what gets stored in preferences and compared across the package. 0 doubles
	 * as the default when nothing is stored, and getDRMAvailability tests against the literal 0.
	 */
	public static final int DRM_NOTSUPPORTED = 0;
	public static final int DRM_SM = 1;
	public static final int DRM_WMDRM = 2;

	public int DRMType = DRM_NOTSUPPORTED;

	private InputStream sendHttpPostRequest(String url, String msgBody,
			int connTimeout, int soTimeout, boolean bGzip, int driveIntentReqID) {
		// A new WebFetcher is used for every call, with the proxy disabled.
		WebFetcher wf = new WebFetcher();
		InputStream responseHttpPost = null;
		wf.UseProxy(false);
		try {

			HttpResponse response = wf.HTTPPost(url, msgBody, connTimeout,
					soTimeout, bGzip);
			Header contentEncoding = response
					.getFirstHeader("Content-Encoding");

			// The header may be absent, hence the null check. When it says gzip, in any case, the
			// body is wrapped so callers read decompressed bytes either way.
			if (contentEncoding != null
					&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {

				responseHttpPost = new GZIPInputStream(response.getEntity()
						.getContent());

			} else {
				responseHttpPost = response.getEntity().getContent();
			}

			MsvLog.v("MSV", " DRMManager finished http post call");

		} catch (UnknownHostException e) {
			MsvLog.v("MSV", " DRMManager errorCode:300");

		} catch (SocketTimeoutException e) {
			MsvLog.v("MSV", " DRMManager errorCode:200");
		} catch (Exception e) {
			MsvLog.v("MSV", " DRMManager errorCode:100");
		}

		return responseHttpPost;
	}

	protected void onHttpAfterLicenseInstallation(boolean isSuccess) {

		// The flag becomes "Y" or "N": isSuccess true yields
		// <strIsLicenseStored>Y</strIsLicenseStored>.
		String strIsLicenseStored = "N";

		if (isSuccess) {
			strIsLicenseStored = "Y";
		}

		StringBuffer postContent = new StringBuffer("");

		// User, device, domain, transaction and server URL come from the application-wide app
		// data. Only the product, purchase, media, package and rental values come from this
		// instance.
		MSVAppData mAppData = FVApplication.GetMsvAppData();
		String m_URL = mAppData.getEnv().getUrlDevicesSrv();
		String userName = mAppData.getUserName();
		String deviceId = mAppData.getDeviceID();
		String strDomain = mAppData.getEnv().getDomain();
		String strTransactionID = mAppData.getEnv().getTransactionID();

		postContent.append("<MSVApp><Event>SETUSERCATALOGLICENSEDETAILS</Event><tokenID />");
		postContent.append("<User><strUserID>" + userName
				+ "</strUserID><strDomain>" + strDomain + "</strDomain></User>");
		postContent.append("<TransactionInfo><strTransactionID>"
				+ strTransactionID + "</strTransactionID>"
				+ "<strAccessPoint>BB001</strAccessPoint></TransactionInfo>");
		postContent.append("<CatalogLicenseDetails><deviceID>" + deviceId
				+ "</deviceID>");
		postContent.append("<productID>" + mProductId + "</productID>");
		postContent.append("<purchaseID>" + mPurchaseId + "</purchaseID>");
		postContent.append("<mediaID>" + mMediaID + "</mediaID>");
		postContent.append("<strPackageTypeID>" + mPackageTypeID
				+ "</strPackageTypeID>");
		// Both null and "" fall back to DEFAULT, so the element is always present.
		if (mRentalType != null && mRentalType.length() > 0) {
			postContent.append("<eRentalLicenseType>" + mRentalType
					+ "</eRentalLicenseType>");
		} else {
			postContent
					.append("<eRentalLicenseType>DEFAULT</eRentalLicenseType>");
		}

		postContent.append("<strIsLicenseStored>" + strIsLicenseStored
				+ "</strIsLicenseStored>");
		postContent.append("</CatalogLicenseDetails></MSVApp>");
		// The XML is sent as the value of a form field named strInputXML.
		String postContentStr = "strInputXML=" + postContent.toString();

		MsvLog.v(CLASSTAG, "SERVER Update: url:" + m_URL);
		MsvLog.v(CLASSTAG, "SERVER Update: postdata:" + postContentStr);

		InputStream reply = sendHttpPostRequest(m_URL, postContentStr,
				CONNECTION_TIMEOUT, SOCKET_TIMEOUT, false, 717);
		// The reply is never read; it is only closed to release the response. A close failure is
		// logged and otherwise ignored.
		if (reply != null) {
			try {
				reply.close();
			} catch (IOException e) {
				MsvLog.v(CLASSTAG, "Error closing reply: " + e);
			}
		}
	}

	public static int getDeviceDRM(Context activity) {

		// //get the correct drm parameter
		SharedPreferences m_prefs = activity.getSharedPreferences(
				"msv.pref", Context.MODE_PRIVATE);

		// Returns 0 until one of the update methods has stored a value.
		int INIT_DEVICE_DRM = DRM_NOTSUPPORTED;
		int deviceDRM = m_prefs.getInt("deviceDRMType",
				INIT_DEVICE_DRM);

		return deviceDRM;

	}

	public static boolean getDRMAvailability(Context activity) {
		SharedPreferences m_prefs = activity.getSharedPreferences(
				"msv.pref", Context.MODE_PRIVATE);

		int INIT_DEVICE_DRM = DRM_NOTSUPPORTED;
		int deviceDRM = m_prefs.getInt("deviceDRMType",
				INIT_DEVICE_DRM);
		// Any stored nonzero value counts as available, including values other than DRM_SM and
		// DRM_WMDRM.
		if (deviceDRM != 0) {
			return true;
		} else {
			return false;
		}

	}

	public static String getDRMString(int drmType) {
		// Inverse of getDRMInt for the two known kinds. Everything else, including 0, maps to "".
		if (DRM_SM == drmType) {
			return "SM";
		} else if (DRM_WMDRM == drmType) {
			return "WMDRM";
		} else {
			return "";
		}
	}

	public static int getDRMInt(String drmType) {
		// The match ignores case, so "sm" gives 1. A null or unknown string gives 0, because
		// equalsIgnoreCase(null) is false.
		if ("SM".equalsIgnoreCase(drmType)) {
			return DRM_SM;
		} else if ("WMDRM".equalsIgnoreCase(drmType)) {
			return DRM_WMDRM;
		} else {
			return DRM_NOTSUPPORTED;
		}
	}

	public static void updateDeviceDRM(Context activity, String drmString) {

		SharedPreferences m_prefs = activity.getSharedPreferences(
				"msv.pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_prefs.edit();

		// Unlike the int overload, this one writes only the kind and never sets "deviceDRMSet". An
		// unrecognised string stores 0.
		if ("SM".equalsIgnoreCase(drmString)) {
			editor.putInt("deviceDRMType", DRM_SM);
		} else if ("WMDRM".equalsIgnoreCase(drmString)) {
			editor.putInt("deviceDRMType", DRM_WMDRM);

		} else {
			editor.putInt("deviceDRMType", DRM_NOTSUPPORTED);
		}
		// commit writes synchronously, so a getDeviceDRM call right after this sees the new value.
		editor.commit();

	}

	public static void updateDeviceDRM(Context activity, int drmType) {
		SharedPreferences m_prefs = activity.getSharedPreferences(
				"msv.pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = m_prefs.edit();
		// Marks the kind as set, which makes every later checkAndUpdateDeviceDRM call a no-op.
		// drmType is stored without range checking.
		editor.putBoolean("deviceDRMSet", true);
		editor.putInt("deviceDRMType", drmType);
		editor.commit();
	}

	public static void checkAndUpdateDeviceDRM(Context activity, int drmType) {

		// Writes only when "deviceDRMSet" has never been set through the int overload. That flag
		// persists in preferences across runs.
		boolean isdrmSet = activity.getSharedPreferences(
				"msv.pref", Context.MODE_PRIVATE).getBoolean(
				"deviceDRMSet", false);

		if (!isdrmSet) {
			updateDeviceDRM(activity, drmType);
		}

	}

}
