/*
 * Works out which DRM kind the device uses, first from a built-in model list and then from a
 * server lookup. The constructor gathers device and app details, stores the local list's answer
 * through the int overload of updateDeviceDRM and tries the Moto WMDRM binding. fetchDeviceDRMInfo
 * sends a GET request with those details, and the reply arrives as a Message on deviceDRMHandler.
 * A parsed result code of 0 overwrites the stored kind with the server's. Otherwise the handler
 * falls back to the model list and then re-runs the availability check, which can downgrade WMDRM.
 */
package com.pelvatix.ams.tesla.drm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.DeviceDRMInfoXMLHandler;
import com.pelvatix.ams.tesla.msv.data.WebInputStream;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebUtils;

import java.net.URLEncoder;
import java.util.concurrent.FutureTask;

public class DeviceDRMInfoManager {

	private static final String CLASSTAG = DeviceDRMInfoManager.class
			.getSimpleName();

	private MSVAppData appData = null;
	
	public FutureTask<Object> mTask = null;
	
	private String deviceModel = null;
	private String osType = null;
	private String osVersion = null;
	private String appName = null;
	private String appVersion = null;
	
	private WebUtils webUtils = null;

	private SharedPreferences m_prefs = null;
	private SharedPreferences.Editor editor = null;
	
	public DeviceDRMInfoManager(Context ctx) {
		
		appData = FVApplication.GetMsvAppData();
		webUtils = appData.getWebUtils();
		// The model goes into a query string, so it is URL-encoded: "Nexus One" becomes
		// "Nexus+One". The other values are inserted as they are.
		deviceModel = URLEncoder.encode(Build.MODEL);
		osType = "android";
		osVersion = String.valueOf(Build.VERSION.SDK_INT);
		appName ="MM";
		appVersion = FVApplication.getInstance().GetAppVersion();
		
		// Update DeviceDRM in shared preferences from the local device list
		DRMManager.updateDeviceDRM(FVApplication.getAppContext(),
		DeviceDRMList.getDeviceDRM(Build.MODEL));
		
		//try to bind moto first
		DRMManager.checkWMDRMDrmAvailable(FVApplication.getInstance());
		
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this manager. A
	 * non-WebInputStream in msg.obj fails the cast and lands in the catch.
	 */
	private final Handler deviceDRMHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			MsvLog.i(CLASSTAG, "deviceDRMHandler..");
			try {
				DeviceDRMInfoXMLHandler devDRMXmlHandler = new DeviceDRMInfoXMLHandler();
				WebInputStream wis = (WebInputStream) msg.obj;
				if (wis != null) {
					webUtils.parseXmlSax(wis.getInputStream(),
							devDRMXmlHandler, false);
					if (devDRMXmlHandler.getResultCode() == 0) {
						appData.devDRMInfo = devDRMXmlHandler.getDeviceDRMInfo();
						DRMManager.updateDeviceDRM(FVApplication.getAppContext(), appData.devDRMInfo.getDRMType());
					} else {
						// The constructor has already written through the int overload, which sets
						// "deviceDRMSet". These fallback calls therefore leave the stored kind
						// unchanged, as do the two below.
						DRMManager.checkAndUpdateDeviceDRM(FVApplication
								.getAppContext(), DeviceDRMList
								.getDeviceDRM(Build.MODEL));
					}
				} else {
					DRMManager.checkAndUpdateDeviceDRM(FVApplication
							.getAppContext(), DeviceDRMList
							.getDeviceDRM(Build.MODEL));
				}
			} catch (Exception e) {
				MsvLog.e(CLASSTAG,
						"GET_DEVICE_DRM_INFO Parsing Failed" + e.toString(), e);
				
				// If response failed, then update DRM with what is supported by the device/ rest API
				DRMManager.checkAndUpdateDeviceDRM(FVApplication
						.getAppContext(), DeviceDRMList
						.getDeviceDRM(Build.MODEL));
				
			} finally {
				// log the DRM Type for device
				MsvLog.v(CLASSTAG, "DRM FOR THE DEVICE: ["+DRMManager.getDRMString(DRMManager.getDeviceDRM(FVApplication.getAppContext()) )+"]");
				
				// Runs after every outcome and can replace a stored WMDRM with DRM_NOTSUPPORTED
				// when neither the native library nor the Moto binding is available.
				DRMManager.verifyDrmAvailable(FVApplication.getInstance());
			}

		}
	};

	public void fetchDeviceDRMInfo() {

		// Server Interaction only if Android Version is 2.2 or later
		if (Build.VERSION.SDK_INT >= 8) {
			
			// Below API level 8 no request is made, mTask stays null and deviceDRMHandler never
			// runs, so the constructor's local-list value stands.
			MSVAppData mAppData = FVApplication.GetMsvAppData();
			String url = mAppData.getEnv().getUrlDRMSrv();
			
			String reqStr = "Model=%s&firmware=default&ostype=%s&osversion=%s&appname=%s&appversion=%s&format=xml&defaultDRMType=SM";
			// The five %s slots are filled in order: model, OS type, OS version, app name and app
			// version.
			String urlStr = url + String.format(reqStr, deviceModel, osType, osVersion, appName, appVersion);
			MsvLog.v(CLASSTAG, "fetchDeviceDRMInfo() :: url = "+urlStr );
			mTask = webUtils.sendHttpGetRequest(urlStr, deviceDRMHandler);

		}
	
	}

}
