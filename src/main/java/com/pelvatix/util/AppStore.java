package com.pelvatix.util;

import android.content.Context;

/**
 * Tells which app store installed the app: 1 for Google, 2 for Amazon.
 */
public class AppStore {

	public static final int GOOGLE = 1;
	public static final int AMAZON = 2;

	public static int getStoreID(Context context) {
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		if (installer != null && installer.startsWith("com.amazon"))
			return AMAZON;
		return GOOGLE;
	}
}
