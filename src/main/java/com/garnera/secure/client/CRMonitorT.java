/*
 * Keeps a persisted time value, LKGT, moving forward and counts how often the wall clock falls
 * well behind it. One shared instance from getInstance loops forever once started: each pass loads
 * LKGT from a file, replaces it with server time at most once per two hours of elapsed time or
 * else adds the previous sleep length, compares it with the wall clock to update STF and STC,
 * saves it, then sleeps five to seven minutes. getLKGT and getSTC expose the results between
 * passes.
 */
package com.garnera.secure.client;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.garnera.secure.client.exceptions.IllegalXMLFormatRMQueryResponse;
import com.securemedia.android.Client;
import com.securemedia.android.SecureMediaException;

import java.io.File;
import java.util.Random;

public class CRMonitorT extends Thread {
	/**
	 * 420 seconds, just above the longest nap run picks (419999 ms), so getLKGT adds at most about
	 * one full nap.
	 */
	private static final long MAX_ELAPSED = (60 * 7);
	
	private static CRMonitorT thisThandle = null;
	private static Context thisContext = null;
	private static Client smHandle = null;
	private static String logtitle = "CRMonitorT"; 
	private static String  mscHomeAbsPath     = "DEFAULT";  
	private long ONEDAY           = 24 * 60 * 60;
	private long CONST_TWO_HR     = 2 * 60 * 60;
	private long CONST_MINS_5     = 5  * 60;
	private long CONST_MINS_20    = 20 * 60;

	private long lastLKSTfetchTime = 0;
	private boolean STF = false;
	private long STC = 0;
	private long LKGT = 0;
	private long lngElapsed = 0;
	
	public long getSTC(){
		return STC;
	}
	
	/**
	 * Returns the LKGT plus the time elapsed since the monitor last went to sleep,
	 * capped at MAX_ELAPSED seconds.
	 */
	public long getLKGT(){
		long lngElapsedTime;
		
		// lngElapsed is the elapsedRealtime at the last sleep start: LKGT 1000 with a nap begun
		// 180 s ago gives 1180, one begun 600 s ago is capped to 1420. Before any sleep lngElapsed
		// is 0, so the gap is time since boot and is usually capped.
		lngElapsedTime = (SystemClock.elapsedRealtime() - lngElapsed) / 1000;
		
		if(lngElapsedTime > MAX_ELAPSED){
			lngElapsedTime = MAX_ELAPSED;
			Log.i(logtitle, "Elapsed time was greater than it's max.");
		}
		
		if(lngElapsedTime < 0){
			lngElapsedTime = 0;
			Log.e(logtitle, "Elapsed time was negative.");
		}

		Log.i(logtitle, "LKGT= " + LKGT + ", Elapsed= " + lngElapsedTime);
		return LKGT + lngElapsedTime;
	}
	
	/**
	 * Only the first call creates the thread and stores the context, client and msc_home path;
	 * later calls ignore their arguments. The thread is not started here, so the caller must call
	 * start().
	 */
	public static CRMonitorT getInstance(Context mycontext, Client asmHandle) {
		if (thisThandle == null) {
			Log.d(logtitle, "newing CRMonitorT");
			thisThandle = new CRMonitorT();
			thisContext = mycontext;
                        smHandle = asmHandle;
                        File f1 = mycontext.getDir("msc_home",0);
                        mscHomeAbsPath = f1.getAbsolutePath();
		}
		else
			Log.d(logtitle,"NOT newing CRMonitorT, just returning handle");
		    
		return thisThandle;
	}
	
