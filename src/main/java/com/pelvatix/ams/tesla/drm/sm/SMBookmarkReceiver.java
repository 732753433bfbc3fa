/*
 * Turns a bookmark broadcast into a stored playback position. It reads the device ID, video URL,
 * start time and reason from the intent extras and logs them. It then picks where to store the
 * position: URLs containing ".m3u8" go to the streaming manager's NPT value, and all other URLs go
 * to BookMarkData, keyed by context, device ID and URL. A reason of "end" stores 0, and any other
 * reason stores the received start time.
 */
package com.pelvatix.ams.tesla.drm.sm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvatix.ams.tesla.service.streaming.StreamingManager;

import java.util.Date;

public class SMBookmarkReceiver extends BroadcastReceiver {
    
    private final  String    TAG = "MSC_HLS_VOD_tester:SMBookmarkReceiver";
    String          deviceID;
    String          videoURL;
    long            startTime;
    String          reason;
    Context         cContext;
    
    @Override
    public void onReceive(Context context, Intent intent) {


        // The extras are copied into fields before any check, so a broadcast without DeviceID
        // still has all four values logged.
        deviceID = intent.getExtras().getString("DeviceID");
        videoURL = intent.getExtras().getString("VideoURL");
        startTime = intent.getExtras().getLong("StartTime");
        reason = intent.getExtras().getString("Reason");
        
        cContext = context;
        Date timeNow = new Date(System.currentTimeMillis());
        Log.d(TAG, "@@@@@@Broadcast received Begin@@@@@@@@@@ -" + timeNow);
        
        Log.d(TAG, "Broadcast received DeviceID: " + deviceID);
        Log.d(TAG, "Broadcast received VideoURL: " + videoURL);
        Log.d(TAG, "Broadcast received startTime: " + startTime);
        Log.d(TAG, "Broadcast received Reason: " + reason);
        Log.d(TAG, "@@@@@@Broadcast received End@@@@@@@@@@");

         // With no DeviceID nothing is stored; the broadcast is only logged.
         if (deviceID == null) //not supported
         {
             Log.d(TAG, "bookmark not supported");
         }
         else if (reason.compareTo("end") == 0)
         {
             Log.d(TAG, "*****done watching the movie, delete the bookmark****");
             if (videoURL!=null && videoURL.contains(".m3u8")){
                 StreamingManager.getInstance().setNPTValue(0L);
             }
             else{
                 BookMarkData.SetBookMarkPos(cContext, deviceID, videoURL, 0L);
             }
         }
         else
         {            
                 // Example: reason "pause", a URL ending in "a.m3u8" and StartTime 42 give
                 // setNPTValue(42); the same extras with an ".mp4" URL give
                 // SetBookMarkPos(context, id, url, 42).
                 if (videoURL!=null && videoURL.contains(".m3u8")){
                     StreamingManager.getInstance().setNPTValue(startTime);
                 }
                 else{
                     BookMarkData.SetBookMarkPos(cContext, deviceID, videoURL, startTime);
                 }
         }
   }       
}
