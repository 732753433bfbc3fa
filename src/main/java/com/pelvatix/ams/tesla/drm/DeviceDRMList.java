/*
 * Maps a device model to a DRM kind by looking for "**MODEL**" in fixed lists whose entries are
 * separated by asterisks. Listed WMDRM models win first, then listed SM models. Unlisted models
 * get SM on API level 8 or later and WMDRM below that.
 */
package com.pelvatix.ams.tesla.drm;

import android.os.Build;

import java.util.Locale;

public class DeviceDRMList {

	private static final String SUPPORTED_WMDRM_DEVICE_MODELS = "****DROID****DROID2****ADR6200****SCH-I100****SCH-I110****C771**";

	private static final String SUPPORTED_SM_DEVICE_MODELS = "****SCH-I500**";

	// Function takes DeviceModel and returns the DRMTypeId supported on the
	// device
	public static int getDeviceDRM(String deviceModel) {

		int deviceDRM = DRMManager.DRM_WMDRM;
		// to match with deviceModel
		String cModel = "**" + deviceModel.toUpperCase(Locale.ROOT) + "**";

		if (SUPPORTED_WMDRM_DEVICE_MODELS.indexOf(cModel) >= 0) {
			deviceDRM = DRMManager.DRM_WMDRM;

		} else if (SUPPORTED_SM_DEVICE_MODELS.indexOf(cModel) >= 0) {
			deviceDRM = DRMManager.DRM_SM;

		} else if (Build.VERSION.SDK_INT >= 8) {
			deviceDRM = DRMManager.DRM_SM;

		} else {
			deviceDRM = DRMManager.DRM_WMDRM;
		}

		return deviceDRM;
	}
	
}
