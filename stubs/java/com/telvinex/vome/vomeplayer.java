// Stand-in for the Java wrapper of the VisualOn-like native player engine (its native libraries
// are not available here).
package com.telvinex.vome;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * The engine's player object as voBasePlayer drives it. It keeps its source, listeners, volume,
 * state and position, and reports preparing and seeking on the main looper, as the engine does.
 * It decodes nothing: the duration stays 0 and the video size 0x0.
 */
public class vomeplayer {

	public interface OnPreparedListener {
		void onPrepared(vomeplayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(vomeplayer mp, int width, int height);
	}

	public interface OnInfoListener {
		boolean onInfo(vomeplayer mp, int what, int extra, Object obj);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(vomeplayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(vomeplayer mp);
	}

	public interface OnErrorListener {
		boolean onError(vomeplayer mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(vomeplayer mp);
	}

	private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, RELEASED }

	/** The last decoded frame for thumbnails; nothing is decoded here. */
	public byte[] mVideoByte;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private State state = State.IDLE;
	private String dataSource;
	private String license;
	private int drmType;
	private int drm;
	private int streamType;
	private SurfaceHolder display;
	private float leftVolume = 1f;
	private float rightVolume = 1f;
	private int position;
	private int duration;

	/**
	 * Only onPrepared and onSeekComplete are ever called here; the size, info, buffering,
	 * completion and error listeners are stored but never called.
	 */
	private OnPreparedListener onPrepared;
	private OnVideoSizeChangedListener onVideoSizeChanged;
	private OnInfoListener onInfo;
	private OnBufferingUpdateListener onBufferingUpdate;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private OnSeekCompleteListener onSeekComplete;

	/**
	 * This setter and the display, licence and DRM setters below only store their values; nothing
	 * here reads them, where the engine uses them to play.
	 */
	public void setAudioStreamType(int type) {
		streamType = type;
	}

	public void setDisplay(SurfaceHolder holder) {
		display = holder;
	}

	public void set_license(String key) {
		license = key;
	}

	public void set_DRMType(int type) {
		drmType = type;
	}

	public void set_DRM(int pointer) {
		drm = pointer;
	}

	public void setDataSource(String url) {
		dataSource = url;
		position = 0;
		duration = 0;
		state = State.INITIALIZED;
	}

	/** Reports onPrepared on the main looper once a source is set. */
	public void prepareAsync() {
		if (state != State.INITIALIZED && state != State.STOPPED) {
			throw new IllegalStateException("prepareAsync in state " + state);
		}
		state = State.PREPARING;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (state == State.PREPARING) {
					state = State.PREPARED;
					if (onPrepared != null) {
						onPrepared.onPrepared(vomeplayer.this);
					}
				}
			}
		});
	}

	/**
	 * Only the state changes: the position never advances, unlike a playing engine.
	 */
	public void start() {
		if (state == State.PREPARED || state == State.PAUSED || state == State.STARTED) {
			state = State.STARTED;
		}
	}

	public void pause() {
		if (state == State.STARTED) {
			state = State.PAUSED;
		}
	}

	public void stop() {
		if (state != State.RELEASED && state != State.IDLE) {
			state = State.STOPPED;
			position = 0;
		}
	}

	public void seekTo(int msec) {
		if (state == State.RELEASED || state == State.IDLE) {
			return;
		}
		position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onSeekComplete != null) {
					onSeekComplete.onSeekComplete(vomeplayer.this);
				}
			}
		});
	}

	/**
	 * Stored only; no audio plays here.
	 */
	public void setVolume(float left, float right) {
		leftVolume = left;
		rightVolume = right;
	}

	/** Milliseconds; 0 until known, and nothing makes it known here. */
	public int getDuration() {
		return duration;
	}

	public int getCurrentPosition() {
		return position;
	}

	/**
	 * A fixed 0 in this stub, where the engine reports the decoded video's size.
	 */
	public int getVideoWidth() {
		return 0;
	}

	public int getVideoHeight() {
		return 0;
	}

	public void release() {
		state = State.RELEASED;
		display = null;
		dropListeners();
		handler.removeCallbacksAndMessages(null);
	}

	public void close() {
		release();
	}

	private void dropListeners() {
		onPrepared = null;
		onVideoSizeChanged = null;
		onInfo = null;
		onBufferingUpdate = null;
		onCompletion = null;
		onError = null;
		onSeekComplete = null;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		onVideoSizeChanged = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		onInfo = l;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		onBufferingUpdate = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		onError = l;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		onSeekComplete = l;
	}
}
