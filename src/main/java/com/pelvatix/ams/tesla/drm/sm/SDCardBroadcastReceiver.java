/*
 * A broadcast receiver that only logs the action of each intent it receives; it changes no state
 * and starts nothing.
 */
package com.pelvatix.ams.tesla.drm.sm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SDCardBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d("MSC_HLS_VOD_tester", "receive " + intent.getAction());
	}
	
	
}
