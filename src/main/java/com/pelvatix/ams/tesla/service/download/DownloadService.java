/*
 * Background service whose only job is to pause the shared download queue while a call rings or is
 * active, and to resume it when the phone returns to idle. It registers its call-state listener in
 * onCreate and unregisters it in onDestroy, so the pause and resume behaviour exists only while
 * the service runs.
 */
package com.pelvatix.ams.tesla.service.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelvatix.ams.tesla.utils.MsvLog;

public class DownloadService extends Service
{
	private static final DownloadManager m_downloadManager = DownloadManager.getInstance();

	private PhoneStateListener m_phoneListener = new PhoneStateListener()
	{
	    @Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
	    	switch (state)
			{
				case TelephonyManager.CALL_STATE_IDLE:
					/* If a download was paused due to state change resume it */
					m_downloadManager.resumeQueue();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					/* Pause the download while a call is active */
					m_downloadManager.pauseQueue();
					break;
				default:
					MsvLog.w("DownloadService", "Unhandled call state=" + state);
					break;
			}
		}
	};

    @Override
	public void onCreate()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		tm.listen(m_phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startID)
	{}

    @Override
	public void onDestroy()
	{
		((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(m_phoneListener, PhoneStateListener.LISTEN_NONE);
	}
}
