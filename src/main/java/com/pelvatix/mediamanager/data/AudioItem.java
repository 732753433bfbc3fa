/*
 * Carries one audio track's metadata together with the intent action and extra names used to
 * control audio playback; getDuration and getSize parse their string fields on first use and cache
 * the result in the numeric fields.
 */
package com.pelvatix.mediamanager.data;

import android.content.Intent;

import com.pelvatix.mediamanager.Logger;

public class AudioItem extends BaseItem 
{
	
	public static final String EXTRA_ARTIST = "com.pelvatix.mediamanager.extra_artist";
	public static final String EXTRA_TITLE = "com.pelvatix.mediamanager.extra_title";
	public static final String EXTRA_SSOERROR = "com.pelvatix.mediamanager.extra_ssoerror";
	public static final String EXTRA_NETWORKERROR = "com.pelvatix.mediamanager.extra_networkerror";
	public static final String EXTRA_TIMEOUT = "com.pelvatix.mediamanager.extra_timeout";
	public static final String EXTRA_STORAGEERROR = "com.pelvatix.mediamanager.extra_storageerror";
	public static final String EXTRA_UNKNOWNERROR = "com.pelvatix.mediamanager.extra_unknownerror";
	public static final String EXTRA_EOQ = "com.pelvatix.mediamanager.extra_end_of_queue";
	public static final String EXTRA_PLAYSTATE = "com.pelvatix.mediamanager.extra_playstate";
	
	public static final String ACTION_AUDIO_CHANGE = "com.pelvatix.mediamanager.action_audio_change";
	public static final String ACTION_AUDIO_PLAY = "com.pelvatix.flexview.mediamanager.action_audio_play";
	public static final String ACTION_AUDIO_PAUSE = "com.pelvatix.flexview.mediamanager.action_audio_pause";
	public static final String ACTION_AUDIO_STOP = "com.pelvatix.flexview.mediamanager.action_audio_stop";
	public static final String ACTION_AUDIO_NEXT = "com.pelvatix.flexview.mediamanager.action_audio_next";
	public static final String ACTION_AUDIO_PREV = "com.pelvatix.flexview.mediamanager.action_audio_prev";
	
	/**
	* Integer playback states
	 */
	public static final int PLAYSTATE_PAUSED = 0;
	public static final int PLAYSTATE_PLAYING = 1;
	public static final int PLAYSTATE_STOPPED = 2;
	
	

	public String 
		artist,
		title,
		duration,
		fileSize,
		albumTitle,
		loc, 
		status;

	/**
	 * -1 in durationMsec and size means not parsed yet; getSize replaces it with 0 when no size
	 * text is given.
	 */
	public long 
		durationMsec = -1,
		storage = 0,
		size = -1;
	
	public String mediaFileName;
	public String mediaUrl;

	
	/**
	 * Only title and artist are copied into the intent; the action string is used as passed.
	 */
	public Intent getIntent(String action)
	{
		Intent i = new Intent(action);
		i.putExtra(EXTRA_TITLE, title);
		i.putExtra(EXTRA_ARTIST, artist);
		return i;
	}
	
	
	public long getDuration()
	{
		// If duration is empty or parsing fails, durationMsec stays -1, so parsing is tried again
		// on every call and -1 is returned.
		if(durationMsec == -1)
		{
			// hasn't been parsed yet
			
			if(duration == null || duration.equals(""))
			{
				// not provided
			}
			else
			{
				// Hours are taken from vals[0]. For example, "00:03:25.500" gives 0*3600000 + 3*60000 +
				// 25*1000 + 500 = 205500 ms.
				String vals[] = duration.split(":");
				// The seconds part needs two digits, one separator character, then milliseconds;
				// "00:03:25" makes substring(3) throw and leaves -1, and "00:03:25.5" counts 5 ms
				// rather than 500.
				try
				{
					// duration has the format HH:MM:SS.mmm
					durationMsec = Integer.parseInt(vals[0])*60L*60*1000
						+ Integer.parseInt(vals[1])*60*1000
						+ Integer.parseInt(vals[2].substring(0,2))*1000
						+ Integer.parseInt(vals[2].substring(3));
				}
				catch(Exception e)
				{
					Logger.d("unable to update song progress.");
				}
			}
		}
		
		return durationMsec;
	}
	
	public long getSize()
	{
		if(size == -1)
		{

			if(fileSize == null || fileSize.equals(""))
			{
				// not provided
				size = 0;
			}
			else
			{
				// A non-numeric fileSize throws NumberFormatException out of getSize and size
				// stays -1.
				size = Long.parseLong(fileSize);
			}
		}
		return size;
	}

	
}
