/*
 * Relays a received broadcast to listeners in the same process. It copies the file name, device
 * ID, start time and EncryptedNonSM flag into a new intent and turns bitrate and thumbnail display
 * off. It then sends the intent through LocalBroadcastManager under an action made from a fixed
 * prefix plus the stored suffix.
 */
package com.pelvatix.ams.tesla.drm.sm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class VOReceiver extends BroadcastReceiver
{
    
	/**
	 * Suffix for the relayed action. Listeners must register for the prefix plus this exact
	 * suffix. It must be set through the constructor or the setter before a broadcast arrives,
	 * since an unset value concatenates as "null".
	 */
	private String strIntentInfo;

    private final  String    TAG = "MSC_HLS_VOD_tester:VOReceiver";
    
    public VOReceiver()
    {
    	
    }
    
    public VOReceiver(String strIntent)
    {
    	strIntentInfo = strIntent;
    }
    
    public void setStrIntentInfo(String strInfo)
    {
    	strIntentInfo = strInfo;
    }

    @Override
    public void onReceive(Context context, Intent received)
    {
    	Log.i(TAG, "VOReceiver received called");
    	String strFile = received.getExtras().getString("fileName");
    	String strID = received.getExtras().getString("deviceId");
    	// Missing startTime or EncryptedNonSM extras read as 0 and false, the Bundle defaults.
    	long startTime = received.getExtras().getLong("startTime");
        boolean bEncryptedNonSM = received.getExtras().getBoolean("EncryptedNonSM");
    	Intent intent = new Intent();
        intent.setAction("com.mmi.VideoInfo" + strIntentInfo);
    	intent.putExtra("fileName", strFile);
    	intent.putExtra("deviceId", strID);
    	intent.putExtra("startTime", startTime);
       	intent.putExtra("EncryptedNonSM", bEncryptedNonSM);
    	intent.putExtra("showBitrate", false);
    	intent.putExtra("showThumbnails", false);
	    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
