package com.pelvatix.mediamanager;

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
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.mediamanager.data.AudioItem;
import com.pelvatix.mediamanager.data.VideoItem;
import com.pelvatix.sso.R;

/**
 * Activity / Player for playing back videos
 */
public class VideoPlayer extends Activity {

    protected VideoView mVideoView;
    protected ProgressBar mProgressBar;
    protected TextView mProgressMessage;
    protected VideoPlaybackTask mVideoPlaybackTask;
    protected String mMsgInit = "Initializing";
    protected String mMsgBand = "loading video...";
    protected String mMsgErrorTitle = "Communications Error";
    protected String mMsgError = "An error occurred during the retrieval of the video.";
    protected PowerManager.WakeLock mWakeLock;
    private static final String TAG_WAKELOCK = "com.pelvatix.mediamanager.VideoItemDisplay";
    private boolean paused = false; //When, we pause the app, this will become TRUE.
    private int currPos = 0; //Pausing the app, and the resuming it messes up this position and we start the video from the beginning.  This is captured when pausing and played back when we resume.
    private boolean screenOff = false;
    private final ScreenReceiver mReceiver = new ScreenReceiver();
    /**
     * String Intent Extras
     */
    public static final String MSG_INIT = "com.pelvatix.mediamanager.init";
    public static final String MSG_BAND = "com.pelvatix.mediamanager.band";
    public static final String MSG_ERROR_TITLE = "com.pelvatix.mediamanager.error.title";
    public static final String MSG_ERROR_MSG = "com.pelvatix.mediamanager.error.msg";

    @Override
    protected void onCreate( Bundle pSavedInstanceState )
    {
    	super.onCreate( pSavedInstanceState );
    	// Has to run before setContentView, because Android rejects window features requested
    	// after content is set.
    	this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		//set Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The receiver is registered before the early finish below, so onDestroy's
		// unregisterReceiver always has a matching registration.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        
        registerReceiver(mReceiver, filter);

    	this.setContentView( R.layout.videoplayer );

        mVideoView = (VideoView) findViewById( R.id.videoview );
        mProgressBar = (ProgressBar) findViewById( R.id.videoprogressbar );
        mProgressMessage = (TextView) findViewById( R.id.videoprogressmsg );

        //Set Init Text
        mProgressMessage.setText( mMsgInit );

        // Get the video url from the intent extras.
        String lUrl = this.getIntent().getStringExtra( VideoItem.EXTRA_MOBILE_URL );
        // The Wi-Fi URL may be null; only the mobile URL is required. The task gets the mobile URL
        // at index 0 and the Wi-Fi URL at index 1.
        String lUrlWifi = this.getIntent().getStringExtra( VideoItem.EXTRA_MOBILE_WIFI_URL );
        if ( lUrl == null || lUrl.equals( "" ) )
        {
            // A null or empty mobile URL ends the activity before any playback task starts.
            Log.i( this.getClass().getSimpleName(), "No video url was specified in the intent.  Closing video activity." );
            finish();
            return;
        }

        // Begin the video playback task!
        this.mVideoPlaybackTask = (VideoPlaybackTask) new VideoPlaybackTask().execute( lUrl, lUrlWifi );

        // Log playback event
        AnalyticsReceiver.getInstance(this).trackEvent("VideoPlay", "PLAY", "");
        
        //Stop audio playback
        this.startService(new Intent(AudioItem.ACTION_AUDIO_PAUSE).setPackage(getPackageName()));
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // A new bright-screen wake lock is acquired on every start. The onStop release keeps
        // acquire and release balanced across stop/start cycles.
        PowerManager lPM = (PowerManager) this.getSystemService( Context.POWER_SERVICE );
        this.mWakeLock = lPM.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG_WAKELOCK );
        this.mWakeLock.acquire();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Release the wakelock
        if( this.mWakeLock != null && this.mWakeLock.isHeld() )
        {
            this.mWakeLock.release();
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		//Remember whether the video was already paused (e.g. through the MediaController),
		//so that onResume does not restart it.
		if (!this.mVideoView.isPlaying()) {
			paused = true;
		}
		// The position must be read before pause(); onResume seeks back to it.
		currPos = this.mVideoView.getCurrentPosition(); //gets the current postion of the video onPause.
		this.mVideoView.pause();
	}   
	
