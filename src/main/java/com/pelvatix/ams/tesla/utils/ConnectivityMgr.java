package com.pelvatix.ams.tesla.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ConnectivityMgr {

	/**
	 * True on the carrier's 3G data network (UMTS or EV-DO with data connected), where video
	 * downloads are held back.
	 */
	public static boolean isVerizon3GNetwork(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type = tm.getNetworkType();
		return tm.getDataState() == TelephonyManager.DATA_CONNECTED
				&& (type == TelephonyManager.NETWORK_TYPE_UMTS || type == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| type == TelephonyManager.NETWORK_TYPE_EVDO_A);
	}
}
