/*
 * Turns "mmi.Player" broadcasts into a launch of the MSCPlayer activity, passing on the "fileName"
 * extra and setting DISABLE_HDMI to true; other actions are ignored.
 */
package com.pelvatix.ams.tesla.drm.sm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Broadcast receiver for playing media
 * 
 */
public class MSCPlayReceiver extends BroadcastReceiver {
	private static final String logtitle = "MSCPlayerReceiver"; //$NON-NLS-1$

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(logtitle, "MSCPlayReceiver received called"); //$NON-NLS-1$
		if (intent.getAction().equals("mmi.Player")) { //$NON-NLS-1$
			Log.i(logtitle, "Broadcast receiver to play received."); //$NON-NLS-1$
			Bundle b = intent.getExtras();
			String strFile = b.getString("fileName"); //$NON-NLS-1$
			
			Intent activityIntent = new Intent();
			activityIntent.setClass(context, MSCPlayer.class);
			activityIntent.putExtra("DISABLE_HDMI", true); //$NON-NLS-1$
			activityIntent.putExtra("fileName", strFile); //$NON-NLS-1$
			// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP with
			// SINGLE_TOP reuses an existing player instance instead of stacking another.
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(activityIntent);
		}
	}
}
