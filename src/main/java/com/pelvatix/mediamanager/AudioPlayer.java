/*
 * Shows and controls audio playback from a bound player service. onCreate wires the buttons and
 * seek bar, registers ChangeReceiver for playback broadcasts and binds the service; once
 * connected, the service pushes position updates through progressListener, while play, pause, next
 * and previous go out as service-start intents. Shuffle and repeat live in the shared
 * FVApplication.audio settings and are saved on each change. Album art is fetched off the UI
 * thread by AlbumArtTask.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.mediamanager.data.AudioItem;
import com.pelvatix.mediamanager.service.HttpHelper;
import com.pelvatix.sso.R;

import java.io.File;

public class AudioPlayer extends Activity {

	private static final int MENU_HOME = 0;
	private static final int MENU_SEARCH = 1;
	private static final int MENU_HELP = 2;

	/*
	 * Artist : Maps to android.R.id.text2 Title : Maps to android.R.id.text1
	 */
	boolean isDragging = false;

	private TextView artist;
	private TextView title;
	private SeekBar seekBar;
	private ProgressBar progressInitBar;

	private ImageView albumart;
	private ImageButton playPause;

	private TextView elapsed;
	private TextView remaining;

	private ImageButton prev;
	private ImageButton next;
	private ImageButton shuffle;
	private ImageButton repeat;
	private ImageButton queue;

	/**
	 * Null until onServiceConnected and again after disconnection, so each use in this class
	 * checks it first.
	 */
	private AudioPlayerService svc = null;

	private final ChangeReceiver receiver = new ChangeReceiver();

	private AlertUtil alert = null;

	private AudioPlayerService.OnProgressUpdateListener progressListener = new AudioPlayerService.OnProgressUpdateListener() {

		@Override
		public void updateProgress(final int secondaryProgress, final int playerPosition, final int duration, final boolean isPlaying, final boolean isLoading) {
			elapsed.setText(getTimeFromMS(playerPosition));
			remaining.setText(getTimeFromMS(duration));

			// Percent for the seek bar, e.g. 30000 of 120000 ms gives 25; with duration 0 the
			// float division yields NaN or infinity, which the int cast turns into 0 or
			// Integer.MAX_VALUE.
			setProgressValue((int) ((playerPosition / (float) duration) * 100));
			setSecondaryProgressValue(secondaryProgress);

			// Selected stands for not playing, the same reading the play/pause click handler uses.
			playPause.setSelected(!isPlaying);

			// The spinner shows only when the service is neither playing nor loading.
			if (!isPlaying && !isLoading) {
				displayInitProgress(true);
			} else {
				displayInitProgress(false);
			}

		}
	};

	/**
	 * Formats milliseconds as mm:ss, adding an hour field only when needed: 65000 gives "01:05"
	 * and 3725000 gives "1:02:05".
	 */
	private String getTimeFromMS(final int time) {
		int seconds = (time / 1000) % 60;
		int minutes = (time / (1000 * 60)) % 60;
		int hours = time / (1000 * 60 * 60);

		if (hours > 0) {
			return new StringBuilder().append(hours).append(":").append((minutes < 10) ? "0" : "").append(minutes).append(":").append((seconds < 10) ? "0" : "").append(seconds)
					.toString();
		} else {
			return new StringBuilder().append(minutes < 10 ? "0" : "").append(minutes).append(":").append((seconds < 10) ? "0" : "").append(seconds).toString();
		}
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(final ComponentName className, final IBinder binder) {
			svc = ((AudioPlayerService.ServiceBinder) binder).getService();
			// Attaches the listener as soon as the binder arrives, so updates start without
			// waiting for a broadcast.
			svc.setOnProgressUpdateListener(progressListener);
			AudioItem item = FVApplication.audio.currentItem();
			// With no current item there is nothing to show, so it returns to the main activity,
			// clearing activities above it, and closes.
			if (item == null) {
				Intent i = new Intent(AudioPlayer.this, FVApplication.MAIN_ACTIVITY_CLASS);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} else {
				title.setText(item.title);
				artist.setText(item.artist);
				loadAlbumArt(item);
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName className) {
			svc = null;
		}

	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

		setContentView(R.layout.audioplayer);

		artist = (TextView) findViewById(android.R.id.text2);
		title = (TextView) findViewById(android.R.id.text1);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		progressInitBar = (ProgressBar) findViewById(R.id.progress_init);

		albumart = (ImageView) findViewById(R.id.albumArt);
		playPause = (ImageButton) findViewById(R.id.playPause);

		elapsed = (TextView) findViewById(R.id.elapsed);
		remaining = (TextView) findViewById(R.id.remaining);

		prev = (ImageButton) findViewById(R.id.prev);
		next = (ImageButton) findViewById(R.id.next);

		shuffle = (ImageButton) findViewById(R.id.shuffle);
		repeat = (ImageButton) findViewById(R.id.repeat);
		queue = (ImageButton) findViewById(R.id.queue);

		// The repeat mode is the button's image level, so levels 0, 1 and 2 pick its drawable
		// state.
		repeat.setImageLevel(FVApplication.audio.repeat);
		shuffle.setSelected(FVApplication.audio.shuffle);

		playPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Unselected sends pause and selected sends play; only play is tracked as an
				// event.
				if (!playPause.isSelected()) // playing now
				{
					startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_pause").setPackage(getPackageName()));
				} else {
					startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_play").setPackage(getPackageName()));
					Tracker.trackEvent(AudioPlayer.this, "Audio", "Track activated", "", 1);
				}
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Delayed 100 ms so rapid taps can be collapsed by nextHandler.
				nextHandler.sendEmptyMessageDelayed(0, 100);
			}
		});

		prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				prevHandler.sendEmptyMessageDelayed(0, 100);
			}

		});

		shuffle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Toggles the button, stores the new value, saves the settings and reshuffles the
				// queue at once.
				v.setSelected(!v.isSelected());
				FVApplication.audio.shuffle = v.isSelected();
				FVApplication.saveAudioSettings(AudioPlayer.this);
				FVApplication.audio.shuffleNow();
			}
		});

		repeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// cycles 0 -> 1 -> 2 -> 0
				switch (FVApplication.audio.repeat) {

				case 0:
					FVApplication.audio.repeat = 1;
					break;
				case 1:
					FVApplication.audio.repeat = 2;
					break;
				case 2:
					FVApplication.audio.repeat = 0;
					break;
				}
				((ImageButton) v).setImageLevel(FVApplication.audio.repeat);
				FVApplication.saveAudioSettings(AudioPlayer.this);

			}
		});

		queue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent i = new Intent(AudioPlayer.this, AudioQueue.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(final SeekBar arg0, final int arg1, final boolean arg2) {

			}

			@Override
			public void onStartTrackingTouch(final SeekBar arg0) {
				isDragging = true;
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekbar) {
				isDragging = false;

				// The seek bar value goes to the service as-is, on the same percent scale
				// setProgressValue fills.
				int progress = seekbar.getProgress();
				if (svc != null)
					svc.seek(progress);
				// The spinner stays until a progress update reports playing or loading.
				displayInitProgress(true);
				setProgressValue(progress);
			}

		});

		// Seeking is enabled when the app reports seek support or the current item is stored
		// locally.
		seekBar.setEnabled(FVApplication.seekSupport(this) || checkAudioLocal());

		Tracker.trackPageView(this);

		// Playback changes arrive as this broadcast; the receiver is unregistered in onDestroy.
		IntentFilter pf = new IntentFilter("com.pelvatix.mediamanager.action_audio_change");
		pf.addCategory(Intent.CATEGORY_DEFAULT);

		registerReceiver(receiver, pf);

		// BIND_AUTO_CREATE creates the service if needed; the listener is attached in
		// onServiceConnected.
		bindService(new Intent(this, AudioPlayerService.class), conn, BIND_AUTO_CREATE);

		alert = new AlertUtil();
	}

	private Handler prevHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// Drops other pending taps: presses at 0 and 50 ms queue messages for 100 and 150 ms,
			// and handling the first removes the second, so only one track is skipped.
			removeMessages(0);

			// Clears times and bars before the switch, so the old track's position is not left on
			// screen.
			elapsed.setText("00:00");
			remaining.setText("00:00");
			setProgressValue(0);
			setSecondaryProgressValue(0);

			startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_prev").setPackage(getPackageName()));
			super.handleMessage(msg);
		}
	};

	private Handler nextHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			removeMessages(0);

			elapsed.setText("00:00");
			remaining.setText("00:00");

			setProgressValue(0);
			setSecondaryProgressValue(0);

			try {
				startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_next").setPackage(getPackageName()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.handleMessage(msg);
		}
	};

	private boolean checkNetworkStatus() {
		boolean networkStatus = false;
		boolean airPlaneMode = SystemUtilities.isAirplaneModeON(AudioPlayer.this);
		boolean hasNetwork = SystemUtilities.isNetworkAvailable(AudioPlayer.this);

		if (hasNetwork)
			networkStatus = true;
		else if (airPlaneMode)
			alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, AudioPlayer.this);
		else
			alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, AudioPlayer.this);

		return networkStatus;
	}

	private boolean checkAudioLocal() {
		AudioItem item = FVApplication.audio.currentItem();

		// Local means a non-null current item with a nonzero storage value.
		return item == null || item.storage == 0 ? false : true;

	}

	private void setProgressValue(final int value) {
		// Skipped while dragging; the secondary value below needs no guard because the user cannot
		// drag it.
		if (!isDragging) {
			seekBar.setProgress(value);
		}
	}

	private void setSecondaryProgressValue(final int value) {
		seekBar.setSecondaryProgress(value);
	}

	private void displayInitProgress(final boolean value) {
		if (value)
			progressInitBar.setVisibility(View.VISIBLE);
		else
			progressInitBar.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detached before unbinding so the service stops calling into this activity's views.
		if (svc != null)
			svc.setOnProgressUpdateListener(null);
		unregisterReceiver(receiver);
		unbindService(conn);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, MENU_HOME, 0, "Home").setIcon(R.drawable.ic_menu_home);
		menu.add(0, MENU_SEARCH, 0, "Search").setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, MENU_HELP, 0, "Help").setIcon(android.R.drawable.ic_menu_help);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case MENU_HOME: {
			Intent i = new Intent(this, FVApplication.MAIN_ACTIVITY_CLASS);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		}
		case MENU_SEARCH: {
			onSearchRequested();
			break;
		}
		case MENU_HELP: {
			Intent helpIntent = new Intent(AudioPlayer.this, HelpActivity.class);
			// The help page path travels in EXTRA_STREAM for HelpActivity to load.
			helpIntent.putExtra(Intent.EXTRA_STREAM, "file:///android_asset/help_music.htm");
			startActivity(helpIntent);
			break;
		}
		}
		return true;
	}

	private void loadAlbumArt(final AudioItem item) {
		try {
			String url = item.thumbUrl;
			// The view's tag holds the URL last requested; when it differs, the placeholder is
			// shown and, for a non-null URL, a download starts.
			if (url != albumart.getTag()) {
				albumart.setImageResource(R.drawable.icon_unknown_albumart_320);

				if (url != null) {
					albumart.setTag(url);
					new AlbumArtTask(item.id, url).execute();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fetches one album image into the cache directory as id + ".thumb" and reuses that file on
	 * later requests for the same id.
	 */
	public class AlbumArtTask extends AsyncWorker {

		private File file;
		private String url;

		public AlbumArtTask(final String id, final String url) {
			this.file = new File(getCacheDir(), id + ".thumb");
			this.url = url;
		}

		@Override
		public void doInBackground() throws Exception {
			if (!file.exists()) {
				final String albumArtUrl = UrlBuilder.getUrlAsync(url);
				HttpHelper.downloadFile(file, albumArtUrl);
			}
		}

		@Override
		public void onPostExecute() {
			// Runs through AsyncWorker's handler on the thread that built the task, here the UI
			// thread; if decoding fails the placeholder stays.
			Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bmp != null) {
				albumart.setImageBitmap(bmp);
			}
		}
	}

	public class ChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// A missing play state defaults to 2, which this receiver handles as an error.
			int pState = intent.getIntExtra("com.pelvatix.mediamanager.extra_playstate", 2);

			boolean unknownErr = intent.getBooleanExtra("com.pelvatix.mediamanager.extra_unknownerror", false);
			boolean networkErr = intent.getBooleanExtra("com.pelvatix.mediamanager.extra_networkerror", false);
			boolean ssoErr = intent.getBooleanExtra("com.pelvatix.mediamanager.extra_ssoerror", false);
			boolean timeout = intent.getBooleanExtra("com.pelvatix.mediamanager.extra_timeout", false);
			boolean endOfQueue = intent.getBooleanExtra("com.pelvatix.mediamanager.extra_end_of_queue", false);
			boolean storageErr = intent.getBooleanExtra("com.pelvatix.mediamanager.extra_storageerror", false);

			// play state 2 signals an error
			if (pState == 2) {

				// Flags are checked in a fixed order, SSO, timeout, end of queue, storage,
				// network, unknown, and only the first one set is acted on.
				if (ssoErr) {
					alert.showAlert(AlertUtil.SSO_ERROR, AudioPlayer.this);
					// No return here, so after the alert and the jump to the main activity this
					// screen also finishes below, as it does when no flag is set.
					Intent i = new Intent(context, FVApplication.MAIN_ACTIVITY_CLASS);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

				} else if (timeout) {
					alert.showAlert(200, AudioPlayer.this, true);
					Logger.e("timeout error while playing audio.");
					return;

				} else if (endOfQueue) {

					// This local builder shadows the alert field for the rest of the branch.
					AlertDialog.Builder alert = new AlertDialog.Builder(context);

					LayoutInflater factory = LayoutInflater.from(context);
					final View dView = factory.inflate(R.layout.msv_alert_dlg, null);

					TextView tv = (TextView) dView.findViewById(R.id.msv_dlg_msg);
					tv.setText("End Of Queue");
					alert.setView(dView);
					alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {

							// Back also closes the player; returning false leaves normal key
							// handling to dismiss the dialog.
							if (keyCode == KeyEvent.KEYCODE_BACK)
								finish();
							return false;
						}

					});

					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int whichButton) {
							finish();
							dialog.dismiss();
							dialog.cancel();

						}
					});
					alert.show();

					return;
				} else if (storageErr) {
					alert.showMMOLAlert(2051, AudioPlayer.this, true);
					return;

				} else if (networkErr) {
					boolean airPlaneMode = SystemUtilities.isAirplaneModeON(AudioPlayer.this);
					boolean hasNetwork = SystemUtilities.isNetworkAvailable(AudioPlayer.this);

					// Airplane mode is checked first so it gets its own message even when the
					// network is also down.
					if (airPlaneMode) {
						alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, AudioPlayer.this, true);
						return;
					}
					if (!hasNetwork) {
						alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, AudioPlayer.this, true);
						return;
					}
					alert.showAlert(AlertUtil.NETWORK_ERROR, AudioPlayer.this, true);

					Logger.e("network error while playing audio.");
					return;

				} else if (unknownErr) {
					boolean airPlaneMode = SystemUtilities.isAirplaneModeON(AudioPlayer.this);
					boolean hasNetwork = SystemUtilities.isNetworkAvailable(AudioPlayer.this);

					if (!hasNetwork) {

						// This local AlertUtil shadows the field within the block.
						AlertUtil alert = new AlertUtil();
						if (airPlaneMode) {
							alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, AudioPlayer.this);
						} else {
							alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, AudioPlayer.this);
						}

					} else {
						alert.showAlert(AlertUtil.UNKNOWN_ERROR, AudioPlayer.this);
					}

					Logger.e("Unknown error while playing audio.");
					return;

				}
				finish();

			} else {
				artist.setText(intent.getStringExtra("com.pelvatix.mediamanager.extra_artist"));
				title.setText(intent.getStringExtra("com.pelvatix.mediamanager.extra_title"));

				// Read again with default 0 instead of reusing pState; since selected marks not
				// playing, state 0 is shown as not playing.
				int playState = intent.getIntExtra("com.pelvatix.mediamanager.extra_playstate", 0);
				playPause.setSelected(playState == 0);

				AudioItem item = FVApplication.audio.currentItem();

				// Reloads art for the current item; loadAlbumArt does nothing more when its URL is
				// the one already tagged.
				loadAlbumArt(item);

			}
		}
	}

}
