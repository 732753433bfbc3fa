/*
 * Plays a full-screen preview video from a URL chosen by Util.getPreviewURLbyPref out of the "url"
 * and "hdurl" intent extras. Playback positions are kept in the shared PersistentMediaStatus
 * object keyed by that URL. onPause saves the current position, onResume seeks back to it and
 * starts again, and completion removes the entry and closes the activity. A screen on/off receiver
 * feeds the screenOff flag read in onResume, and a bright-screen wake lock is held from onStart to
 * onStop.
 */
package com.pelvatix.ams.tesla.msv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.data.PersistentMediaStatus;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.Util;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.android.analytics.Event;

public class PreviewActivity extends Activity {
    private static final String TAG_WAKELOCK = "com.pelvatix.ams.tesla.msv.previewactivity";
    private static final String CLASSTAG = "Preview";

    /**
     * The low and high bit-rate candidates come from the intent; mPreviewUrl is the one actually
     * played.
     */
    private String lowBitRatePreviewURL = null;
    private String highBitRatePreviewURL = null;
    private String mPreviewUrl = null;
    private VideoView mVideoView = null;
    protected PowerManager.WakeLock mWakeLock = null;
    protected ProgressBar mProgressBar = null;
     protected TextView mProgressMessage = null;

    /**
     * Default texts for the loading label and the error dialog.
     */
    protected String mMsgLoading = "loading video...";
    protected String mMsgErrorTitle = "Communications Error";
    protected String mMsgError = "An error occurred during the retrieval of the video.";
    
