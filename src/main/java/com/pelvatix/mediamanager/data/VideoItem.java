/*
 * Holds one video's metadata and URLs, binds title and artist into a list row view, and builds
 * intents carrying them. setUi must run before setImage, because setImage draws into the ImageView
 * that setUi stores.
 */
package com.pelvatix.mediamanager.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.sso.R;

public class VideoItem extends BaseItem 
{
	

	public static final String EXTRA_ARTIST = "com.pelvatix.mediamanager.extra_artist";
	public static final String EXTRA_TITLE = "com.pelvatix.mediamanager.extra_title";
	public static final String EXTRA_MOBILE_URL = "com.pelvatix.mediamanager.extra_mobile_url";
	public static final String EXTRA_MOBILE_WIFI_URL = "com.pelvatix.mediamanager.extra_mobile_wifi_url";
	
	public static final String ACTION_TRACK_CHANGE = "com.pelvatix.mediamanager.action_track_change";
	public static final String ACTION_TRACK_PAUSE = "com.pelvatix.mediamanager.action_track_pause";
	public static final String ACTION_TRACK_RESUME = "com.pelvatix.mediamanager.action_track_resume";
	
	
	
	
	public String title, artist, status;

	/**
	 * Remembers the thumbnail view from the most recent setUi call; it is null until then, so
	 * setImage before setUi throws NullPointerException.
	 */
	ImageView imageView;
	
	public String mediaFileName;
	public String mediaMobileUrl;
	public String mediaWebUrl;
	public String mediaWifiUrl;
	
	public void setUi(View v)
	{
		// The row layout must contain android.R.id.text1, text2 and R.id.thumb; a missing one
		// gives null and the calls below throw.
		TextView titleView = (TextView)v.findViewById(android.R.id.text1);
		TextView artistView = (TextView)v.findViewById(android.R.id.text2);
		imageView = (ImageView)v.findViewById(R.id.thumb);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setMinimumHeight(100);
		imageView.setMinimumWidth(100);
		imageView.setPadding(4,4,4,4);
		
		titleView.setText(title);
		artistView.setText(artist);
	}
	
	public void setImage(Bitmap bmp)
	{
		// UI thread only
		imageView.setImageBitmap(bmp);
	}
	
	/**
	 * Same extras as AudioItem.getIntent; none of the media URLs are added.
	 */
	public Intent getIntent(String action)
	{
		Intent i = new Intent(action);
		i.putExtra(EXTRA_TITLE, title);
		i.putExtra(EXTRA_ARTIST, artist);
		return i;
	}
}
