/*
 * Plays one video with MediaPlayer on a SurfaceView, with overlay controls for play/pause, stop,
 * seeking and volume, and stores a resume position per video through BookMarkData. onCreate
 * resolves the path and bookmark key, surfaceCreated calls playVideo to prepare asynchronously,
 * and onPrepared hands off to startVideoPlayback, which either starts playback or asks whether to
 * resume. A controller thread refreshes position and volume every second and hides the overlay
 * when idle. Seeks run on worker threads that queue through the iSeekThread/iSeekCurrent tickets
 * and the bDoingSeek flag, which onSeekComplete releases. onPause saves the bookmark, and onStop
 * or surfaceDestroyed release the player.
 */
package com.pelvatix.ams.tesla.drm.sm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MSCPlayer extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
View.OnClickListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback,
MediaPlayer.OnVideoSizeChangedListener {

	private static final String logtitle = "MSCPlayer";
	private MediaPlayer mMediaPlayer;
	private SurfaceView mSurfaceView;
	private LinearLayout mLayoutLoading; 
	private LinearLayout mLayoutControls; 
	private LinearLayout mLayoutVolume; 
	private RelativeLayout mLayoutPlayer; 
	private ImageButton mBtnStop;
	private ImageButton mBtnPlay;
	private ImageButton mBtnVolume;
	private TextView mTxtCurrent;
	private TextView mTxtDuration;
	private SeekBar mSeekVideo;
	private SeekBar mSeekVolume;
	/**
	 * The path or URI string to play, taken from saved state, from the intent data's path, or from
	 * the "fileName" extra.
	 */
	private String strVideo;
	/**
	 * Key under which the resume position is stored, derived from strVideo by skipping up to its
	 * third slash.
	 */
	private String strBookmarkVideo;
	private int mDuration;
	private boolean bIsPlaying = false;
	private boolean bIsSeeking = false;
	private boolean bPlayComplete = false;
	private boolean bSeekingVolume = false;
	private boolean bIsVideoSizeKnown = false;
	private boolean bIsVideoPrepared = false;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * True from the moment a seek thread calls seekTo until onSeekComplete clears it, so that only
	 * one seek runs at a time.
	 */
	private boolean bDoingSeek = false;
	private boolean bBuffering = false;
	/**
	 * Set by hideMediaController to make the controller thread leave its refresh loop.
	 */
	private boolean bHideController = false;
	private boolean bSurfaceCreated = false;
	PowerManager pm = null;
	KeyguardManager km = null;
	private SurfaceHolder holder;
	private Thread ControllerThread;
	/**
	 * setSystemUiVisibility found by reflection; it stays null when the method is missing, and
	 * then every system bar change is skipped.
	 */
	private Method UiVisibility;
	/**
	 * A single argument array reused by every invokeMethod call.
	 */
	private Object[] mUiArgs = new Object[1];
	private AudioManager audioManager = null;
	private boolean bMuted = false;
	/**
	 * True while the resume dialog is pending; it stops touches from showing the controls and is
	 * cleared once a seek is issued or the user picks "Start over".
	 */
	private boolean bResumeOn = false;
	/**
	 * Set in onError so that the completion that follows an error does not reset the bookmark.
	 */
	private boolean bError = false;
	AlertDialog resumeDlg = null;
	private static final String strBookmarkLocal = "local";
	/**
	 * Seek tickets: each DoSeek thread takes the next iSeekThread value and waits until
	 * iSeekCurrent equals it, and onSeekComplete increments iSeekCurrent. For example, the first
	 * seek gets 1 and goes at once, while a second gets 2 and waits until the first seek
	 * completes.
	 */
	private int iSeekThread = 0;
	private int iSeekCurrent = 1;
	/**
	 * Set in onPause and cleared in initDefaults; the controller and seek-wait loops stop as soon
	 * as it is true.
	 */
	private boolean bAppPaused = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logtitle,"onCreate");

        setContentView(R.layout.mot_sm_vod_player);
        mSurfaceView = (SurfaceView)this.findViewById(R.id.SurfaceView);
        holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        // Push buffers are the surface type MediaPlayer output needs on older Android releases;
        // later releases ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        
		mLayoutLoading = (LinearLayout) this.findViewById(R.id.layoutLoading);
		mLayoutControls = (LinearLayout) this.findViewById(R.id.layoutControls);
		mLayoutVolume = (LinearLayout) this.findViewById(R.id.layoutVolume);
		mLayoutPlayer = (RelativeLayout) this.findViewById(R.id.LayoutPlayer);
		mBtnStop = (ImageButton) this.findViewById(R.id.btnStop);
		mBtnPlay = (ImageButton) this.findViewById(R.id.btnPlay);
		mBtnVolume = (ImageButton) this.findViewById(R.id.btnVolume);
		mTxtCurrent = (TextView) this.findViewById(R.id.txtCurrent);
		mTxtDuration = (TextView) this.findViewById(R.id.txtDuration);
		mSeekVideo = (SeekBar) this.findViewById(R.id.seekVideo);
		mSeekVolume = (SeekBar) this.findViewById(R.id.seekVolume);
	
		mBtnStop.setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnVolume.setOnClickListener(this);
		mSeekVideo.setOnSeekBarChangeListener(this);
		mSeekVolume.setOnSeekBarChangeListener(this);
		// The controls start INVISIBLE rather than GONE, because showMediaController only starts
		// when it finds that exact state.
		mLayoutControls.setVisibility(LinearLayout.INVISIBLE);
		mLayoutVolume.setVisibility(LinearLayout.GONE);
		
        // Respond to saved instance state
		if (savedInstanceState != null) {
			strVideo = savedInstanceState.getString("filename");
			Log.d(logtitle,"savedInstanceState: " + strVideo);
		} else {
			// Get Url
	    	Uri uri = getIntent().getData();
	    	// Without data on the intent, the path must come from the "fileName" extra.
	    	if (uri == null) {
				Intent intent = getIntent();
				
				strVideo = (String) intent.getExtras().get("fileName");
	    	} else {
	    		// getPath keeps only the path part of the URI, dropping its scheme and authority.
	    		strVideo = uri.getPath();
	    	}
    	}
    	
		// Bookmark key is the path from the third slash on
		int index = 0;
		// The search starts at index + 1, so a slash at position 0 is not counted. For
		// "/mnt/sdcard/videos/a.mp4" the index goes 4, 11, 18, which gives the key
		// "/videos/a.mp4".
		for (int i = 0; i < 3; i++) {
			index = strVideo.indexOf("/", index + 1);
		}
		strBookmarkVideo = strVideo.substring(index);
		
		// The system UI method exists only from API level 11, so it is looked up reflectively; if
		// the lookup fails, the error is printed and the field stays null.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				UiVisibility = 
					mLayoutPlayer.getClass().getMethod("setSystemUiVisibility", int.class);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The volume bar's range matches the music stream's steps, so its progress is used
		// directly as a stream volume index.
		mSeekVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		
		pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		
	}

	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		strVideo = (String) intent.getExtras().get("fileName");
		Log.d(logtitle,"onNewIntent " + strVideo);
		int index = 0;
		for (int i = 0; i < 3; i++) {
			index = strVideo.indexOf("/", index + 1);
		}
		strBookmarkVideo = strVideo.substring(index);
		
	}   

	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
		Log.d(logtitle,"onSaveInstanceState " + strVideo);
		savedInstanceState.putString("filename", strVideo);
    }
    
    /**
     * Re-reads the saved path after onStart, repeating what onCreate already did from the same
     * bundle.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		Log.d(logtitle,"onRestoreInstanceState");
    	if (savedInstanceState != null) {
    		strVideo = savedInstanceState.getString("filename");
    		Log.d(logtitle,"savedInstanceState: " + strVideo);
    	}
    }
    
    /******************
     * SurfaceCallback Methods
    */
	public void surfaceChanged(SurfaceHolder sh, int format, int w, int h) {
   	 	Log.i(logtitle, "Surface changed: (" + h + ", " + w + ")");
	}
	
    // SurfaceHolder.Callback methods
   
    public void surfaceCreated(SurfaceHolder sh) {
   	 	Log.i(logtitle, "Surface created.");
        // The player needs a surface for setDisplay, so it is created here, or in onResume if the
        // surface already exists.
        bSurfaceCreated = true;
   	 	bError = false;
        playVideo();
    }

	public void surfaceDestroyed(SurfaceHolder sh) {
		Log.i(logtitle, "Surface destroyed.");
		bSurfaceCreated = false;
		// A player drawing to a destroyed surface cannot continue, so it is released and rebuilt
		// when the next surface is created.
		releaseMediaPlayer();
	}
	
   	/**
   	 * Does nothing if a player already exists. Any failure while setting up is printed and
   	 * swallowed, which leaves the loading view showing. The screen is kept on during asynchronous
   	 * preparation, and setScreenOnWhilePlaying takes over once playback runs.
   	 */
   	private void playVideo() {
        try {

        	if (mMediaPlayer == null) {
				mLayoutLoading.setVisibility(LinearLayout.VISIBLE);
				mLayoutLoading.invalidate();
				
        		getWindow().setFlags(
        				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        				);
		        // Create a new media player and set the listeners
		        mMediaPlayer = new MediaPlayer();
	        	Log.i(logtitle, "playVideo datasource: " + strVideo);
	        	
    			Uri video = Uri.parse(strVideo);
				mMediaPlayer.setDataSource(this, video);
		        mMediaPlayer.setDisplay(holder);
		        mMediaPlayer.setScreenOnWhilePlaying(true);
		        mMediaPlayer.setOnCompletionListener(this);
		        mMediaPlayer.setOnErrorListener(this);
		        mMediaPlayer.setOnPreparedListener(this);
		        mMediaPlayer.setOnVideoSizeChangedListener(this);
		        mMediaPlayer.setOnSeekCompleteListener(this);
		        mMediaPlayer.setOnInfoListener(this);
		
		        // Returns at once; the work continues in onPrepared, or in onError if preparation
		        // fails.
		        mMediaPlayer.prepareAsync();
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   	
	/*****************************
	 * MediaPlayer callbacks
	*/
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero size means the size is still unknown, so bIsVideoSizeKnown stays false and
		// onPrepared will not start playback.
		if (width == 0 || height == 0) {
	        Log.e(logtitle, "Invalid video width (" + width + ") or height (" + height + ")");
	        return;
    	}
	    Log.i(logtitle, "Video size has changed: " +" (" + height + ", " + width + ")");
	    bIsVideoSizeKnown = true;
	    mVideoWidth = width;
	    mVideoHeight = height;
	}

  
    @Override
	public boolean onTouchEvent(MotionEvent event) {
        // While the resume dialog waits for a choice, touches do not bring up the controls.
        if (!bResumeOn) {
        	showMediaController();
        }
        
        return super.onTouchEvent(event);
    }

    public void onCompletion(MediaPlayer mp) {
        // The video is at its end, finish current activity
        Log.i(logtitle, "Playback has completed.");
        bPlayComplete = true;
        
		// Natural completion resets the bookmark to 0, so the next open starts from the beginning;
		// after an error the saved position is kept.
		if (!bError) {
			BookMarkData.SetBookMarkPos(getApplicationContext(), strBookmarkLocal, strBookmarkVideo, 0);
		}
        finish();
    }
    
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	Log.i(logtitle, "Error during playback: " + what + ", " + extra);
    	bError = true;
    	// Returning false makes MediaPlayer go on to call onCompletion, which finishes the
    	// activity.
    	return false;
    }

 public void onPrepared(MediaPlayer mp) {
    	Log.i(logtitle, "Playback has been prepared.");
    	// Stop keeping the screen on while loading
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				);
    	// The duration in milliseconds becomes the seek bar's maximum, so bar progress is a
    	// position in milliseconds.
    	mDuration  = mMediaPlayer.getDuration();
    	mSeekVideo.setMax(mDuration);
    	mTxtDuration.setText(DateUtils.formatElapsedTime(mDuration / 1000));
     	
    	bIsVideoPrepared = true;
		mBtnPlay.setImageResource(R.drawable.mot_sm_vod_btnpause);
        // Playback starts only when the video is prepared, its size is known, the screen is on and
        // the keyguard is not locked; otherwise onResume picks it up later.
        if (bIsVideoPrepared && bIsVideoSizeKnown && pm.isScreenOn() && !km.inKeyguardRestrictedInputMode()) {
        	startVideoPlayback();
        }
    }

    private void startVideoPlayback() {
    	Log.i(logtitle, "Start video playback.");

        int videoHeight = this.getWindowManager().getDefaultDisplay().getHeight();

        // Scales the width so the video keeps its aspect ratio at the full display height. For
        // example, a 640x360 video on a display 720 high gets a width of 640/360*720 = 1280.
        // bIsVideoSizeKnown guarantees that mVideoHeight is not zero.
        int videoWidth = (int)((float)mVideoWidth/(float)mVideoHeight * videoHeight);
        
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = videoWidth;
        lp.height = videoHeight;
 
        mSurfaceView.setLayoutParams(lp);
        holder.setFixedSize(videoWidth, videoHeight);
        
        if (UiVisibility != null) {
        	// Dims the system bars during playback.
        	mUiArgs[0] = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        	invokeMethod(UiVisibility, mUiArgs);
        }
        
        long intBookMark = BookMarkData.GetBookMarkPos(getApplicationContext(), strBookmarkLocal, strBookmarkVideo);

        Log.i(logtitle, "GetBookMarkPos: " + intBookMark);
        // With a saved position, the player stays paused and the loading view remains until the
        // dialog is answered.
        if (intBookMark > 0) {
        	bResumeOn = true;
        	hideMediaController();
        	showResumeDlg(intBookMark);
        } else {
			mLayoutLoading.setVisibility(LinearLayout.GONE);
			bIsPlaying = true;
	        mMediaPlayer.start();
        }
    }
    
    public void onClick(View v) {
    	if (v == mBtnStop){
    		finish();
    	} else if (v == mBtnPlay) {
        	if (mMediaPlayer != null) {
	    		if (bIsPlaying) { 
	    			bIsPlaying = false;
	    			mBtnPlay.setImageResource(R.drawable.mot_sm_vod_btnplay);
	    			mMediaPlayer.pause();
	    			// Pausing stores the current position so it can be resumed later.
	    			SaveBookmark();
	    		} else {
	    			bIsPlaying = true;
	    			mBtnPlay.setImageResource(R.drawable.mot_sm_vod_btnpause);
	    			mMediaPlayer.start();
	    		}
        	}
		} else if (v == mBtnVolume) {
			// Unmuting restores the level the volume bar still holds, or half the maximum if that
			// level is 0. For example, a maximum of 15 gives 7.
			if (bMuted) {
				int vol = mSeekVolume.getProgress();
				if (vol == 0) {
					vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2; 
				}
				MuteVolume(false);
	    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			} else {
				MuteVolume(true);
	    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
		}
    }
 
	/**
	 * Only changes the time label while the user drags; at other times the controller thread
	 * updates both the bar and the label.
	 */
	final public void onProgressChanged(SeekBar seekBar, int progress, boolean formUser) {
    	if (bIsSeeking) {
    		mTxtCurrent.setText(DateUtils.formatElapsedTime(progress / 1000));
    	}
    }
 
    public void onStartTrackingTouch(SeekBar seekBar) {
    	Log.i(logtitle, "Start Tracking.");
		if (seekBar == mSeekVideo) {
			bIsSeeking = true;
		} else if (seekBar == mSeekVolume) {
			bSeekingVolume = true;
		}
    }
 
    public void onStopTrackingTouch(SeekBar seekBar) {
    	Log.i(logtitle, "Stop Tracking.");
		if (seekBar == mSeekVideo) {
			bIsSeeking = false;
			// Releasing the video bar seeks to its progress, which is a position in milliseconds.
			this.DoSeek(mSeekVideo.getProgress(), false);
		} else if (seekBar == mSeekVolume) {
			int vol = mSeekVolume.getProgress();
			if (vol == 0) {
				this.MuteVolume(true);
			} else {
				this.MuteVolume(false);
			}
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			bSeekingVolume = false;
		}
    }
    
    private void MuteVolume(boolean bMute) {
		if (bMute) {
			mBtnVolume.setImageResource(R.drawable.mot_sm_vod_speakermute);
			bMuted = true;
		} else {
			mBtnVolume.setImageResource(R.drawable.mot_sm_vod_speaker);
			bMuted = false;
		}
    }
    
    /**
     * Runs on a new thread. A user seek polls every 200 ms until no seek is in flight and its
     * ticket is current, or until the app pauses. A resume seek instead moves the bar at once on
     * the UI thread. The seek is then issued only if none is in flight and the app is not paused,
     * and onSeekComplete restarts playback.
     */
    final private void DoSeek(final int position, final boolean resume) {
    	new Thread() {
    		@Override
    		public synchronized void run() {
    			iSeekThread++;
    			final int iLocalSeekThread = iSeekThread;
    			try {
    				if (!resume) {
		    			do {
		    				Thread.sleep(200);
		        		} while (!bAppPaused && (bDoingSeek || iLocalSeekThread != iSeekCurrent));
    				} else {
                    	mLayoutControls.post(new Runnable() {
		    				public void run() {
		    					mSeekVideo.setProgress(position);
		    					mTxtCurrent.setText(DateUtils.formatElapsedTime(position / 1000));
		    				}
		    			});
    				}
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			
    			if (!bDoingSeek && !bAppPaused) {
					bDoingSeek = true;
					if (!resume) {
						// The player is paused before a user seek; onSeekComplete starts it again
						// if bIsPlaying is set.
						mMediaPlayer.pause();
					}
					if (position == 0) {
						mMediaPlayer.seekTo(1); // on seekcomplete will set bDoingSeek to false
					} else {
						mMediaPlayer.seekTo(position);
					}
					Log.i(logtitle, "seekTo called: " + position);
					// Lets touches show the controls again once the resume seek has been issued.
					bResumeOn = false;
    			}
    		}
    	}.start();
    }

    /**
     * Starts only when the video is prepared and the controls are hidden. The thread shows the
     * overlay, posts a position and volume refresh each second, and leaves its loop on
     * bHideController, on bAppPaused, or after about three idle seconds. It then hides the overlay
     * and dims the system bars again.
     */
    private void showMediaController() {
		if (bIsVideoPrepared && mLayoutControls.getVisibility() == LinearLayout.INVISIBLE) {
			ControllerThread = new Thread()
			{
				public void run() {
					mLayoutControls.post(new Runnable() {
						public void run () {
							mLayoutControls.setVisibility(LinearLayout.VISIBLE);
							mLayoutControls.invalidate();
							mLayoutVolume.setVisibility(LinearLayout.VISIBLE);
							mLayoutVolume.invalidate();
					        if (UiVisibility != null) {
					        	mUiArgs[0] = View.SYSTEM_UI_FLAG_VISIBLE;
					        	invokeMethod(UiVisibility, mUiArgs);
							}
						}
					});
					
					long lngStartTime;
					bHideController = false;
					
					lngStartTime = System.currentTimeMillis();
					
					while (!bAppPaused) {
					    if (! bIsSeeking) {
			            	mLayoutControls.post(new Runnable() {
			                    public void run() {
		    						if (mMediaPlayer != null) {
		    							int intCurrent = mMediaPlayer.getCurrentPosition();
		   		    					if (intCurrent > 0) {
		    	    	        			mSeekVideo.setProgress(intCurrent);
		    	   	    					mTxtCurrent.setText(DateUtils.formatElapsedTime(intCurrent / 1000));
		    		    				}
		    					    	if (!bSeekingVolume) {
		    					    		final int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		    					    		if (vol == 0) {
		    					    			MuteVolume(true);
		    					    		} else {
		    					    			MuteVolume(false);
		    					    		}
		    					    		// While muted, the bar keeps its pre-mute level so
		    					    		// that unmuting can restore it.
		    					    		if (!bMuted) {
		    					    			mSeekVolume.setProgress(vol);
		    					    		}
		    					    	}
		    						}
									
			                    }
			                });
					    }
                		try {
                			Thread.sleep(1000);
                		} catch (InterruptedException e) {
                		}
                		if (bHideController) {
                			break;
                		}
                		
                		// Any pause or dragging restarts the idle timer. Because checks happen
                		// after each one-second sleep and need more than 3000 ms, the overlay
                		// hides on roughly the fourth tick after activity stops.
                		if (!bIsPlaying || bIsSeeking || bSeekingVolume || bDoingSeek) {
                			lngStartTime = System.currentTimeMillis();
                		}
                		
                		if (System.currentTimeMillis() - lngStartTime > 3000) {
                			break;
                		}
					}
					
					mLayoutControls.post(new Runnable() {
	                    public void run() {
							mLayoutControls.setVisibility(LinearLayout.INVISIBLE);
							mLayoutVolume.setVisibility(LinearLayout.GONE);
					        if (UiVisibility != null) {
					        	mUiArgs[0] = View.SYSTEM_UI_FLAG_LOW_PROFILE;
					        	invokeMethod(UiVisibility, mUiArgs);
							}
						}
					});
				}
			};
			ControllerThread.start();
		}
    }
    
    /**
     * The interrupt ends the controller's sleep early so it can see bHideController.
     * ControllerThread is set whenever the controls are VISIBLE, because only that thread makes
     * them visible.
     */
    private void hideMediaController() {
    	if (mLayoutControls.getVisibility() == LinearLayout.VISIBLE) {
	    	bHideController = true;
			ControllerThread.interrupt();
    	}
    }
    
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	// Clears every flag, including bAppPaused, before deciding how to continue; the prepared
    	// and size flags are left alone so a paused player can resume.
    	initDefaults();
    	hideMediaController();
    	
		Log.i(logtitle, "onResume() called");

		if (!pm.isScreenOn()) {
			Log.i(logtitle, "SCREEN NOT ON");
		} else {
			// If the screen is unlocked, a ready player restarts automatically. If it is still
			// keyguard-locked, the controls are shown with playback paused. Without a ready
			// player, a new one is built if the surface exists.
			if (mMediaPlayer != null && bIsVideoPrepared && bIsVideoSizeKnown && !km.inKeyguardRestrictedInputMode()) {
				// When app was paused for a brief time resume player
				// if still in screen lock or only have phone number don't auto resume
				bIsPlaying = true;
				mBtnPlay.setImageResource(R.drawable.mot_sm_vod_btnpause);
				mMediaPlayer.start();
			} else if (mMediaPlayer != null && bIsVideoPrepared && bIsVideoSizeKnown) {
				showMediaController();
			} else {
				if (bSurfaceCreated) {
					playVideo();
				}
			}
		}
		
    }

    @Override
    protected void onPause() {

		Log.i(logtitle, "onPaused() called");

		// Set first so that the controller and seek threads leave their loops.
		bAppPaused = true;
        if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying())
			{
				hideMediaController();
		        mMediaPlayer.pause();
		        bIsPlaying = false;
				mBtnPlay.setImageResource(R.drawable.mot_sm_vod_btnplay);
			}
        }
        
        // The bookmark is saved whenever a player exists, whether or not it was playing.
        if (mMediaPlayer != null) {
    		SaveBookmark();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {

		Log.i(logtitle, "onStop() called.");

    	// The dialog is dismissed so it does not outlive the activity's window; onStop then frees
    	// the player.
    	if (resumeDlg != null) {
    		resumeDlg.dismiss();
    		resumeDlg = null;
    	}
		releaseMediaPlayer();
    	
    	super.onStop();
    }

    /**
     * Resets the prepared and size flags and the dimensions, so a new player must report all of
     * them again before playback starts.
     */
    private void releaseMediaPlayer() {
    	if (mMediaPlayer != null) {
	        bIsPlaying = false;
	        bIsVideoSizeKnown = false; 
	        bIsVideoPrepared = false;
	        mVideoWidth = 0;
	        mVideoHeight = 0;
	        mMediaPlayer.release();
	        mMediaPlayer = null;
    	}
    }
    
    /**
     * The dialog cannot be dismissed by Back. "Resume" seeks with resume set to true, and because
     * bIsPlaying is already true, onSeekComplete starts playback. "Start over" plays from the
     * current position, which is the start, without changing the stored bookmark.
     */
    private void showResumeDlg(final long position) {
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Would you like to resume playback?");
        builder.setCancelable(false);
        builder.setPositiveButton("Resume", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mLayoutLoading.setVisibility(LinearLayout.GONE);
					bIsPlaying = true;
			        DoSeek((int)position, true);
				}
			});
        builder.setNegativeButton("Start over", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mLayoutLoading.setVisibility(LinearLayout.GONE);
					bIsPlaying = true;
			        mMediaPlayer.start();
					bResumeOn = false;
			        showMediaController();
				}
			});
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
        resumeDlg = builder.create();
        resumeDlg.show();
    }
    
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.i(logtitle, "onInfo: " + what);
		// Tracks buffering state; returning false leaves the info event otherwise unhandled.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			bBuffering = true;
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			bBuffering = false;
		}
		return false;
	}

	public void onSeekComplete(MediaPlayer mp) {
		Log.i(logtitle, "Seek has completed.");
		
		// Runs only when the player has stopped after the seek. It restarts playback if playback
		// is wanted, waits 300 ms, then frees the seek slot and advances the ticket so the next
		// waiting DoSeek thread can go.
		if (!mp.isPlaying()) {
			if (bIsPlaying) {
				mMediaPlayer.start();
			}
			
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			bDoingSeek = false;

			iSeekCurrent++;   			
		}
	}

	/**
	 * A position of 0 is never written, so an existing bookmark is not overwritten by zero; after
	 * completion, any nonzero position is stored as 0 instead.
	 */
	private void SaveBookmark() {
		final int intSavePosition = mMediaPlayer.getCurrentPosition();	
    	if (intSavePosition != 0) {
    		BookMarkData.SetBookMarkPos(getApplicationContext(), strBookmarkLocal, strBookmarkVideo,
    				bPlayComplete ? 0 : intSavePosition);
    	}
	}

	
	/**
	 * Calls the reflected method on mLayoutPlayer; any reflection error is printed and ignored.
	 */
	private void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(mLayoutPlayer, args);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets only the playback and seek flags and the tickets; the player and its prepared and
	 * size state are left as they are.
	 */
	private void initDefaults() {
    	bIsPlaying = false;
    	bIsSeeking = false;
    	bPlayComplete = false;
    	bSeekingVolume = false;
    	bDoingSeek = false;
    	bBuffering = false;
    	bResumeOn = false;
    	bError = false; 
    	bAppPaused = false;
    	iSeekThread = 0;
       	iSeekCurrent = 1;
	}
}