    // receiver inner class
    public class ScreenReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // do when screen turning off
            	screenOff = true;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // do when screen turning on
            	screenOff = false;
            }
        }
    }
    
    /**
     * When true, onResume clears it and skips starting playback once.
     */
    private boolean paused = false;
    private boolean screenOff = false;
    // declare receiver
    private final ScreenReceiver mReceiver = new ScreenReceiver();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MsvLog.i(CLASSTAG, "PreviewActivity started!");
        super.onCreate(savedInstanceState);
 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.msv_movie_preview);
        
        // Registered here and unregistered in onDestroy, so it lives as long as the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    registerReceiver(mReceiver, filter);   //register receiver

        mVideoView = (VideoView) this.findViewById(R.id.videoSurface);
        mProgressBar = (ProgressBar) this.findViewById(R.id.videoprogressbar);
         mProgressMessage = (TextView) this.findViewById(R.id.videoprogressmsg);
        mProgressMessage.setText(mMsgLoading);
        
        lowBitRatePreviewURL = getIntent().getStringExtra("url");
        highBitRatePreviewURL = getIntent().getStringExtra("hdurl");
        mPreviewUrl = Util.getPreviewURLbyPref(lowBitRatePreviewURL,highBitRatePreviewURL,this);
        
        // retrieve the stored playback position
        int duration = 0;
        
		// Local files resume from their stored position. For http URLs, 0 is stored instead, so
		// the seek in onResume also starts from the beginning.
		try{
		    if(mPreviewUrl!=null){
                PersistentMediaStatus mediaStatus = PersistentMediaStatus.getObj();
                if(!mPreviewUrl.startsWith("http"))
                	duration = mediaStatus.getPosition(mPreviewUrl);
                else
                	// streamed previews restart from the beginning
                	mediaStatus.updateContent(mPreviewUrl, duration);
		    }
        }
	    catch(Exception e) { MsvLog.e("PreviewActivity", e.toString()); }

	    // Plain paths go through setVideoPath and http URLs through a parsed Uri; a null or empty
	    // URL sets no source.
	    if(mPreviewUrl!=null && mPreviewUrl.length() > 0) {
            if(!mPreviewUrl.startsWith("http"))
                mVideoView.setVideoPath(mPreviewUrl);
            else
                mVideoView.setVideoURI(Uri.parse(mPreviewUrl));
	    }

        try {
            // The false argument leaves out the fast-forward and rewind buttons.
            final MediaController mc = new MediaController(this, false);
            mVideoView.setMediaController(mc);
            
            // Removing the stored entry makes the next open of this preview start at zero.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer pMp) {
                	PersistentMediaStatus mediaStatus = PersistentMediaStatus.getObj();
                    mediaStatus.removeContent(mPreviewUrl);
                    mVideoView = null;
                    PreviewActivity.this.finish();
                }
                
            });

            // The progress views stay visible until the player is prepared.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer pMp) {
                    mc.show();
                    mProgressBar.setVisibility(View.GONE);
                     mProgressMessage.setVisibility(View.GONE);
                }
            });

            mVideoView.start();
            // Seeks to the stored position only when one greater than zero was found.
            if(duration > 0) mVideoView.seekTo(duration);
        } catch (Exception e) {
            MsvLog.e("PreviewActivity", e.toString());
            this.showErrorAlert();
        }
        
        // Starts this package's service with the audio-pause action when the preview opens.
        startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_pause").setPackage(getPackageName()));

    }
    
    private void showErrorAlert() {
        AlertDialog.Builder lBuilder = new AlertDialog.Builder(this);
        lBuilder.setTitle(mMsgErrorTitle);
        lBuilder.setCancelable(false);
        lBuilder.setMessage(mMsgError);
        lBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface pDialog,int pWhich) {
              PreviewActivity.this.finish();
            }
        });

        AlertDialog lDialog = lBuilder.create();
        lDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress is shown again while the player seeks back to the position saved in onPause.
        mProgressBar.setVisibility(View.VISIBLE);
         mProgressMessage.setVisibility(View.VISIBLE);
        
        //seek to the correct position by getting from the 'PersistentMediaStatus' object
        PersistentMediaStatus mediaStatus = PersistentMediaStatus.getObj();
        int position = mediaStatus.getPosition(mPreviewUrl);
        mVideoView.seekTo(position);
        // After the screen was turned off, the progress views stay hidden on resume.
        if(screenOff)
          {
        	mProgressBar.setVisibility(View.GONE);
        	 mProgressMessage.setVisibility(View.GONE);   
          }
        
        if(paused){
            paused = false;
        } else {
            mVideoView.start();
        }
    }
    
    @Override
    protected void onDestroy() {
        highBitRatePreviewURL = null;
        lowBitRatePreviewURL = null;
        mPreviewUrl = null;
        mVideoView = null;
        unregisterReceiver(mReceiver); //unregister receiver
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        if (mVideoView != null && mPreviewUrl!=null) {
            try {
                int position = mVideoView.getCurrentPosition();
                // Only positive positions are saved, so a player that never advanced does not
                // overwrite a stored position with 0.
                if (position > 0){
                    PersistentMediaStatus mediaStatus = PersistentMediaStatus.getObj();
                    boolean reValue = mediaStatus.updateContent(mPreviewUrl, position);
                    if (reValue == false) {
                        MsvLog.e("PreviewActivity", "save media status failed");
                    }
                }
            } catch (Exception e) {
                MsvLog.e("PreviewActivity", e.toString());
            }
        }
        super.onPause();
        // Pausing after the position was read means the saved value matches where playback stops.
        if (mVideoView != null)
            mVideoView.pause();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        PowerManager	pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new bright-screen wake lock is created and acquired on every start; onStop releases it
        // if it is still held.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG_WAKELOCK);
        mWakeLock.acquire();
        AnalyticsReceiver.getInstance(this).trackView(this,Event.ACTION_START);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    	if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
    	AnalyticsReceiver.getInstance(this).trackView(this,Event.ACTION_STOP);
    }
    
    /**
     * Returns the "videoPlaybackPref" value from "mmshared_prefs", defaulting to "2" when unset.
     */
    private String getVideoPlaybackPreference() {
        String playbackPreference = "2";

        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("mmshared_prefs", 0);
        playbackPreference = mPrefs.getString("videoPlaybackPref", "2");
        return playbackPreference;
    }
}