	@Override
	protected void onResume() {
		// The progress UI is shown first and hidden again only while the screen is off, so the
		// screen state decides what is left visible.
		super.onResume();
		//if the screen is off, then we don't want to show the ProgressUI.
		this.mProgressBar.setVisibility(View.VISIBLE);
		this.mProgressMessage.setVisibility(View.VISIBLE);
		this.mVideoView.seekTo(currPos); //sets the video on onResume to the currPos, without this, the video always starts over.
		if (screenOff) {
			this.mProgressBar.setVisibility(View.GONE);
			this.mProgressMessage.setVisibility(View.GONE);
		}
		
		//If the video was paused before the activity was paused, it stays paused;
		//otherwise playback is restarted.
		if (paused) {
			paused = false;
		} else {
			this.mVideoView.start(); //restart the video on resume.  This gets it synced with the MediaController.
		}
	}
	

    @Override
    protected void onDestroy()
    {
        // The lock is normally already released by onStop; the isHeld check makes this second
        // release harmless.
        super.onDestroy();
        // Release the wakelock
        if( this.mWakeLock != null && this.mWakeLock.isHeld() )
        {
            this.mWakeLock.release();
        }
        
        if( this.mVideoPlaybackTask != null )
        {
            this.mVideoPlaybackTask.cancel( true );
        }
        this.mVideoPlaybackTask = null;
        this.mVideoView = null;
        this.stopService(new Intent(this, VideoPlayerService.class));
        // Pairs with the registerReceiver in onCreate, which runs even when onCreate finishes
        // early.
        unregisterReceiver(mReceiver);
    }
    

	/**
	 * Async Task call to retrieve the video url endpoint and set it to the video view.
	 */
	private class VideoPlaybackTask extends AsyncTask<String, ProgressUpdateInfo, Uri> 
    {
		 /**
		  * Only the showErrorAlert check reads this flag.
		  */
		 private boolean mShowedError = false;

		 @Override
         protected Uri doInBackground(String... pParams)
         {
			 Uri vUri;

             // Returning null here makes onPostExecute skip playback, since a cancelled task does
             // no further work.
             if( this.isCancelled() )
             {
                 vUri = null;
             }
             else
             {
					//Build VERIZON URL's asynchronously since this may block.
                     Uri lMobileUrl = Uri.parse(UrlBuilder.getUrlAsync(pParams[0]));
                     // Both URLs are built here, off the UI thread, because building them may
                     // block.
                     Uri lWifiUrl = Uri.parse(UrlBuilder.getUrlAsync(pParams[1]));
                     
                     // Stored preference: "1" forces the mobile URL even on Wi-Fi. "3" picks the
                     // Wi-Fi URL on a connected UMTS or EVDO link. Anything else, including the
                     // default "2", follows the network in use.
                     String vPref = getVideoPlaybackPreference();
                  	
                     WifiManager wman;
                     wman = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                     TelephonyManager tman;
                     tman = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                  	
                     //First check to see if the Wifi Network is what we're on for real.  
                     if (wman.isWifiEnabled() && (wman.getConnectionInfo() != null) && (wman.getConnectionInfo().getIpAddress() != 0)) {
                     	// Wi-Fi counts as the active network only when it is enabled and has a
                     	// non-zero IP address. Being enabled alone is not enough.
                     	if (vPref.equals("1")) {
                     		vUri = lMobileUrl;
                     	} else {
                     		vUri = lWifiUrl;
                     	}
                     } else if ( ( tman.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS ) && 
                                   ( tman.getDataState() == TelephonyManager.DATA_CONNECTED ) ) 
                     {
                     	//user choose wifi url, we could have the case of data off. So we need to check state.
	                 	if (vPref.equals("3")) {
	                 		// On connected UMTS, only preference "3" switches to the Wi-Fi URL.
	                 		vUri = lWifiUrl;
	                 	} else {
	                 		vUri = lMobileUrl;
	                 	}
                     } else if ( (( tman.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0 ) ||
                             (tman.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A)) && 
                             ( tman.getDataState() == TelephonyManager.DATA_CONNECTED ) )
                     {
                     	// The EVDO rev 0 and rev A branch applies the same rule as the UMTS
                     	// branch.
                     	if (vPref.equals("3")) {
                     		vUri = lWifiUrl;
                     	} else {
                     		vUri = lMobileUrl;
                         }
                     } else {
                     	//there's no indication of any data connection, allow playback back for mobile.
                     	vUri = lMobileUrl;
                     }

                 // Show status and force view.invalidate
                 this.publishProgress( new ProgressUpdateInfo( mMsgBand ) );

             }

             return vUri;
         }



