/*
 * Runs a background audio player driven by action intents sent to its start command: play, pause,
 * previous, next and stop act on the shared queue in FVApplication.audio, and changes are
 * announced as an action_audio_change broadcast carrying a play state and an optional cause flag.
 * play() debounces track changes through a delayed runnable on the main handler, which calls
 * playTrack to reset the player, pick a local file or a network URL and prepare asynchronously.
 * onPrepared starts playback and the once-a-second progress loop. Failures, the end of the queue
 * and the idle timeout all go through releaseHandler, which releases the player, cancels the
 * loops, broadcasts play state 2 and stops the service.
 */
package com.pelvatix.mediamanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.mediamanager.data.AudioItem;

import java.io.FileInputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class AudioPlayerService extends Service implements
		OnPreparedListener, OnCompletionListener, OnBufferingUpdateListener,
		MediaPlayer.OnSeekCompleteListener {

	/**
	 * Ten minutes (1000 × 60 × 10 = 600,000 ms) after which timeOutHandler releases the service if
	 * nothing is playing.
	 */
	private static final int SERVICE_TIMEOUT = 1000 * 60 * 10;

    /**
     * Static so other classes can read it without binding; set when a start intent arrives,
     * cleared on destroy or release.
     */
    public static boolean isPlayerServiceRunning = false;

	/**
	 * Called by the progress loop once a second with the buffering percent, elapsed and duration
	 * in milliseconds, and the playing and paused flags.
	 */
	public interface OnProgressUpdateListener {
		public void updateProgress(int downloadPercent, int elapsed,
				int duration, boolean play, boolean pause);
	}

	private OnProgressUpdateListener progressListener;

	/**
	 * reset() may swap in a new instance, so every listener set here is set again there.
	 */
	private MediaPlayer player = new MediaPlayer();
	private int downloadPercent = 0;
	private int elapsedMillis = 0;
	private int durationMillis = 0;
	private ServiceBinder binder = new ServiceBinder();
	private AudioItem currItem;

	private boolean paused = false;

	private Handler mainHandler = null;
	/**
	 * Only one delayed play runnable may be pending; requestedTrack holds the latest track asked
	 * for, so several quick next presses end in one playTrack of the last choice.
	 */
	private boolean playScheduled = false;
	private volatile boolean isPreparing = false;
    private boolean isSeeking = false;
	
	/**
	 * Time the last scheduled play ran; a new request within 4000 ms of it gets the longer delay.
	 */
	private long lastScheduledPlay = 0;
    private AudioItem requestedTrack;
	
	private final CallStateListener callStateListener = new CallStateListener();
	
	public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
		progressListener = listener;
	}

    @Override
	public void onSeekComplete(MediaPlayer mediaPlayer) {
		isSeeking = false;
	}

    @Override
	public void onCreate() {
		super.onCreate();
		// Runs the scheduled plays; onDestroy clears all of its callbacks.
		mainHandler = new Handler(getMainLooper());
		player.setOnPreparedListener(AudioPlayerService.this);
		player.setOnCompletionListener(AudioPlayerService.this);
		player.setOnBufferingUpdateListener(AudioPlayerService.this);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnSeekCompleteListener(this);
		// Maps the extra code to a release message: -1002 to 5, which broadcasts a network error,
		// and any other value except Integer.MIN_VALUE to 6, which releaseHandler may ignore.
		// Returning true keeps the player from also calling onCompletion.
		player.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int arg1, int arg2) {
				Logger.e("Player Error: " + "arg1:" + arg1 + ", arg2:" + arg2);
				if (arg2 == -1002) {
					releaseHandler.sendEmptyMessage(5);
				} else if (arg2 == -11) {
					releaseHandler.sendEmptyMessage(6);
				} else if (arg2 == -1004) {
					releaseHandler.sendEmptyMessage(6);
				} else if (arg2 != Integer.MIN_VALUE) {
					releaseHandler.sendEmptyMessage(6);
				}
				return true;

			}
		});

		registerCallListener();

		// Arms the idle timeout from creation; onStart re-arms or cancels it depending on the
		// action.
		timeOutHandler.sendEmptyMessageDelayed(0, SERVICE_TIMEOUT);
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
		player.release();
		timeOutHandler.removeMessages(0);
		progressLoop.removeMessages(0);
		mainHandler.removeCallbacksAndMessages(null);
		unregisterCallListener();
        AudioPlayerService.isPlayerServiceRunning = false;
	}

    @Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);

		// A null intent returns before the running flag, the timer or any broadcast is touched.
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		int playstate = 0;

		isPlayerServiceRunning = true;
		Logger.log("intent received " + action);

		// The actions are tested with separate ifs; playstate ends as 1 for play, previous and
		// next and 0 otherwise. The stop message is queued, so this method's own broadcast goes
		// out before the release broadcast.
		if ("com.pelvatix.flexview.mediamanager.action_audio_stop".equals(action)) {
			releaseHandler.sendEmptyMessage(0);
		}

		if ("com.pelvatix.flexview.mediamanager.action_audio_play".equals(action)) {
			playstate = 1;
			// Reference comparison: if the queue still points at the same AudioItem object, the
			// existing player resumes; otherwise the new item is loaded from the start.
			if (currItem == FVApplication.audio.currentItem()) {
				start();
			} else {
				currItem = FVApplication.audio.currentItem();
				play(currItem);
			}
		}

		if ("com.pelvatix.flexview.mediamanager.action_audio_pause".equals(action)) {
			pause();
		}

		if ("com.pelvatix.flexview.mediamanager.action_audio_prev".equals(action)) {
			playstate = 1;
			// Past 5000 ms, previous restarts the track: at 12,000 ms it seeks to 0, while at
			// 3,000 ms the prior queue item plays.
			if (getCurrentPosition() > 5000) {
				rewind();
			} else {
				FVApplication.audio.movePrev();
				if (FVApplication.audio.currentItem() != null) {
					play(FVApplication.audio.currentItem());
				}
			}
		}

		if ("com.pelvatix.flexview.mediamanager.action_audio_next".equals(action)) {
			playstate = 1;
			FVApplication.audio.moveNext();
			if (FVApplication.audio.currentItem() != null) {
				play(FVApplication.audio.currentItem());
			}
		}
		
		// Only the actions that start playback cancel the timeout; pause, stop or an unknown
		// action arm it for another ten minutes.
		if (playstate == 0) {
			timeOutHandler.sendEmptyMessageDelayed(0, SERVICE_TIMEOUT);
		} else {
			timeOutHandler.removeMessages(0);
		}

		broadcast(FVApplication.audio.currentItem(), playstate, null);
	}

	/**
	 * Causes are matched against fixed strings, so any other cause, including null, adds no flag.
	 * Artist and title are added only when an item is passed; release broadcasts pass null.
	 */
	private void broadcast(AudioItem currItem, int playstate, String cause) {
		Intent i = new Intent("com.pelvatix.mediamanager.action_audio_change");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.pelvatix.mediamanager.extra_playstate", playstate);

		if ("com.pelvatix.mediamanager.extra_ssoerror".equals(cause)) {
			i.putExtra("com.pelvatix.mediamanager.extra_ssoerror", true);
		} else if ("com.pelvatix.mediamanager.extra_timeout".equals(cause)) {
			i.putExtra("com.pelvatix.mediamanager.extra_timeout", true);
		} else if ("com.pelvatix.mediamanager.extra_end_of_queue".equals(cause)) {
			i.putExtra("com.pelvatix.mediamanager.extra_end_of_queue", true);
		} else if ("com.pelvatix.mediamanager.extra_storageerror".equals(cause)) {
			i.putExtra("com.pelvatix.mediamanager.extra_storageerror", true);
		} else if ("com.pelvatix.mediamanager.extra_networkerror".equals(cause)) {
			i.putExtra("com.pelvatix.mediamanager.extra_networkerror", true);
		} else if ("com.pelvatix.mediamanager.extra_unknownerror".equals(cause)) {
			i.putExtra("com.pelvatix.mediamanager.extra_unknownerror", true);
		}

		if (currItem != null) {
			i.putExtra("com.pelvatix.mediamanager.extra_artist", currItem.artist);
			i.putExtra("com.pelvatix.mediamanager.extra_title", currItem.title);
		}
		sendBroadcast(i);
	}

	private void rewind() {
		try {
			paused = false;
			player.seekTo(0);
			player.start();
		} catch (Exception e) {
			// ignore
		}
	}
	
	private void pause() {
		try {
			paused = true;
			player.pause();
		} catch (Exception e) {
			// ignore
		}
	}
	
	private boolean isPaused() {
		return paused;
	}

	/**
	 * The position is read only while playing or paused; otherwise, or on any exception, it is 0,
	 * so the previous action treats a stopped player as being at the start.
	 */
	private int getCurrentPosition() {
		int cur = 0;
		try {
			if (player.isPlaying() || paused) {
				cur = player.getCurrentPosition();
			}
		} catch (Exception e) {
			
		}
		return cur;
	}

	public void seek(int percent) {
		if (!isSeeking && !isPreparing) {
            isSeeking = true;
            // Percent of the item's stated duration: 50 of 200,000 ms seeks to 100,000 ms. A seek
            // requested while another is pending, or while preparing, is dropped; onSeekComplete,
            // or the reset before the next track, clears the flag.
            int sPos = (int) ((percent / 100f) * currItem.getDuration());
            player.seekTo(sPos);
        }
	}
	
	/**
	 * Ignored while a prepare is pending, because onPrepared starts playback itself.
	 */
	private void start() {
		try {
			if (!isPreparing) {
				paused = false;
				player.start();
			}
		} catch (Exception e) {
			// ignore
		}
	}

	
	private boolean isPlaying() {
		try {
			return player.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Pauses on ringing or off-hook only if music was playing and remembers that; back at idle it
	 * resumes and broadcasts play state 1. If the user paused before the call, isPausedOnCall
	 * stays false and idle does not resume.
	 */
	private class CallStateListener extends PhoneStateListener {
		private boolean isPausedOnCall = false;

        @Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (isPausedOnCall) {
					start();
					broadcast(FVApplication.audio.currentItem(), 1, null);
				}
				isPausedOnCall = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (isPlaying()) {
					isPausedOnCall = true;
					pause();
					broadcast(FVApplication.audio.currentItem(), 0, null);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (isPlaying()) {
					isPausedOnCall = true;
					pause();
					broadcast(FVApplication.audio.currentItem(), 0, null);
				}
				break;
			}
		}
	};

	private void registerCallListener() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telMgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void unregisterCallListener() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telMgr.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Resets the counters, stops current playback at once and defers the load: 1000 ms normally,
	 * 2400 ms if a prepare is running or the last scheduled play ran under 4000 ms ago. A call 3 s
	 * after the last run waits 2400 ms. While one play is pending, further calls only replace
	 * requestedTrack.
	 */
	private void play(final AudioItem track) {
		downloadPercent = 0;
		elapsedMillis = 0;
		try {
			currItem = FVApplication.audio.currentItem();
			progressLoop.removeMessages(0);
			paused = false;

			if (isPlaying()) {
				player.stop();
			}

			requestedTrack = track;
			
			if (!playScheduled) {
				playScheduled = true;
				int delay = isPreparing || ((System.currentTimeMillis() - lastScheduledPlay) < 4000) ? 2400 : 1000;

				Logger.d("audio player scheduling play for " + track.title + ", after " + delay);
				
				mainHandler.postDelayed(new Runnable() {
					public void run() {
						lastScheduledPlay = System.currentTimeMillis();
						playScheduled = false;
						// Reads requestedTrack, not the captured track, so the latest request
						// wins.
						playTrack(requestedTrack);
						updateProgress();
					}
				}, delay);
			
			} else {
				Logger.d("audio player already scheduled");
			}
		} catch (Exception e) {
			e.printStackTrace();
			releaseHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Storage 2 reads id.mp3 from the external "audio" folder and storage 1 reads it from internal
	 * storage; if the file is missing, or for any other storage value, the track is streamed.
	 * Streaming without a network sends release message 5.
	 */
	private void playTrack(AudioItem track) {
		try {
			reset();
			if (track.storage == 2L && FVApplication
					.fileExistsOnExternalStorage(AudioPlayerService.this, "audio", track.id + ".mp3")) {
				setDataSource(FVApplication.readFileOnExternalStorage(AudioPlayerService.this, "audio", track.id
						+ ".mp3"));
			} else if (track.storage == 1L && FVApplication.fileExistsOnInternalStorage(
                    AudioPlayerService.this, track.id + ".mp3")) {
				setDataSource(FVApplication.readFileOnInternalStorage(AudioPlayerService.this, track.id + ".mp3"));
			} else {
				
				if (!SystemUtilities.isNetworkAvailable(AudioPlayerService.this)) {
					releaseHandler.sendEmptyMessage(5);
					return;
				}

				String url = UrlBuilder.getUrlAsync(track.mediaUrl);

				AnalyticsReceiver.getInstance(this).trackEvent("AudioPlay", "PLAY", "");

				Logger.log("AudioPlayerService Playing : %s", url);
				if (isPlaying()) {
					player.stop();
				}
				player.setDataSource(url);
			}
			// Set before prepareAsync and cleared in onPrepared or on failure. It gates seek and
			// start.
			isPreparing = true;
			player.prepareAsync();

		} catch (StorageException ex) {
			ex.printStackTrace();
			releaseHandler.sendEmptyMessageDelayed(4, 2000);
		} catch (Exception e) {
			e.printStackTrace();
			isPreparing = false;
			releaseHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * The player keeps its own copy of the descriptor, so the stream is closed once it is handed over.
	 */
	private void setDataSource(FileInputStream in) throws IOException {
		try {
			player.setDataSource(in.getFD());
		} finally {
			in.close();
		}
	}

	private void reset() {
		// A seek the old track never completed, such as one refused while stopped for a scheduled
		// play, must not block seeks on the next.
		isSeeking = false;
		// If reset throws, a new player takes its place with the same listeners as in onCreate;
		// its error listener sends 6 for every code except -1002.
		try {
			player.reset();
		} catch (IllegalStateException e) {
			player = new MediaPlayer();
			player.setOnPreparedListener(AudioPlayerService.this);
			player.setOnSeekCompleteListener(AudioPlayerService.this);
			player.setOnCompletionListener(AudioPlayerService.this);
			player.setOnBufferingUpdateListener(AudioPlayerService.this);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int arg1, int arg2) {
					Logger.log("ERROR " + arg2);
					if (arg2 == -1002) {
						releaseHandler.sendEmptyMessage(5);
					} else if (arg2 == -11) {
						releaseHandler.sendEmptyMessage(6);
					} else if (arg2 == -1004) {
						releaseHandler.sendEmptyMessage(6);
					} else {
						releaseHandler.sendEmptyMessage(6);
					}
					return true;
				}
			});
		}
	}

	/**
	 * Message codes: 0 plain stop, 1 SSO error, 2 timeout, 3 end of queue, 4 storage error, 5
	 * network error, 6 unknown error. The player is released and the loops are cancelled for every
	 * code. Every case except an ignored 6 then broadcasts play state 2, clears the running flag
	 * and stops the service.
	 */
	private final Handler releaseHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
			player.release();
			timeOutHandler.removeMessages(0);
			progressLoop.removeMessages(0);

			switch (msg.what) {
			case 0:
				broadcast(null, 2, null);
				break;
			case 1:
				broadcast(null, 2, "com.pelvatix.mediamanager.extra_ssoerror");
				break;
			case 2:
				broadcast(null, 2, "com.pelvatix.mediamanager.extra_timeout");
				break;
			case 3:
				broadcast(null, 2, "com.pelvatix.mediamanager.extra_end_of_queue");
				break;
			case 4:
				broadcast(null, 2, "com.pelvatix.mediamanager.extra_storageerror");
				break;
			case 5:
				broadcast(null, 2, "com.pelvatix.mediamanager.extra_networkerror");
				break;
			case 6:
                Logger.d("audio player unknown error, player status :" + isPlaying());
				// The released player cannot finish a prepare, so that prepare no longer counts.
				// Unknown errors are dropped while playback or a scheduled play is under way. In
				// that case the handler returns without broadcasting or calling stopSelf.
				isPreparing = false;
				// isPreparing was set to false just above, so only isPlaying and playScheduled
				// decide.
				if (!isPreparing && !isPlaying() && !playScheduled) {
					broadcast(null, 2, "com.pelvatix.mediamanager.extra_unknownerror");
				} else {
					Logger.d("audio player ignoring unknown error");
					return;
				}
				break;
			}

			AudioPlayerService.isPlayerServiceRunning = false;
			stopSelf();
		}
	};

	/**
	 * Started by updateProgress; removing the pending message before resending keeps a single tick
	 * in flight even when updateProgress is called again. It is stopped by play(), releaseHandler
	 * and onDestroy. A value of -1 for position or duration is reported as 0.
	 */
	private final Handler progressLoop = new Handler() {
        @Override
		public void handleMessage(Message msg) {
			elapsedMillis = getCurrentPosition();
			if (elapsedMillis == -1) {
				elapsedMillis = 0;
			}

			durationMillis = (int) currItem.getDuration();
			if (durationMillis == -1) {
				durationMillis = 0;
			}

			if (progressListener != null) {
				progressListener.updateProgress(downloadPercent, elapsedMillis,
						durationMillis, isPlaying(), isPaused());
			}

			removeMessages(0);
			sendEmptyMessageDelayed(0, 1000);
		}
	};

	/**
	 * Releases with the timeout cause (code 2) only when nothing is playing; if something is
	 * playing it does nothing and does not re-arm.
	 */
	private final Handler timeOutHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
			if (!AudioPlayerService.this.isPlaying()) {
				releaseHandler.sendEmptyMessage(2);
			}
		}
	};

    @Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

    @Override
	public void onPrepared(MediaPlayer mp) {
		// Cleared before starting, so start and seek requests are accepted again.
		isPreparing = false;
		mp.start();
		updateProgress();
	}

    @Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		downloadPercent = percent;
	}

	private void updateProgress() {
		progressLoop.sendEmptyMessage(0);
	}

	public class ServiceBinder extends Binder {
		public AudioPlayerService getService() {
			return AudioPlayerService.this;
		}
	}

    @Override
	public void onCompletion(MediaPlayer mp) {
		// Repeat 0 advances unless the queue has ended, which then releases with the end-of-queue
		// cause. Repeat 1 replays the current item. Repeat 2 calls moveNext without the end check.
		switch (FVApplication.audio.repeat) {
		case 0:
			if (!FVApplication.audio.endOfQueue()) {
				FVApplication.audio.moveNext();
				if (FVApplication.audio.currentItem() != null) {
					broadcast(FVApplication.audio.currentItem(), 1, null);
					play(FVApplication.audio.currentItem());
				}
			} else {
				releaseHandler.sendEmptyMessage(3);
			}
			break;
		case 1:
			broadcast(FVApplication.audio.currentItem(), 1, null);
			play(FVApplication.audio.currentItem());
			break;
		case 2:
			FVApplication.audio.moveNext();
			if (FVApplication.audio.currentItem() != null) {
				broadcast(FVApplication.audio.currentItem(), 1, null);
				play(FVApplication.audio.currentItem());
			}
			break;
		}
	}
}