	/**
	 * 1. Save the LKGT (local last known good time) locally. 
	 * 2. Fetch the LKST (last known server time) periodically, only if 2 hrs have passed
	 */
	public void run() {
                this.setName("CRMonitorT");
		boolean bInterrupted = false;
		long sleepTimeMilli = 0; // this is in milli seconds
		
		while (true) {
			boolean updateServerTimeFlag = false;
			
			// After an interrupted sleep this pass skips all updates; the catch block has already
			// reloaded LKGT, and the loop goes straight back to sleep.
			if (!bInterrupted) {
				Log.d(logtitle, "am AWAKE Again !");
				LKGT = MyUtils.getLKGT(mscHomeAbsPath);
				Log.d(logtitle, "LKGT : " + LKGT);
                                
				long et1 = SystemClock.elapsedRealtime();
				// lastLKSTfetchTime stays 0 until a fetch succeeds, so passes keep asking the
				// server until one does; after that the next request waits for more than 7200 s of
				// elapsed time.
				if (lastLKSTfetchTime != 0 && (et1 - lastLKSTfetchTime) <= (CONST_TWO_HR * 1000)) {
					Log.d(logtitle, "NOT getting LKST. last fetched [in sec] : " + (et1 - lastLKSTfetchTime)/1000);
				} else {
					long lkst = getLKST();
					if (lkst < 0) {
						Log.e(logtitle, "FAILED to get LKST");
					} else {
						Log.d(logtitle, "LKST VALUE : "
								+ MyUtils.getTimeInMYISO8601FromSec(lkst));
						lastLKSTfetchTime = SystemClock.elapsedRealtime();
						LKGT = lkst;
						// If the LKGT is updated, then we can reset the stc and stf.
						STC  = 0;
						STF  = false;
						updateServerTimeFlag = true;
						Log.d(logtitle, "updating lkgt with server time");
					}
				}
				if(!updateServerTimeFlag){
					Log.d(logtitle, "updating lkgt with local elapsed time");
					// The file value advances by the previous nap in seconds: 5000 after a 361000
					// ms sleep becomes 5361; on the first pass sleepTimeMilli is 0, so LKGT stays
					// as read.
					LKGT = LKGT + (sleepTimeMilli/1000);
				}
				
				long cdt = System.currentTimeMillis() / 1000;
				if (cdt > LKGT) {
					Log.d(logtitle, "cdt is more than lkgt");
					if (STF) {
						Log.d(logtitle, "setting... stf = false");
						STF = false;
					}
				} else {
					Log.d(logtitle, "cdt is less than lkgt");
					// Counts once per episode: LKGT 10000 and wall clock 8700 give a 1300 s gap,
					// above 1200, so STF turns true and STC rises by one; later passes add nothing
					// until the wall clock passes LKGT or server time resets both.
					if ( ((LKGT - cdt) > CONST_MINS_20) && (!STF) ) {
						STF = true;
						STC = STC + 1;
						Log.d(logtitle, "Crossed the lkgt boundry, so STF=true and INCREMENTED stc, STC = " + STC);
					}
				}

				boolean ret = MyUtils.saveLKGT(mscHomeAbsPath, LKGT);
				Log.d(logtitle, "save LKGT, result = " + (ret == true ? "true" : "false"));
			}
			bInterrupted = false;
			lngElapsed = SystemClock.elapsedRealtime();
			// sleep
			try {
                                final int min = (5 * 60 * 1000);
                                final int range = (2 * 60 * 1000);
				
				Random rnd = new Random();                                
                                // calculation done in milli sec
                                sleepTimeMilli = min + rnd.nextInt(range);                               
                                Log.d(logtitle, "going to SLEEP, next wakeup in [" + sleepTimeMilli
						        + "] milliseconds");
                                sleep(sleepTimeMilli);
			} catch (InterruptedException e) {
				bInterrupted = true;
				LKGT = MyUtils.getLKGT(mscHomeAbsPath);
				Log.i(logtitle, "crMonitorThread was interrupted.");
				e.printStackTrace();

			}
		}
	}

	/**
	 * Returns getCurrentTime of the parsed reply, or -1 when the client throws
	 * SecureMediaException or the reply fails to parse; smHandle is what getInstance stored first.
	 */
	private long getLKST() {
		long lkst = -1;

		try {
			// get the time from the server.
			String sTimeService = "service=RightsInfoInt&ver=1.0&scmd=timequery";
			Log.d(logtitle, "TIME service : " + sTimeService);
			String timeResponse = smHandle.RequestService(sTimeService);
			Log.d(logtitle, "LKST RESPONSE: " + timeResponse);
			RMTimeQueryProcessor respFromSrvr = null;
			try {
				respFromSrvr = new RMTimeQueryProcessor(timeResponse);
			} catch (IllegalXMLFormatRMQueryResponse e) {
				Log.e(logtitle, e.getMessage());
				e.printStackTrace();
				return lkst;
			}
			lkst = respFromSrvr.getCurrentTime();
		} catch (SecureMediaException sme) {
			Log.e(logtitle, sme.getMessage());
		}
		
		return lkst;

	}
}
