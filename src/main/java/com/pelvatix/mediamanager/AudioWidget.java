/*
 * Home-screen widget that shows the current audio title and artist, with play/pause, next and
 * previous buttons. The nested receiver stores the title, artist and play state from audio-change
 * broadcasts in static fields and calls update. onUpdate replays those stored values whenever the
 * system asks for a refresh. update pushes the same views to every placed instance of this widget,
 * using the empty layout that opens the main activity when no title is known.
 */
package com.pelvatix.mediamanager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.sso.R;

public class AudioWidget extends AppWidgetProvider {

	public AudioWidget(){
		super();
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		update(context, AudioWidgetReceiver.playstate, AudioWidgetReceiver.title, AudioWidgetReceiver.artist);
	}

	public static void update(Context context, int playstate, String title, String artist) {
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		// With no widget placed, ids is empty and nothing is updated.
		int[] ids = gm.getAppWidgetIds(new ComponentName(context, AudioWidget.class));
		for (int i = 0; i < ids.length; i++) {
			RemoteViews views = null;
			// The title is null until the first change broadcast arrives, because the static
			// fields start out null.
			if (title == null) {
				views = getEmptyViews(context);
			} else {
				views = getViews(context, playstate, title, artist);
			}
			gm.updateAppWidget(ids[i], views);
		}
	}

	private static RemoteViews getEmptyViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetempty);
		Intent intent = new Intent(context, FVApplication.MAIN_ACTIVITY_CLASS); 
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier matching pending intent with this one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.rootview, pendingIntent);
		return views;
	}

	private static RemoteViews getViews(Context context, int playstate, String title, String artist) {
		
		context = context.getApplicationContext();

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

		Intent intent = new Intent(context, AudioPlayer.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.art, pi);

		// One package-scoped intent is reused for the three service actions. Pending intents that
		// differ only in action do not match, so request code 0 can be shared across the buttons.
		intent = new Intent().setPackage(context.getPackageName());

		// A play state of 0 means not playing: the button sends the play action and shows the play
		// icon. Any other value sends pause and shows the pause icon.
		intent.setAction(playstate == 0 ? "com.pelvatix.flexview.mediamanager.action_audio_play"
				: "com.pelvatix.flexview.mediamanager.action_audio_pause");
		pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.playpause, pi);
		views.setImageViewResource(R.id.playpause, playstate == 0 ? R.drawable.btnplaystate : R.drawable.btnpausestate);

		// Changing the action now does not affect the pending intent already created, because that
		// pending intent keeps its own copy of the intent.
		intent.setAction("com.pelvatix.flexview.mediamanager.action_audio_next");
		pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.next, pi);

		intent.setAction("com.pelvatix.flexview.mediamanager.action_audio_prev");
		pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.prev, pi);

		views.setTextViewText(android.R.id.text1, title);
		views.setTextViewText(android.R.id.text2, artist);
		return views;
	}

	public static class AudioWidgetReceiver extends BroadcastReceiver {

		/**
		 * These values last only as long as the process. onUpdate reads them, so they must be set
		 * before a refresh can show a track.
		 */
		static String title = null;
		static String artist = null;
		static int playstate = 0;

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Every received action is tracked, including actions that are not audio changes.
			Tracker.trackEvent(context, "Audio", action, "", 1);
			if (action.equals("com.pelvatix.mediamanager.action_audio_change")) {
				title = intent.getStringExtra("com.pelvatix.mediamanager.extra_title");
				artist = intent.getStringExtra("com.pelvatix.mediamanager.extra_artist");
				// A missing play-state extra defaults to 0, which shows the play button.
				playstate = intent.getIntExtra("com.pelvatix.mediamanager.extra_playstate", 0);
				AudioWidget.update(context, playstate, title, artist);
			}
		}
	}
}
