/*
 * Static analytics helper. trackPageView sends an ACTION_START event for an activity to Logger's
 * analytics receiver. The three-argument trackEvent forwards to the five-argument form with a null
 * label and value, and that form calls init. The category constants name the event groups that
 * callers pass in.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.content.Context;

import com.pelvatix.android.analytics.Event;

public class Tracker
{
	private final static String propertyId = "UA-PLACEHOLDER";
	private final static int dispatchIntervalSeconds = 120;
	public static final String PHOTO_CATEGORY = "Photos";
	public static final String USER_CATEGORY = "Users";
	public static final String VIDEO_CATEGORY = "Video";
	public static final String AUDIO_CATEGORY = "Audio";

	private static void init(Context context)
	{
	}

	public static void stop()
	{
	}

	public static void trackPageView(Activity context)
	{
		Logger.getAnalyticsReceiver().trackView(context,Event.ACTION_START);
	}

	public static void trackEvent(Context context, String category, String action)
	{
		trackEvent(context, category, action, null, null);
	}

	public static void trackEvent(Context context, String category, String action, String label, Integer value)
	{
		init(context);
	}

}
