package com.pelvatix.mediamanager;

import android.content.Context;

import com.pelvatix.ams.tesla.utils.CommonUtils;

/**
 * The media library's names for the network checks of CommonUtils.
 */
public class SystemUtilities {

	public static boolean isAirplaneModeON(Context context) {
		return CommonUtils.isAirplaneModeON(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return CommonUtils.isConnectedToInternet(context);
	}
}
