/*
 * Broadcast receiver that mirrors the audio play state into an ongoing Now Playing notification.
 * For the audio-change action it reads the play state extra. A value of 0 or 2 cancels the
 * notification, and any other value logs a tracking event and posts the notification with the
 * title and artist extras. isPlaying is a volatile static, so the last state written is visible to
 * other threads.
 */
package com.pelvatix.mediamanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.sso.R;

/**
 * NotificationController - Controller for Media Manager Now Playing notification bar indicator
 */
public class NotificationController extends BroadcastReceiver
{
  /**
   * Used as the notification id, the cancel id and the pending intent request code, so each new
   * notification replaces the previous one.
   */
  private static final int NOW_PLAYING_ID = 0;
  private NotificationManager mgr;
  public static volatile boolean isPlaying = false;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    
    if(intent.getAction().equals("com.pelvatix.mediamanager.action_audio_change") == true)
    {
      // A missing extra also reads as 0 and cancels the notification.
      if(intent.getIntExtra("com.pelvatix.mediamanager.extra_playstate", 0) == 0)
      {
          mgr.cancel(NOW_PLAYING_ID);
        isPlaying = false;
      }
      else if(intent.getIntExtra("com.pelvatix.mediamanager.extra_playstate", 2) == 2) 
      {
    	  mgr.cancel(NOW_PLAYING_ID);
    	  isPlaying = false;
      }
      else
      {
    	  String trackAction = String.format("%s-%s playing.", intent.getStringExtra("com.pelvatix.mediamanager.extra_artist"), intent.getStringExtra("com.pelvatix.mediamanager.extra_title"));
          Tracker.trackEvent(context, "Audio", trackAction, "From notification bar", Integer.valueOf(1));
        notify(context, "Now Playing", intent.getStringExtra("com.pelvatix.mediamanager.extra_title"), intent.getStringExtra("com.pelvatix.mediamanager.extra_artist"));
        isPlaying = true;
      }
    }
  }
  
  /** Creates and displays a new notification **/
  private void notify(Context context, String pref, String title, String artist)
  {
    // A missing title or artist becomes "Unknown". For example, the ticker text becomes "Now
    // Playing : Unknown".
    if(title == null)
      title = "Unknown";
    
    if(artist == null)
      artist = "Unknown";
      
    String tickerText = String.format("%s : %s", pref, title);
    String contentText = String.format("%s - %s", artist, title);
    
    Intent main = new Intent(context, AudioPlayer.class);
    main.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // FLAG_UPDATE_CURRENT reuses the pending intent for this request code and replaces its extras.
    PendingIntent pending = PendingIntent.getActivity(context, NOW_PLAYING_ID, main, PendingIntent.FLAG_UPDATE_CURRENT);
    Notification notification = new Notification(R.drawable.m3_play_icon, tickerText, System.currentTimeMillis());
    
    notification.setLatestEventInfo(context, pref, contentText, pending);
    // An ongoing notification cannot be cleared by the user, so it stays until a stop state
    // cancels it.
    notification.flags = Notification.FLAG_ONGOING_EVENT;
    mgr.notify(NOW_PLAYING_ID, notification);
  }
}
