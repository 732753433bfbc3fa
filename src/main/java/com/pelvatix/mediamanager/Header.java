/*
 * Wraps the shared header views of an activity's layout so each screen can set the title, show or
 * hide the icons and react to presses. The constructor looks up every view by id, so it has to run
 * after the activity has called setContentView; otherwise the lookups return null and attaching
 * the listeners fails. Refresh, search and home presses go to optional listeners set later, the
 * now-playing icon opens the audio player, and home also navigates back to the main activity. The
 * now-playing icon is set once at construction and afterwards only through AudioWidgetReceiver,
 * which the owning activity must register itself using the filter and receiver from the getters.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.sso.R;

public class Header {

	// Interface callbacks for header clicks.
	public interface OnRefreshClickListener {
		public void onClick(View v);
	}

	public interface OnSearchClickListener {
		public void onClick(View v);
	}

	public interface OnHomeClickListener {
		public void onClick(View v);
	}

	/**
	 * These stay null until a setter is called; each click handler checks for null, so a press
	 * with no listener set does nothing beyond any built-in navigation.
	 */
	private OnRefreshClickListener refreshListener;
	private OnSearchClickListener searchListener;
	private OnHomeClickListener homeListener;

	/**
	 * Both are built in the constructor; the header never registers or unregisters them, leaving
	 * that to the activity's lifecycle.
	 */
	private IntentFilter filter;
	private AudioWidgetReceiver nowPlayingReceiver;

	private ImageView home_icon;
	private TextView titletext;
	private ImageView search;
	private ImageView refresh;
	private ImageView playing;
	private ImageView flexview;

	/**
	 * Get the intent filter for the header.
	 */
	public IntentFilter getIntentFilter() {
		return filter;
	}

	/**
	 * Get the nowplaying broadcast receiver in the header.
	 */
	public AudioWidgetReceiver getNowPlayingReceiver() {
		return nowPlayingReceiver;
	}

	/**
	 * Set the header text.
	 */
	public void setTitleText(String title) {
		titletext.setText(title);
	}

	public void setHomeVisibility(int flag) {

	}

	/**
	 * Set the search icon visibility.
	 */
	public void setSearchVisibility(int flag) {
		search.setVisibility(flag);
	}

	/**
	 * Set the refresh icon visibility.
	 */
	public void setRefreshVisibility(int flag) {
		refresh.setVisibility(flag);
	}

	/**
	 * Set the now playing icon visibility.
	 */
	public void setPlayingVisibility(int flag) {
		playing.setVisibility(flag);
	}

	/**
	 * Set the flexview icon visibility.
	 */
	public void setFlexviewVisibility(int flag) {
		flexview.setVisibility(flag);
	}

	public void setShadowVisibility(int flag) {

	}

	public void setOnRefreshClickListener(OnRefreshClickListener l) {
		this.refreshListener = l;
	}

	public void setOnSearchClickListener(OnSearchClickListener l) {
		this.searchListener = l;
	}

	public void setOnHomeClickListener(OnHomeClickListener l) {
		this.homeListener = l;
	}

	/**
	 * Skips navigation when the current activity already is the main class. Otherwise
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing main activity instance forward and finishes the
	 * activities above it, instead of stacking a new copy.
	 */
	private void goHome() {
		if (!currentActivity.getClass().equals(
				FVApplication.MAIN_ACTIVITY_CLASS)) {
			Intent i = new Intent(currentActivity.getApplicationContext(),
					FVApplication.MAIN_ACTIVITY_CLASS);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			currentActivity.startActivity(i);
		}
	}

	private Activity currentActivity;

	/**
	 * Initialize the common header.
	 * 
	 * @param activity
	 *            current activity running.
	 */
	public Header(Activity activity) {
		currentActivity = activity;

		home_icon = (ImageView) activity.findViewById(R.id.headhome);
		titletext = (TextView) activity.findViewById(R.id.titletext);
		search = (ImageView) activity.findViewById(R.id.headsearch);
		refresh = (ImageView) activity.findViewById(R.id.headrefresh);
		playing = (ImageView) activity.findViewById(R.id.headplaying);
		flexview = (ImageView) activity.findViewById(R.id.flexview);

		// The listener field is read at click time, not at construction, so a listener set or
		// replaced after the header is built still receives presses.
		refresh.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refreshListener != null) {
					refreshListener.onClick(v);
				}
			}
		});

		search.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchListener != null) {
					searchListener.onClick(v);
				}
			}
		});

		playing.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), AudioPlayer.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				v.getContext().startActivity(i);
			}
		});

		// A touch listener is used instead of a click listener: it fires on ACTION_DOWN and
		// returns true, consuming the whole gesture. The home action therefore happens on finger
		// down, with the listener called before navigation; the isFinishing check stops a further
		// touch on a closing activity from starting another one.
		home_icon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (homeListener != null) {
						homeListener.onClick(view);
					}
					if (!currentActivity.isFinishing()) {
						goHome();
					}
				}
				return true;
			}
		});

		// Starting state: the icon shows only when there is a current audio item and the player
		// service reports itself running.
		if (FVApplication.audio.currentItem() != null
				&& AudioPlayerService.isPlayerServiceRunning) {
			playing.setVisibility(View.VISIBLE);
		} else {
			playing.setVisibility(View.GONE);
		}

		// Broadcasts must carry this action and the default category to reach the receiver.
		filter = new IntentFilter(
				"com.pelvatix.mediamanager.action_audio_change");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		nowPlayingReceiver = new AudioWidgetReceiver();
	}

	/** Broadcast receiver for the now playing icon in the header. */
	public class AudioWidgetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent i) {
			// Missing extras default to 0 and false, so such a broadcast shows the icon whenever a
			// current item exists. The icon is hidden only when there is no item, or when
			// playstate is 2 and the end-of-queue flag is set.
			int playstate = i
					.getIntExtra("com.pelvatix.mediamanager.extra_playstate", 0);
			boolean eoq = i.getBooleanExtra(
					"com.pelvatix.mediamanager.extra_end_of_queue", false);

			if (FVApplication.audio.currentItem() == null) {
				playing.setVisibility(View.GONE);
			} else {
				if (playstate == 2 && eoq) {
					playing.setVisibility(View.GONE);
				} else {
					playing.setVisibility(View.VISIBLE);
				}
			}

		}
	}

}