         @Override
         protected void onPostExecute( Uri pResult )
         {
             super.onPostExecute( pResult );

             // Any failure below, including a null URL, lands in the catch and shows the blocking
             // error dialog.
             try
             {
                 // Only continue if we haven't been canceled
                 if( !this.isCancelled() )
                 {
                     // Turning a null result into an exception sends it through the same error
                     // dialog as other failures.
                     if( pResult == null )
                     {
                         	throw new RuntimeException( "Invalid NULL Url." );
                     } 

                     VideoPlayer.this.mVideoView.setVideoURI( pResult );

                     // Cancellation is checked again before each listener is attached, so a
                     // cancelled task leaves the view without playback hooks.
                     if( !this.isCancelled() )
                     {
                         // Create a completion listener that will finish this activity
                         // after the mediaplayer has finished.
                         VideoPlayer.this.mVideoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
                         {
                             // Playback reaching its end closes the player, unless the task was
                             // cancelled.
                             public void onCompletion( MediaPlayer pMp )
                             {
                                 if( !VideoPlaybackTask.this.isCancelled() )
                                 {
                                    VideoPlayer.this.finish();
                                 }
                             }
                         } );

                         // Attach the error listener to the mediaplayer
                         VideoPlayer.this.mVideoView.setOnErrorListener( new MediaPlayer.OnErrorListener()
                         {
                             public boolean onError(MediaPlayer mp, int what, int extra) {
                                 // Returning true marks the error as handled, so MediaPlayer does
                                 // not also call the completion listener. With no network, the
                                 // activity then stays open behind the alert.
                                 boolean lhandled = true;

                                 // Returning false lets MediaPlayer call the completion listener,
                                 // and that listener does nothing for a cancelled task.
                                 if( VideoPlaybackTask.this.isCancelled() )
                                 {
                                     lhandled = false;
                                 }
                                 else
                                 {
                                     boolean lAirplaneMode = SystemUtilities.isAirplaneModeON(VideoPlayer.this);
                                     boolean lHasNetwork = SystemUtilities.isNetworkAvailable(VideoPlayer.this);

                                     // Without a network the user is told why and the activity is
                                     // kept. With a network the error simply closes the player.
                                     if( !lHasNetwork )
                                     {
                                         // Tell the user why the network is unavailable
                                         AlertUtil lalert = new AlertUtil();
                                         if (lAirplaneMode) {
                                             lalert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, VideoPlayer.this, true);
                                         } else {
                                             lalert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, VideoPlayer.this, true);
                                         }
                                     }
                                     else
                                     {
                                         VideoPlayer.this.finish();
                                     }
                                 }

                                 return lhandled;
                             }
                         } );

                         // Create the MediaController and attach to the video view - playing the video
                         if( !this.isCancelled() )
                         {
                             MediaController lMediaController = new MediaController( VideoPlayer.this );
                             VideoPlayer.this.mVideoView.setMediaController(lMediaController);
                             // Keeps the display on while the video view is shown, alongside the
                             // wake lock taken in onStart.
                             VideoPlayer.this.mVideoView.setKeepScreenOn(true);
                             final MediaController localctlr = lMediaController;
                             
                             VideoPlayer.this.mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                            	 {

                                    	 public void onPrepared(MediaPlayer mp)
                                    	 {
                                    		 //In here is where we need to make sure that the 
                                    		 //Video Player has actually prepared the video to be
                                    		 //played back.
                                             
                                             if( VideoPlaybackTask.this.isCancelled() == false )
                                             {
                                                    // The progress UI is hidden only once the media is
                                                    // prepared, so it covers the whole buffering time.
                                                    localctlr.show(); // shows the Media controls
                                                    VideoPlayer.this.mProgressBar.setVisibility(View.GONE);
                                                    VideoPlayer.this.mProgressMessage.setVisibility(View.GONE);
                                                    Tracker.trackEvent(VideoPlayer.this, "Video", "Play", "", 1);
                                            }
                                    	 }

                                     }                    		 
                            		 );
                                                 
                             if( VideoPlaybackTask.this.isCancelled() == false )
                             {
                             VideoPlayer.this.mVideoView.requestFocus();
                             // start() may be called before preparation finishes; VideoView begins
                             // playing once it is prepared.
                             VideoPlayer.this.mVideoView.start();
                             }
                         }
                     }
                 }
             }
             catch( Exception e )
             {
                 Log.e( this.getClass().getSimpleName(), "Error playing video!", e );
                 if( !this.mShowedError )
                 {
                     this.showErrorAlert();
                 }
             }
         }

         private void showErrorAlert()
         {
             AlertDialog.Builder lBuilder = new AlertDialog.Builder( VideoPlayer.this );
             lBuilder.setTitle( VideoPlayer.this.mMsgErrorTitle );
             // The dialog cannot be dismissed by Back, so OK, which finishes the activity, is the
             // only way out.
             lBuilder.setCancelable( false );
             lBuilder.setMessage( VideoPlayer.this.mMsgError );
             lBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener()
             {
                 @Override
                 public void onClick( DialogInterface pDialog, int pWhich )
                 {
                     VideoPlayer.this.finish();
                 }
             } );
             AlertDialog lDialog = lBuilder.create();
             lDialog.show();
         }

         @Override
         protected void onProgressUpdate( ProgressUpdateInfo... pValues )
     	 {
             super.onProgressUpdate( pValues );
             // Only the first progress value is used.
             VideoPlayer.this.updateProgress( pValues[ 0 ].mMsg );
         }
     }

    private String getVideoPlaybackPreference(){
    	SharedPreferences lprefs = this.getApplicationContext().
    						getSharedPreferences("mmshared_prefs", 0);
    	
    	// Mode 0 is private storage. With no stored value the preference is "2", which takes no
    	// forced branch in URL selection.
    	return lprefs.getString("videoPlaybackPref", "2");
    }

    /**
     * Updates the label for the current download status
     *
     * @param pProgressMsg
     */
    public void updateProgress( String pProgressMsg )
    {
        // Failures while setting the label are only logged, so a progress update never stops
        // playback.
        try
        {
            this.mProgressMessage.setText( pProgressMsg );
        }
        catch( Exception e )
        {
            Log.e( this.getClass().getSimpleName(), "Error updating video status!", e );
        }
    }


    /**
     * Simple POJO Class for progress updates
     */
    private class ProgressUpdateInfo
    {
        public ProgressUpdateInfo( String pMsg )
        {
            this.mMsg = pMsg;
        }

        public String mMsg;
    }

    /**
     * The flag set here is read by onResume to keep the progress UI hidden while the screen is
     * off.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff = true;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOff = false;
            }
        }
    }
}
