/*
 * Plays one video stream on a SurfaceView through voBasePlayer and adds touch controls, captions,
 * volume and mute, a seek bar with optional thumbnail previews, and bookmark broadcasts. Video
 * details arrive as a local broadcast. They are handled by videoReceiver, or by surfaceCreated
 * when the surface is not ready yet. Both read the extras in handleIntentInfo and then either show
 * the resume prompt or call playVideo directly. OnPrepared then reads the duration, starts the
 * 30-second bookmark timer and seeks to any resume point. The main thread shares fields such as
 * the player, mDuration, bIsPaused and mIsSeeking with a controller thread, a thumbnail cache
 * thread and a scrub-preview thread, so many methods post their view work back to the UI thread.
 * Thumbnails are downloaded into a private directory, which is emptied on create, on a new intent
 * and on destroy.
 */
package com.telvinex.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.DrmPointerAPI;
import com.motorola.Tools;
import com.pelvatix.ams.tesla.drm.DRMTool;
import com.pelvatix.sso.R;
import com.telvinex.vome.voBasePlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Implements the surface callbacks so playback can wait for a drawing surface, the player's event
 * and prepared callbacks, and the seek bar callbacks. One listener serves both the position bar
 * and the volume bar, and the callbacks tell them apart by comparing references.
 */
public class  Player extends Activity implements 
    SurfaceHolder.Callback, voBasePlayer.OnEventListener, SeekBar.OnSeekBarChangeListener, voBasePlayer.OnPreparedListener
{
    private static final String TAG = "Javavomeplayer";
    /**
     * Supplies the bookmark receiver and filter that onResume registers and onPause unregisters.
     */
    DRMTool drmTool;
    /**
     * Every broadcast this activity sends or receives goes through this app-local manager, so none
     * of them are system-wide intents.
     */
    LocalBroadcastManager localBM;

    /**
     * Null until playVideo creates it. PlayStop, onNewIntent and onDestroy set it back to null,
     * which is why nearly every caller checks it first.
     */
    private voBasePlayer            mMediaPlayer01      = null;
    /**
     * Made visible when the player reports buffering, and hidden again when rendering starts or
     * buffering ends.
     */
    private ProgressBar             mWaitIcon           = null;
    private SurfaceView             mSurfaceView01;
    private SurfaceHolder           mSurfaceHolder01;
    private TextOutLinesView        mSubTitle;
    private TextView                mPositionText;
    private TextView                mDurationText;
    private TextOutLinesView        mMessage;
    private TextView                mBitrate;
    private ImageView               imageVw;

    private ImageButton             mCC;
    private ImageButton             mPause;
    private ImageButton             mStop;
    private ImageButton             mBtnVolume;

    private SeekBar                 mSeekBar;
    private SeekBar                 mSeekVolume;

    /**
     * Stream length in milliseconds, set in OnPrepared. Zero means no duration is known; it hides
     * the seek bar and time texts, blocks seeking, suppresses bookmark broadcasts and makes
     * onRestart skip the resume prompt.
     */
    private int                     mDuration = 0;
    /**
     * Last position in milliseconds read by the controller thread. Runnables posted to the UI
     * thread read it later to update the bar and the time text.
     */
    public int                     mPos = 0;

    /**
     * Position placed in the most recent SMBOOKMARK broadcast, in milliseconds.
     */
    private long                    mBookMarkPos = 0;
    /**
     * Resume point in milliseconds from the startTime extra. A positive value brings up the resume
     * prompt and a seek in OnPrepared. Choosing start over resets it to zero.
     */
    private long                    mStartTime = 0;
    /**
     * Null when the extras carry no deviceId. Both broadcast methods then only log that bookmarks
     * are unsupported and send nothing.
     */
    private String                  mDeviceID = "";
    /**
     * Reason attached to the next bookmark: pause, stop, end or timer. It must be set before
     * BroadcastBookmarkInfo runs.
     */
    private String                  mReason = "";

    /**
     * Set by the play-complete event so that PlayStop reports end instead of stop. playVideo
     * clears it.
     */
    private boolean                 mPlayBackComplete = false;
    private boolean                 bIsPaused = false;

    /**
     * Main-thread handler that runs the 30-second bookmark timer and the one-minute buffering
     * watchdog.
     */
    private Handler                 mHandler = new Handler();
    /**
     * Stream URL from the fileName extra. Its query string is cut off before it is placed in any
     * broadcast.
     */
    private String                  strVideoPath = "";
    /**
     * Once true, the controller thread loop exits and the bookmark timer stops sending broadcasts.
     */
    private boolean                 mIsStop = false;
    /**
     * Set by playVideo. The controller thread hides idle controls only while this is true.
     */
    private boolean                 mIsFullScreen = false;
    private boolean                 mShowCC = true;
    /**
     * True while the user drags the position bar. It suppresses auto-hide and the player-driven
     * bar updates, and lets onProgressChanged feed scrub positions to the preview thread.
     */
    private boolean                 mIsSeeking = false;
    /**
     * True while the user drags the volume bar. It stops the controller thread from overwriting
     * the bar and from hiding the controls mid-drag.
     */
    private boolean                 bSeekingVolume = false;
    private RelativeLayout          mLayoutPlayer;
    private LinearLayout            mControls;
    private LinearLayout            mLayoutVolume;
    private LinearLayout            mLayoutLoading;
    /**
     * Raised in surfaceCreated and lowered in onStop. It decides whether incoming video info
     * starts playback at once or is held until the surface exists.
     */
    private boolean                 bIsSurfaceCreated = false; 

    /**
     * High-performance Wi-Fi lock, created and acquired in onResume and released in onPause.
     */
    private WifiManager.WifiLock    wifiLock = null;      
    private AudioManager            audioManager = null;
    /**
     * Tracks the mute icon state. MuteVolume sets it, and the volume button reads it to choose
     * between muting and unmuting.
     */
    private boolean                 bMuted = false;

    PowerManager                    pm = null;
    KeyguardManager                 km = null;

    /**
     * Starts true. onStop sets it true and onPause sets it false, so onResume restarts the player
     * only after a pause that never reached onStop; the stopped case is handled by onRestart.
     */
    private boolean                 bAppStopped = true;
    /**
     * Set in OnPrepared and cleared in onNewIntent. The controls cannot be shown, and onResume
     * does not restart thumbnail caching, until it is true.
     */
    private boolean                 bIsVideoPrepared = false;
    /**
     * Set by NetworkBroken so that a later PlayStop reports stop rather than end. onResume clears
     * it.
     */
    private boolean                 bNetworkBroken = false;
    /**
     * When true, playVideo passes 0 instead of the DRM pointer to play.
     */
    private boolean                 bEncryptedNonSM = false;
    private boolean                 bBitrate = false;
    /**
     * Records that video info arrived before a surface existed, so that surfaceCreated can act on
     * it.
     */
    private boolean                 bVideoInfoPending = false;

    /**
     * Kept so that onStop can dismiss an open resume prompt.
     */
    AlertDialog                     resumeDlg = null;
    
    /**
     * Background loop that refreshes the position and volume display once a second and hides the
     * controls after three idle seconds. hideController interrupts it.
     */
    private Thread mControllerThread;
    /**
     * Time the controls were last shown. Only showMediaController sets it, and the idle timeout is
     * measured from it.
     */
    private Date mLastUpdateTime;

    //get width and height
    private int intWidth;
    /**
     * Always the longer and the shorter screen side, fixed in onCreate, so the player is sized for
     * landscape whatever the orientation at launch.
     */
    private int intHeight;
    
    /**
     * Thumbnail preview while scrubbing. handleIntentInfo turns it off when the active network is
     * not Wi-Fi or when less than 10 MB is free in the cache directory.
     */
    private Boolean                 bShowThumbnails;
    /**
     * Downloads thumbnails ahead of time. It is started by OnPrepared or onResume, stopped in
     * onPause, and at most one runs, because both starters check that it is null.
     */
    private CacheThread             cacheThread;

    /**
     * setSystemUiVisibility, looked up by reflection. It stays null when the lookup fails, and
     * then every system UI flag change is skipped.
     */
    private Method                  UiVisibility;
    /**
     * Single argument array reused for each reflective call. It is filled immediately before
     * invokeMethod.
     */
    private Object[]                mUiArgs = new Object[1];
    
    /**
     * Private directory of downloaded thumbnails, each named after the last path segment of its
     * URL.
     */
    private File                    VFSDir;

    /**
     * Exists only from the start of a position-bar drag to its end, and only when thumbnails are
     * enabled and available.
     */
    private VFSThread               vfsThread;

    /**
     * Holds at most one pending scrub position in milliseconds, so the preview thread always
     * renders the newest drag position and never a backlog.
     */
    private ArrayBlockingQueue<Integer> queueVFS = null;
    private static final int        MAX_VFS_QUEUE = 1;
    
    /**
     * Binds the views, sizes the caption text to the screen, installs listeners and registers both
     * local receivers. Playback does not start here; it waits for the video info broadcast and a
     * surface.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "Player onCreate");

        // Used only by onResume, to avoid restarting playback while the screen is off or the
        // keyguard is up.
        pm = (PowerManager)getSystemService(POWER_SERVICE);
        km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);

        // Prevent the screen from dimming
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, 
                             LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.mot_sm_hls_player);
        
        //Copy the config file
        CommonFunc.copyConfigfiles(this);

        getWindow().setFormat(PixelFormat.UNKNOWN);
        mSurfaceView01 = (SurfaceView) findViewById(R.id.mSurfaceView1);

        // Registering this activity as the holder callback drives surfaceCreated, one of the two
        // places that can start playback.
        mSurfaceHolder01 = mSurfaceView01.getHolder();
        mSurfaceHolder01.addCallback(this);
        mSurfaceHolder01.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

        //Controller Buttons
        mCC = (ImageButton) findViewById(R.id.cc);
        mPause = (ImageButton) findViewById(R.id.btnPlay);
        mStop = (ImageButton) findViewById(R.id.btnStop);
        mBtnVolume = (ImageButton) findViewById(R.id.btnVolume);

        mLayoutVolume = (LinearLayout) findViewById(R.id.layoutVolume);

        mSubTitle = (TextOutLinesView) findViewById(R.id.subtitle1);
        mMessage = (TextOutLinesView) findViewById(R.id.message);
        mBitrate = (TextView) findViewById(R.id.bitrate);
        
        mSeekBar = (SeekBar) findViewById(R.id.seekVideo);
        mSeekVolume = (SeekBar) findViewById(R.id.seekVolume);        

        mControls = (LinearLayout) findViewById(R.id.layoutControls);
        mLayoutPlayer = (RelativeLayout) findViewById(R.id.LayoutPlayer);        
        mLayoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);

        mPositionText = (TextView) findViewById(R.id.txtCurrent);
        mDurationText = (TextView) findViewById(R.id.txtDuration);
        mWaitIcon = (ProgressBar) findViewById(R.id.progressBar);

        imageVw = (ImageView) findViewById(R.id.ImgScrubbing);
        
        //get the resolution of screen
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stores the longer side as the width so the player is sized for landscape even when
        // created in portrait. For example, a 720x1280 portrait display gives intWidth 1280 and
        // intHeight 720.
        if (dm.widthPixels > dm.heightPixels)
        {
            intWidth  = dm.widthPixels;
            intHeight = dm.heightPixels;
        }
        else
        {
            intWidth  = dm.heightPixels;
            intHeight = dm.widthPixels;
        }
        
        //set caption font size
        int subTitleFontSize = (int)((intHeight * 0.8)/15 * 0.8);
        // Treats 80 percent of the short side as 15 lines and makes the font 80 percent of a line.
        // For intHeight 720, lineHeight is (int)(576/15) = 38 and the font size is (int)(38.4*0.8)
        // = 30.
        int lineHeight = (int)((intHeight * 0.8)/15);
        
        mSubTitle.setTextSize(subTitleFontSize);
        mMessage.setTextSize(subTitleFontSize);
        
        //each device has a different density
        if (dm.density > 0)
        {
            mSubTitle.setDensity(dm.density);
            mMessage.setDensity(dm.density);
        }
        
        // Captions start empty; each subtitle event replaces the text.
        mSubTitle.setText(null);
        
        String logText = String.format("FontSize: %d, lineHeight: %d, dm.density: %f", 
                subTitleFontSize, lineHeight, dm.density);
        Log.v(TAG, logText);

        // getDir creates the directory when it does not exist, and mode 0 makes it private to the
        // app.
        VFSDir = this.getDir("VFS", 0);

        // Removes thumbnails left from an earlier session before any new ones are cached.
        cleanVFSDir();
        
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        
        // The bar's range equals the music stream's volume steps, so its progress can be passed
        // straight to setStreamVolume.
        mSeekVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        //if user press this button, can on/off close caption
        mCC.setOnClickListener(new View.OnClickListener() {
            // Turning captions back on only sets the flag. The subtitle view becomes visible again
            // at the next non-empty subtitle event, which checks mShowCC.
            public void onClick(View v)
            {   
                if (mShowCC)
                {
                    mShowCC = false;
                    mSubTitle.setVisibility(View.GONE);
                    
                    Toast.makeText(
                        getApplicationContext(), 
                        "Captions turned off.",
                        Toast.LENGTH_LONG
                    ).show();                  
                }
                else
                {
                    mShowCC = true;

                    Toast.makeText(
                        getApplicationContext(), 
                        "Captions turned on.",
                        Toast.LENGTH_LONG
                    ).show();   
                }
            }
        });

        //if user press this button, can pause or play
        mPause.setOnClickListener(new View.OnClickListener() {
            // Toggles between pause and restart. Pausing also records a pause bookmark through
            // PlayPause and lets the screen turn off; resuming keeps the screen on again.
            public void onClick(View v)
            {
                try
                {
                    if (null != mMediaPlayer01)
                    {
                        if (!bIsPaused)
                        {
                            mMediaPlayer01.pause();
                            PlayPause();
                            
                            mPause.setImageResource(R.drawable.mot_sm_vod_btnplay);
                            //Allow the screen to turn off
                            getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                            bIsPaused = true;                            
                        }
                        else if (bIsPaused)
                        {
                            // Resuming uses restart, the same call that onResume and the resume
                            // prompt use, rather than a new play.
                            mMediaPlayer01.restart();
                            
                            mPause.setImageResource(R.drawable.mot_sm_vod_btnpause);
                            //Prevent the screen from dimming
                            getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
                                                 LayoutParams.FLAG_KEEP_SCREEN_ON);
                            bIsPaused = false;
                        }
                    }
                } catch (Exception e)
                {
                    Log.e(TAG, "Error in pause: " + e.getMessage());
                }
            }
        });

        //if user press this button, can stop
        mStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Sends a bookmark, stops the player and finishes the activity.
                PlayStop();
            }
        });  
        
        mBtnVolume.setOnClickListener(new View.OnClickListener() {
            // Unmuting restores the volume bar's value. If the bar sits at zero, it uses half the
            // stream maximum instead; with a maximum of 15 that is 15/2 = 7 after integer
            // division.
            public void onClick(View v)
            {
                //toggle mute
                if (bMuted)
                {
                    int vol = mSeekVolume.getProgress();
                    
                    if (vol == 0)
                    {
                        vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;                        
                    }
                    
                    MuteVolume(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                }
                else
                {
                    MuteVolume(true);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
            }
        });                

        // Acquired here, but its bookmark receiver is registered only in onResume.
        drmTool = DRMTool.getDRMTool();             
        localBM = LocalBroadcastManager.getInstance(this);   
        
        // The launching intent must carry extras. The IntentInfo value is appended to the action
        // name, so this receiver only matches info broadcasts built with the same suffix.
        String strIntentInfo = getIntent().getExtras().getString("IntentInfo");
        IntentFilter filter = new IntentFilter("com.mmi.VideoInfo" + strIntentInfo);
        localBM.registerReceiver(videoReceiver, filter);
        
        // Restart broadcasts carry a new StartTime for the stream that is already playing.
        IntentFilter restartfilter = new IntentFilter("SMVIDEORESTART");
        localBM.registerReceiver(videoRestartReceiver, restartfilter);
        
        try
        {
            // Reflection keeps this call optional. If the method is missing or access is refused,
            // the exceptions are swallowed and UiVisibility stays null.
            UiVisibility = mLayoutPlayer.getClass().getMethod("setSystemUiVisibility", new Class[] {
                int.class
            });            
        } catch (SecurityException e)
        {
        } catch (NoSuchMethodException e)
        {
        }
    }
    
    /**
     * Reuses the running activity for another video. It shows the loading layout, deletes cached
     * thumbnails, rebinds the info receiver to the new suffix, and stops the current player so
     * that the next info broadcast builds a fresh one.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.v(TAG, "Player onNewIntent");
        
        setIntent(intent);
        
        mLayoutLoading.setVisibility(View.VISIBLE);
        
        cleanVFSDir();
        
        // The receiver is unregistered first so broadcasts with the old suffix no longer reach it.
        localBM.unregisterReceiver(videoReceiver);
        String strIntentInfo = getIntent().getExtras().getString("IntentInfo");
        IntentFilter filter = new IntentFilter("com.mmi.VideoInfo" + strIntentInfo);
        localBM.registerReceiver(videoReceiver, filter);   
        
        if (null != mMediaPlayer01)
        {
            mMediaPlayer01.stop();
            mPause.setImageResource(R.drawable.mot_sm_vod_btnpause);
            bIsPaused = false;
            bIsVideoPrepared = false;
            
            // Dropping the player makes later paths, such as the resume prompt and onRestart,
            // create a new one through playVideo.
            mMediaPlayer01 = null;
        }        
    }    

    
    /**
     * A "Message" extra shows a dialog that closes the activity. Otherwise playback starts here
     * only if the surface already exists. If it does not, the intent is kept through setIntent
     * and surfaceCreated starts playback. A positive start time asks resume or start over before any
     * player exists.
     */
    BroadcastReceiver videoReceiver = new BroadcastReceiver()
    {        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The loading layout is hidden on every reply, whether it carries an error message or
            // video info.
            mLayoutLoading.setVisibility(View.GONE);
            
            // setIntent makes this broadcast's extras the ones that handleIntentInfo and the
            // Message check read.
            setIntent(intent);                       
            
            String msg = getIntent().getExtras().getString("Message");
            
            if (null != msg)
            {
                showMessage(msg);
            }
            else
            {
                // If the surface is not ready, the info is only remembered, and surfaceCreated
                // later runs the same resume-or-play branch.
                bVideoInfoPending = !bIsSurfaceCreated;
                if (bIsSurfaceCreated)
                {
                    handleIntentInfo();
            
                    if (mStartTime > 0)
                    {
                        showResumeDlg();                
                    }
                    else
                    {
                        playVideo(strVideoPath);
                    }
                }
            }           
        }
        
     }; 
     
     //start time has been changed 
     BroadcastReceiver videoRestartReceiver = new BroadcastReceiver()
     {        
         @Override
         public void onReceive(Context context, Intent intent)
         {
             if (mMediaPlayer01 != null)
             {
                 long newStartTime = intent.getExtras().getLong("StartTime");
                 long curStartTime = mMediaPlayer01.getCurrentPosition();
                 long diff = Math.abs(curStartTime - newStartTime);

                 Log.d(TAG, "####videoRestartReceiver:currentTime:" + mMediaPlayer01.getCurrentPosition());
                 Log.d(TAG, "####videoRestartReceiver:newStartTime####: " + newStartTime);

                 // Jumps only when the new start time is at least zero and differs from the
                 // current position by more than 60 seconds. At 120000 ms, a start time of 150000
                 // is ignored (diff 30000), while 200000, or 0 from 90000, triggers the pause,
                 // seek and restart.
                 if (newStartTime >= 0 && diff > 60000)
                 {
                     mMediaPlayer01.pause();                 
                     // seek to the right start position (or seek to 0 if starttime
                     // is 0, i.e. cross device resume start over)
                     mMediaPlayer01.seekTo((int) newStartTime);
                     mMediaPlayer01.restart();
                 }
             }             
         }
         
      };             

    /**
     * Copies the launch extras into fields. It must run before playVideo or showResumeDlg, because
     * it sets strVideoPath, mStartTime, the thumbnail flag and the port environment value.
     */
    private void handleIntentInfo() 
    {
        Bundle bundle = getIntent().getExtras();        
        
        // Missing keys read as 0, null or false, so an absent startTime plays from the beginning
        // and an absent deviceId turns bookmarks off.
        mStartTime = bundle.getLong("startTime");
        
        mDeviceID = bundle.getString("deviceId");                        
        
        bEncryptedNonSM = bundle.getBoolean("EncryptedNonSM");
        
        bBitrate = bundle.getBoolean("showBitrate");
        
        bShowThumbnails = bundle.getBoolean("showThumbnails");

        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        
        //can only use this feature on Wifi
        if (activeNetwork == null || activeNetwork.getType() != ConnectivityManager.TYPE_WIFI)
        {
            // No active network at all also counts as not Wi-Fi.
            bShowThumbnails = false;
        }
        
        // The free-space check runs only when thumbnails are still wanted after the Wi-Fi test.
        if (bShowThumbnails && !checkFreeSpace())
        {
            bShowThumbnails = false;
            Log.e(TAG, "Visual Frame Scrubbing was disabled as there was not enough space to cache.");
        }
        
        if (null == mDeviceID)
        {
            Log.v(TAG, "bookmark is not supported");
        }
        else
        {
            Log.v(TAG,"VideoPlayer: DeviceID: " + mDeviceID);
        }
                
        // fileName must be present; the indexOf call below would throw on null.
        strVideoPath = bundle.getString("fileName");
        Log.v(TAG,"VideoPlayer: VideoURL " + strVideoPath);
        Log.v(TAG,"VideoPlayer: StartTime: " + mStartTime);

        // Everything after the 11 characters of msc_r_port= becomes the port value, including any
        // later parameters. Example: ...&msc_r_port=7000 gives 7000. Without the parameter, the
        // default string is used.
        int posPort = strVideoPath.indexOf("msc_r_port=");
        String strPort = "6666";
        
        if (posPort != -1)
        {
            strPort = strVideoPath.substring(posPort + 11);
        }
        
        // Publishes the port as the MSC_R_PORT environment variable, then logs System.getenv so
        // the value actually seen by the process appears in the log.
        Tools tool = new Tools();
        tool.SetEnv("MSC_R_PORT", strPort);
        Log.i(TAG, "MSC_R_PORT System.getenv = " + System.getenv("MSC_R_PORT"));
    }
    
    /**
     * Builds a new player on each call and starts the stream on the surface, so callers must make
     * sure the surface exists. The duration, the resume seek and the timers are set later, in
     * OnPrepared.
     */
    private void playVideo(String strPath) 
    {
        // play a streaming media file
        mPlayBackComplete = false;
                
        mSurfaceHolder01.setFormat(PixelFormat.RGBA_8888);

        Log.e(TAG, "Width=" + intWidth + ", Height=" + intHeight);
        
        mMediaPlayer01 = new voBasePlayer();
        mMediaPlayer01.setEventListener(this);
        mMediaPlayer01.setFullScreenSize(intWidth, intHeight);   
        mMediaPlayer01.setPreparedListener(this);        
                
        // Dims the system bars while playing, when the reflective method was found.
        if (null != UiVisibility)
        {
            mUiArgs[0] = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            invokeMethod(UiVisibility, mUiArgs);                   
        }

        // Step 1 - create DrmPointer instance
        // Step 2 - get DrmPointer from DrmPointerAPI
        DrmPointerAPI drmPointer = new DrmPointerAPI();
        Log.i("Pointerr", Long.toString(drmPointer.get_DRMPointer()));
        // The same pointer value is passed to play as an int, unless the stream is flagged as
        // encrypted non-SM.
        long pointer = drmPointer.get_DRMPointer();

        // The license is set before play, on the same player instance.
        mMediaPlayer01.setLicense(new Tools().getLicense());
        if(bEncryptedNonSM)
        {
            // Do not use DRM Pointer
            mMediaPlayer01.play(mSurfaceView01, strPath, 0);
        }        
        else
        {
            // Step 3 - Use MSC dll to playback
            mMediaPlayer01.play(mSurfaceView01, strPath, (int)pointer);
        }

        // The full-screen rectangle uses the landscape size computed in onCreate.
        mMediaPlayer01.set_rect(0, 0, intWidth, intHeight);
        mMediaPlayer01.set_fullscreen(true);

        // Both bars report to this activity only once the first playVideo has run, so no drag is
        // handled before a player exists.
        mSeekBar.setOnSeekBarChangeListener(this);     
        mSeekVolume.setOnSeekBarChangeListener(this);
                
        mIsFullScreen = true;
        
        Log.v(TAG, "Screen size: width is " + intWidth + ", height is " + intHeight);        
    }
    
    //it will call back when the video is prepared
    public void OnPrepared()
    {         
        //seekbar update time
        mDuration = mMediaPlayer01.getDuration();
                
        // The duration is in milliseconds, while the bar and the text use whole seconds. A 5400000
        // ms stream gives a bar maximum of 5400 and the text 1:30:00. With zero, the text keeps
        // its previous value.
        if (0 != mDuration)
        {   
            String str = DateUtils.formatElapsedTime(mDuration/1000);
            mDurationText.setText(str);            
        }
        
        mSeekBar.setMax(mDuration/1000); 
        
        bIsVideoPrepared = true;        
        
        // Caching starts here only once, when thumbnails are enabled, the stream reports thumbnail
        // info and no cache thread exists yet.
        if (bShowThumbnails && mMediaPlayer01.HasThumbnailInfo() 
                && cacheThread == null)
        {
            cacheThread = new CacheThread();
            cacheThread.setPriority(Thread.MIN_PRIORITY);
            cacheThread.start();
        }
                
        // Removing the task first keeps a single timer chain if OnPrepared fires again. The first
        // timer bookmark comes 30 seconds after preparation.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 30 * 1000);
        
        // The resume point is applied here. Choosing start over zeroes mStartTime before
        // playVideo, so in that case no seek happens.
        if (mStartTime > 0)
        {
            mMediaPlayer01.seekTo((int)mStartTime);
        }
        
        Log.e(TAG, "VideoPlayer: Play StartTime " + mStartTime);
                            
        Log.v(TAG, "mDuration is " + mDuration);
     }
     
    //Run when activity starts or resume from pause
    private void showResumeDlg()
    {
        // With setCancelable(false), back does not cancel the prompt, so its cancel listener runs
        // only if the dialog is cancelled in code.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.mot_sm_str_resume_msg));
        builder.setPositiveButton(getString(R.string.mot_sm_btn_resume), 
             
            new DialogInterface.OnClickListener()
            {
                // If a player exists, as when returning after onStop, it restarts at its own
                // position and SMUPDATESTARTTIME is broadcast. Otherwise playback starts, and
                // OnPrepared seeks to mStartTime.
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    
                    //Prevent the screen from dimming
                    getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
                                         LayoutParams.FLAG_KEEP_SCREEN_ON);
                    
                    if (mMediaPlayer01 != null)
                    {
                        mMediaPlayer01.restart();

                        BroadCastUpdateStartTime();
                        
                        mPause.setImageResource(R.drawable.mot_sm_vod_btnpause);      
                        bIsPaused = false;
                    }
                    else
                    {
                        playVideo(strVideoPath);
                    }              
                }
            });

        builder.setNegativeButton(getString(R.string.mot_sm_btn_startover), 
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    //Mark the start time as 0 (start over)
                    mStartTime = 0;
                    
                    //Prevent the screen from dimming
                    getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
                                         LayoutParams.FLAG_KEEP_SCREEN_ON);
                
                    // An existing player is rewound to 0 and restarted. A new player gets no seek,
                    // since mStartTime is now 0.
                    if (mMediaPlayer01 != null)
                    {
                        mMediaPlayer01.seekTo(0);
                        mMediaPlayer01.restart();
                        
                        mPause.setImageResource(R.drawable.mot_sm_vod_btnpause);      
                        bIsPaused = false;
                    }
                    else
                    {
                        playVideo(strVideoPath);
                    }
                }
            });
        
        builder.setOnCancelListener(
            new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    // Cancelling the prompt ends the session and finishes the activity.
                    PlayStop();                
                }
            });

        // Kept in a field so that onStop can dismiss it.
        resumeDlg = builder.create();
        resumeDlg.show();        
    }

    public void mMakeTextToast(String str, boolean isLong)
    {
        if (isLong == true)
        {
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h)
    {
        Log.i(TAG, "Surface Changed.  Format = " + format + ", w = " + w + ", h = " + h);     
    }

    /**
     * After onStop the surface is recreated, and an existing player is reattached to it. The flag
     * is raised on every creation, and onStop lowers it. Video info that arrived before the
     * surface existed starts playback here.
     */
    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
        Log.i(TAG, "Surface Created");
        
        //bIsSurfaceCreated is false when startup or back to app when onStop() has been called
        //playVideo has been called
        if (null != mMediaPlayer01)
        {         
            // An existing player, as after onStop, is reattached to the new surface and the
            // controls are hidden. Pending info is not examined on this path.
            mMediaPlayer01.setDisplay(mSurfaceHolder01);          
            hideController();
            bIsSurfaceCreated = true;
        }
        else
        {
            if (!bIsSurfaceCreated)
            {
                bIsSurfaceCreated = true;
            }

            // Info that arrived while no surface existed is acted on now, using the same
            // resume-or-play choice as videoReceiver.
            if (bVideoInfoPending)
            {
                bVideoInfoPending = false;
                handleIntentInfo();

                if (mStartTime > 0)
                {
                    showResumeDlg();
                }
                else
                {
                    playVideo(strVideoPath);
                }
            }
        } 
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        // Nothing is released here. The player keeps running until surfaceCreated hands it the
        // surface again or the activity stops it.
        Log.i(TAG, "Surface Destroyed");
    }    

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(TAG, "configuration changed");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only records a pause bookmark; callers pause the player themselves.
     */
    public void PlayPause()
    {
        mReason = "pause";
        BroadcastBookmarkInfo();
    }
    
    /**
     * Ends the session: it sends a bookmark, stops the player, drops the keep-screen-on flag and
     * finishes. It is called from the stop button, the back and home keys, the play-complete
     * event, the watchdog, a cancelled prompt and the controller thread, so its window work is
     * posted.
     */
    public void PlayStop()
    {
        bIsPaused = false;
        mIsStop = true;
        
        hideController();
                
        if (mMediaPlayer01 != null)
        {
            // End is reported only when the play-complete event set the flag and no network break
            // was seen. A position equal to the duration is then sent as 0.
            if (mPlayBackComplete && !bNetworkBroken)
            {
                Log.v(TAG, "movie ended");
                mReason = "end";
                BroadcastBookmarkInfo();
            }
            else
            {
                mReason = "stop";
                BroadcastBookmarkInfo();
            }
            
            try
            {
                // The bookmark above is taken before stop, while the player can still report its
                // position.
                mMediaPlayer01.stop();
                mMediaPlayer01 = null;                        
            } catch (Exception e)
            {
                Log.e(TAG, "Error on PlayStop: " + e.getMessage());
            }
        }
        
        // The flag is cleared through post so that it runs on the UI thread even when PlayStop is
        // called from the controller thread.
        mControls.post(new Runnable() {
            public void run() {
                //Allow the screen to turn off
                getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        
        finish();
    }

    /**
     * Deletes the cached thumbnails, unregisters both receivers, cancels the timer and the
     * watchdog, stops any scrub thread, and stops the player.
     */
    @Override
    protected void onDestroy()
    {      
        super.onDestroy();
        
        Log.v(TAG, "Player onDestroy");      
        
        cleanVFSDir();
        
        localBM.unregisterReceiver(videoReceiver);

        localBM.unregisterReceiver(videoRestartReceiver);

        // Setting mIsStop also makes the controller thread loop exit at its next check.
        mIsStop = true;
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.removeCallbacks(rNetworkBroken);

        if (vfsThread != null)
        {
            vfsThread.stopMe();
            vfsThread = null;
        }

        if (mMediaPlayer01 != null)
        {
            try
            {
                mMediaPlayer01.stop();
            } catch (Exception e)
            {
                Log.e(TAG, "Error on destroy: " + e.getMessage());
            }
            mMediaPlayer01 = null;
        }
    }

    /**
     * Pauses and bookmarks, releases the Wi-Fi lock, stops thumbnail caching, clears the
     * audio-only message, and unregisters the bookmark receiver that onResume registered.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        Log.v(TAG, "Player onPause");

        if (null != mMediaPlayer01)
        {
            mMediaPlayer01.pause();
            PlayPause();
            mPause.setImageResource(R.drawable.mot_sm_vod_btnplay);
            bIsPaused = true;
            Log.v(TAG, "Player pause");
        }
        
        if (wifiLock != null && wifiLock.isHeld())
        {
            wifiLock.release();
            wifiLock = null;
        }
        
        if (cacheThread != null)
        {
            cacheThread.stopMe();
            cacheThread = null;
        }
        
        // Set false here and true in onStop, so onResume can tell a plain pause from a full stop.
        bAppStopped = false;
        
        showAudioWarningMsg(false);
        localBM.unregisterReceiver(drmTool.getBookMarkReceiver());
    }   
      
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.v(TAG, "Player onResume");

        // Playback restarts only when the screen is on and the keyguard is not up, so it does not
        // resume behind the lock screen.
        if (!pm.isScreenOn())
        {
            Log.v(TAG, "SCREEN NOT ON");
        }
        else if (km.inKeyguardRestrictedInputMode())
        {
            Log.v(TAG,"locked.");
        }
        else
        {
            // After onStop, bAppStopped is true and onRestart has already restarted playback or
            // shown the prompt, so restart is skipped here.
            if (mMediaPlayer01 != null && !bAppStopped)
            {
                mMediaPlayer01.restart();
                
                mPause.setImageResource(R.drawable.mot_sm_vod_btnpause);      
                bIsPaused = false;
            }            
        }
        
        bNetworkBroken = false;
        
        // Shows the controls on return if the video is prepared and the controls are hidden.
        showMediaController();
        
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        
        if (null != wifiManager)
        {
            // A new lock is created on every resume; onPause releases it and drops the reference.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WIFI_MODE_FULL_HIGH_PERF");
            wifiLock.acquire();
        }
        
        // Restarts the caching that onPause stopped, under the same conditions as OnPrepared plus
        // a prepared video and a player.
        if (bIsVideoPrepared && bShowThumbnails && mMediaPlayer01 != null
                && mMediaPlayer01.HasThumbnailInfo() 
                && cacheThread == null)
        {
            cacheThread = new CacheThread();
            cacheThread.setPriority(Thread.MIN_PRIORITY);
            cacheThread.start();
        }
        
        localBM.registerReceiver(drmTool.getBookMarkReceiver(), drmTool.getBookMarkIntentFilter());
    }

    /**
     * Runs when returning from onStop, before onStart and onResume. With no known duration,
     * playback restarts or starts directly. Otherwise the resume-or-start-over prompt is shown.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (0 == mDuration)
        {
            if (mMediaPlayer01 != null)
            {
                mMediaPlayer01.restart();
                mPause.setImageResource(R.drawable.mot_sm_vod_btnpause);                   
                bIsPaused = false;
            }
            else
            {
                playVideo(strVideoPath);
            }
        }
        else
        {
            showResumeDlg();
        }
        
        Log.v(TAG, "Player onRestart");
    }

    /**
     * Sends a timer bookmark every 30 seconds while playing and not stopped, skipping the send
     * when the position equals the duration. It reschedules itself only while a player exists, so
     * the chain ends once the player is null.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run()
        {
            if (mMediaPlayer01 != null)
            {
                if (!mIsStop && !bIsPaused)
                {
                    Log.v(TAG, "########TIMER########");
                    Log.v(TAG, "mIsStop is " + mIsStop + ", bIsPaused is " + bIsPaused);
                    if (mMediaPlayer01.getCurrentPosition() != mDuration)
                    {
                        mReason = "timer";
                        BroadcastBookmarkInfo();
                    }
                }
                mHandler.postDelayed(this, 30 * 1000);
            }
        }
    };

    /**
     * Does nothing unless the video is prepared and the controls are invisible. This keeps
     * repeated touches from starting extra controller threads.
     */
    private void showMediaController() 
    {       
        if (bIsVideoPrepared && mControls.getVisibility() == View.INVISIBLE)
        {    
            mLastUpdateTime = new Date(System.currentTimeMillis());
            
            //control bar, the bar will vanish after 3s no touch
            mControllerThread = new Thread (new Runnable() {            
            public void run()
            {
                try
                {
                    mPos = 0;
                    
                    // Runs once a second. It exits when mIsStop is set, or after three idle
                    // seconds while not paused and not dragging either bar.
                    while(!mIsStop)
                    {                    
                        Date timeNow = new Date(System.currentTimeMillis());
                        
                        // Integer seconds: 2999 ms since the last show gives 2 and keeps the
                        // controls, while 3000 ms gives 3 and hides them.
                        if ((((timeNow.getTime() - mLastUpdateTime.getTime())/1000) >= 3) &&
                            !bIsPaused && !mIsSeeking && !bSeekingVolume)
                        {
                            // Hide the controls
                            if (mIsFullScreen)
                            {
                                // The controls are hidden only in full screen, but the loop ends
                                // either way.
                                hideController();
                            }

                            //Exit the loop early
                            break;
                        }
                        
                        // The position is read only when a duration is known and no drag is in
                        // progress, so a user drag is not overwritten.
                        if ((0 != mDuration) && (!mIsSeeking) && (!bIsPaused))
                        {    
                            if (mMediaPlayer01 != null)
                            {
                                mPos = mMediaPlayer01.getCurrentPosition();
                            }
                            else
                            {
                                mPos = 0;
                            }
                            
                            Log.v(TAG, "pos is " + mPos);

                            // View updates are posted because this loop runs off the UI thread.
                            // The runnable reads mPos when it runs, which may already be a newer
                            // value.
                            mControls.post(new Runnable() {
                                public void run() 
                                {
                                    mSeekBar.setProgress(mPos/1000);
                        
                                    String str = DateUtils.formatElapsedTime(mPos/1000);    
                                    mPositionText.setText(str);        
                                }
                            });                            
                        }
                        
                        // Keeps the mute icon and the volume bar in step with volume changes made
                        // elsewhere. A volume of 0 counts as muted, and the bar is left alone
                        // while muted.
                        mControls.post(new Runnable() {
                            public void run() 
                            { 
                                if (!bSeekingVolume)
                                {
                                    int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    
                                    if (vol == 0)
                                    {
                                        MuteVolume(true);
                                    }
                                    else
                                    {
                                        MuteVolume(false);
                                    }
                                    
                                    if (!bMuted)
                                    {
                                        mSeekVolume.setProgress(vol);
                                    }
                                }
                            }                            
                        });    
                        
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
     
                    // Handle the hide which occurred when the media stream ends
                    if (mDuration > 0)
                    {
                        // After the loop, a position equal to the duration means the stream ended,
                        // so the session is stopped from this thread.
                        if (mDuration == mMediaPlayer01.getCurrentPosition())
                        {
                            PlayStop();
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Error: " + e.getMessage());
                }
            }
            });       
            
            mControllerThread.start();
            
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // With no duration there is nothing to seek, so the bar and both time texts are
            // hidden.
            if (mDuration == 0)
            {
                mSeekBar.setVisibility(View.GONE);
                mDurationText.setVisibility(View.GONE);
                mPositionText.setVisibility(View.GONE);
            }
            else
            {
                mSeekBar.setVisibility(View.VISIBLE);
                mDurationText.setVisibility(View.VISIBLE);
                mPositionText.setVisibility(View.VISIBLE);
            }
            
            // Show the Controls
            mControls.setVisibility(View.VISIBLE);        
            mControls.invalidate();
            
            mLayoutVolume.setVisibility(View.VISIBLE);        
            mLayoutVolume.invalidate();
            
            // Restores the system bars while the controls are visible.
            if (null != UiVisibility)
            {
                mUiArgs[0] = View.SYSTEM_UI_FLAG_VISIBLE;
                invokeMethod(UiVisibility, mUiArgs);                                
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch shows the controls only when they are hidden. Touches while they are shown do
        // not reset the three-second timeout.
        showMediaController();

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bReturn = true;
        
        Log.v(TAG, "Key click is " + keyCode);

        // Back and home both end the session and consume the key; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.v(TAG, "Key click is Back key");
            PlayStop();
        }
        else if (keyCode == KeyEvent.KEYCODE_HOME)
        {
            Log.v(TAG, "Key click is Home key");
            PlayStop();
        }
        else
        {
            bReturn = super.onKeyDown(keyCode, event);
        }
        
        return bReturn;
    }

    @Override
    protected void onStart()
    {
        Log.v(TAG, "Player onStart");
        
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        Log.v(TAG, "Player onStop");
        
        // Lowered so that info arriving while stopped waits for the next surfaceCreated.
        bIsSurfaceCreated = false;
        
        if (null != resumeDlg)
        {
            // The prompt is dropped here; onRestart shows it again when a duration is known.
            resumeDlg.dismiss();
            resumeDlg = null;
        }
        
        super.onStop();
        
        bAppStopped = true;
    }

    /**
     * Can be called from any thread, since all of its view work is posted. It also interrupts the
     * controller thread and dims the system bars.
     */
    public void hideController()
    {
        // Hide the Controls
        mControls.post(new Runnable() {
            public void run()
            {     
                if (null != mControllerThread)
                {
                    mControllerThread.interrupt();
                }
                
                mControls.setVisibility(View.INVISIBLE);
                mLayoutVolume.setVisibility(View.GONE);                

                if(null != UiVisibility)
                {
                    mUiArgs[0] = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    invokeMethod(UiVisibility, mUiArgs);                   
                }
            }
        });
    }    
      
    public void onEvent(voBasePlayer.IVomeEvt evt)
    {
        // Dispatches player events. Each case casts the event to the subclass that matches its
        // code.
        switch (evt.QueryEvt())
        {
            case EMK_EVENT_PLAY_COMPLETE:
                Log.v(TAG, "EMK_EVENT_PLAY_COMPLETE");
                // The flag is set before PlayStop so that the bookmark reason becomes end.
                mPlayBackComplete=true;
                PlayStop();
                break;
            case EMK_EVENT_SUBTITLE_UPDATE:
                voBasePlayer.SubTitleInfoEvt st = (voBasePlayer.SubTitleInfoEvt)evt;
                
                //set caption display either ON or OFF
                if (mCC.getVisibility() == View.GONE)
                {
                    // The caption button appears only once the stream delivers a subtitle event.
                    mCC.setVisibility(View.VISIBLE);
                }
                
                if (mShowCC)
                {
                    String cc = st.GetSubTitle();
                    // An empty caption hides the view and skips setText, leaving the previous text
                    // in place while hidden.
                    if (0 == cc.length())
                    {
                        mSubTitle.setVisibility(View.GONE);
                        break;
                    }
                    
                    mSubTitle.setVisibility(View.VISIBLE);
                    
                    // The split lines feed only the log; the full string, with its line breaks, is
                    // what gets displayed.
                    String[] text = cc.split("\n");
                    int linenumber = text.length;
                    
                    Log.v(TAG, "CC line number: " + linenumber);
                    for (int i = 0; i < linenumber; i++)
                    {
                        Log.v(TAG, "Line " + i + " : " + text[i]);
                    }
                    
                    mSubTitle.setText(cc);
                }
                else
                {
                    mSubTitle.setText(null);
                }
                break;
            case EMK_EVENT_DRM_ERROR:
                voBasePlayer.DRMErrorEvt d = (voBasePlayer.DRMErrorEvt)evt;
                Log.v(TAG, "EMK_EVENT_DRM_ERROR" + d.GetErrorCode());
                break;
            case EMK_EVENT_STARTRENDERING:
                mWaitIcon.setVisibility(View.GONE);
                Log.v(TAG, "EMK_EVENT_STARTRENDERING");
                break;
            case EMK_EVENT_BUFFERINGSTART:
                mWaitIcon.setVisibility(View.VISIBLE);  
                mWaitIcon.invalidate();
                
                //Playback is stopped if buffering lasts longer than 1 minute
                //EMK_EVENT_BUFFERINGSTART could be triggered automatically after start to play
                mHandler.postDelayed(rNetworkBroken, 1000 * 60);
                break;
            case EMK_EVENT_BUFFERINGEND:
                mWaitIcon.setVisibility(View.GONE);
                // Buffering end cancels the watchdog. Each buffering start posts another copy, and
                // one removeCallbacks clears every pending copy of the runnable.
                mHandler.removeCallbacks(rNetworkBroken);
                break;  
            case EMK_EVENT_NETWORKBROKEN:
                // A network-broken event warns and sets the flag without stopping playback; only
                // the watchdog path stops it.
                NetworkBroken(false);
                break;
            case EMK_EVENT_PUREAUDIORENDERING:
                Log.v(TAG, "EMK_EVENT_PUREAUDIORENDERING");
                voBasePlayer.PureAudioEvt p = (voBasePlayer.PureAudioEvt)evt;
                // Status 0 hides the audio-only message; any other value shows it.
                if (p.GetStatus() == 0)
                {
                    Log.v(TAG, "audioOnly down");
                    showAudioWarningMsg(false);
                }
                else
                {
                    Log.v(TAG, "audioOnly on");
                    showAudioWarningMsg(true);
                }
                break;  
            case EMK_EVENT_BITRATEADAPTATION:
                voBasePlayer.BitrateAdaptationEvt b = (voBasePlayer.BitrateAdaptationEvt)evt;
                
                if (bBitrate)
                {
                    mBitrate.setVisibility(View.VISIBLE);
                    // The label shows the bitrate divided by 1000, so 1500000 displays as 1500,
                    // while the toast shows the raw value.
                    mBitrate.setText(Integer.toString(b.GetNewBitrate()/1000));
                    
                    Toast.makeText(this, "Next Bitrate: " + b.GetNewBitrate(), Toast.LENGTH_LONG).show();
                }
                else
                {
                    mBitrate.setVisibility(View.GONE);
                }
                break;
        }        
    }

    /**
     * Sends SMUPDATESTARTTIME with the query-stripped URL and the device id, only when a duration
     * is known and a device id exists. For example, abc?x=1 is sent as abc.
     */
    private void BroadCastUpdateStartTime()
    {
        if (0 != mDuration)
        {
            Date timeNow = new Date(System.currentTimeMillis());
            
            if (null == mDeviceID)
            {
                Log.v(TAG, "Bookmark is not supported");
            }
            else
            {
                Log.v(TAG, "****Broadcast Begin****-" + timeNow);

                Log.v(TAG, "VideoURL: " + strVideoPath);
                Log.v(TAG, "DeviceID: " + mDeviceID);
                
                Intent intent = new Intent();
                
                int posPort = strVideoPath.indexOf("?");
                String videoURL = strVideoPath;
                
                if (posPort != -1)
                {
                    videoURL = strVideoPath.substring(0, posPort);
                }
                
                Log.v(TAG, "broadcast URL: " + videoURL);
                
                intent.setAction("SMUPDATESTARTTIME");
                intent.putExtra("VideoURL", videoURL);
                intent.putExtra("DeviceID", mDeviceID);

                localBM.sendBroadcast(intent);

                Log.v(TAG, "****Broadcast  End****");
            }
        }
    }    
    
    /**
     * Sends SMBOOKMARK with the current position in milliseconds, the query-stripped URL, the
     * device id and mReason. It only runs when a duration is known and a device id exists, and
     * callers set mReason first.
     */
    public void BroadcastBookmarkInfo()
    {
        if (0 != mDuration)
        {
            Date timeNow = new Date(System.currentTimeMillis());
            
            if (null == mDeviceID)
            {
                Log.v(TAG, "Bookmark is not supported");
            }
            else
            {
                Log.v(TAG, "@@@@@@@@@@Broadcast Begin@@@@@@@@-" + timeNow);
                
                // Needs a player; every caller either checks for one or runs while one exists.
                mBookMarkPos = mMediaPlayer01.getCurrentPosition();
                
                // A position equal to the duration is sent as a start time of 0.
                if (mBookMarkPos == mDuration)
                {
                    mBookMarkPos = 0;
                }
                
                Log.v(TAG, "StartTime: " + mBookMarkPos);
                Log.v(TAG, "VideoURL: " + strVideoPath);
                Log.v(TAG, "DeviceID: " + mDeviceID);
                Log.v(TAG, "Reason for Broadcast: " + mReason);       
                
                Intent intent = new Intent();
                
                int posPort = strVideoPath.indexOf("?");
                String videoURL = strVideoPath;
                
                if (posPort != -1)
                {
                    videoURL = strVideoPath.substring(0, posPort);
                }
                
                Log.v(TAG, "broadcast URL: " + videoURL);

                intent.setAction("SMBOOKMARK");
                intent.putExtra("VideoURL", videoURL);
                intent.putExtra("StartTime", mBookMarkPos);
                intent.putExtra("DeviceID", mDeviceID);
                intent.putExtra("Reason", mReason);
                
                localBM.sendBroadcast(intent);
     
                Log.v(TAG, "@@@@@@@@@@Broadcast  End@@@@@@@@");
            }
        }
    }
    
    /**
     * Toggles the overlay message shown while the stream plays audio only; onPause always clears
     * it.
     */
    public void showAudioWarningMsg(boolean bShow)
    {
        if (bShow)
        {
            mMessage.setVisibility(View.VISIBLE);
            mMessage.setText(getString(R.string.mot_sm_str_audio_only));
        }
        else
        {
            mMessage.setVisibility(View.GONE);
            mMessage.setText(null);
        }
    }    
    
    /**
     * Watchdog posted at buffering start. If buffering end does not remove it within a minute, it
     * stops playback through NetworkBroken.
     */
    private Runnable rNetworkBroken = new Runnable() {         
        public void run()
        {
            NetworkBroken(true);
        }
    };    
    
    /**
     * Invokes the method on mLayoutPlayer and swallows every failure, so missing system UI support
     * only skips the visual change.
     */
    private void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(mLayoutPlayer, args);
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * Pre-downloads thumbnails in two passes: 99 evenly spaced points first, then one every 10
     * seconds. stopMe lowers a volatile flag that is checked between downloads, so the download in
     * progress finishes first.
     */
    private class CacheThread extends Thread
    {
        private volatile Boolean bRunning = true;
        
        public void stopMe ()
        {
            bRunning = false;
        }
        
        public void run()
        {
            //distribute thumbnail evenly across video
            long t1 = SystemClock.elapsedRealtime();
            
            for (int i=1; i<100 && bRunning && mMediaPlayer01 != null; i++)
            {
                // Example: with a duration of 600000 ms, i=25 gives pos 150000, which is requested
                // as second 150. The product is computed in int and stays exact while mDuration*99
                // fits, up to about 21 million ms.
                int pos = mDuration * i/100;
                String url = mMediaPlayer01.GetThumbnailByTime(pos/1000);
                if (!cacheThumbnail(url))
                {
                    Log.w(TAG, "Failed to retrieve thumbnail: " + url);
                }                
            }

            //cache a thumbnail every 10 seconds
            for (int i=10; i<(mDuration/1000) && bRunning && mMediaPlayer01 != null; i=i+10)
            {
                // Starts at second 10 and stops before the last whole second. A URL already cached
                // is skipped inside cacheThumbnail, so overlap with the first pass costs no
                // download.
                String url = mMediaPlayer01.GetThumbnailByTime(i);
                if (!cacheThumbnail(url))
                {
                    Log.w(TAG, "Failed to retrieve thumbnail: " + url);
                }
                
                // Yields briefly between downloads only while playback is not paused.
                if (!bIsPaused)
                {
                    try
                    {
                        Thread.sleep(10);
                    } catch (InterruptedException e) 
                    {
                    }
                }
            }
            
            // Elapsed wall time for both passes, in seconds.
            float dif = (SystemClock.elapsedRealtime() - t1)/1000.0f;
            Log.i(TAG, "Time to retrieve all thumbnails: " + dif);
        }        
    }
    
    /**
     * Every 50 ms, checks queueVFS and renders the newest queued scrub position. stopMe clears the
     * queue, lowers the flag and interrupts the sleep.
     */
    private class VFSThread extends Thread
    {
        private volatile Boolean bRunning = true;
        
        public void stopMe ()
        {
            if (queueVFS != null)
            {
                queueVFS.clear();
            }
            
            bRunning = false;
            
            interrupt();
        }
        
        public void run()
        {            
            while (bRunning)
            {
                if (queueVFS != null)
                {
                    if (queueVFS.size() >= 1)
                    {
                        // The size check comes first so that poll returns a value to unbox.
                        int pos = queueVFS.poll();
                        showFrameScrubbing(true, pos);
                    }
                    else
                    {
                        try
                        {
                            Thread.sleep(50);
                        } catch (InterruptedException e) 
                        {
                        }                        
                    }
                }
            }
        }
    }
    
    /**
     * With bShow, fetches the thumbnail for pos, or for the current position when pos is -1,
     * pauses the player and shows the image. Without bShow, restarts the player unless the user
     * paused it and hides the image. Showing runs on the scrub thread; hiding is called from the
     * UI thread.
     */
    private void showFrameScrubbing(boolean bShow, int pos)
    {
        if (imageVw != null && mMediaPlayer01 != null)
        {
            if (bShow)
            {   
                int i1 = pos;
                
                if (i1 == -1)
                {
                    i1 = mMediaPlayer01.getCurrentPosition();
                }
                
                // Thumbnails are requested in whole seconds, so 12999 ms maps to second 12.
                String url = mMediaPlayer01.GetThumbnailByTime(i1/1000);
                
                if (url.length() == 0)
                {
                    //still fetching thumbnails
                }
                
                // The pause is posted so that the player call happens on the UI thread.
                imageVw.post(new Runnable() {
                    public void run()
                    {
                        mMediaPlayer01.pause();
                    }
                });

                // Downloads the file if it is not cached, which can block this thread up to the
                // connection timeouts.
                cacheThumbnail(url);
                
                final Bitmap bm = getThumbnailFromCache(url);

                imageVw.post(new Runnable() {
                    public void run() {
                        ViewGroup.LayoutParams lp = imageVw.getLayoutParams();
                        
                        // Sizing runs only while both dimensions are under 50, so the first
                        // preview sets the size and later calls keep it.
                        if (lp.width < 50 && lp.height < 50)
                        {
                            int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                            
                            if (isTablet())
                            {
                                // Example: a phone with a 720-pixel-high screen gets a 360-pixel
                                // preview height. A 16:9 thumbnail, or the fallback when none was
                                // decoded, then makes it 640 wide.
                                lp.height = screenHeight / 3;
                            }
                            else
                            {
                                lp.height = screenHeight / 2;
                            }
                            
                            if (bm != null){
                                lp.width =  (int) (((float)bm.getWidth() / (float)bm.getHeight()) * lp.height);
                            } else // in case we do not have a thumbnail then make it 16x9
                            {      
                                lp.width = (int) ((16.0f/9.0f) * lp.height);    
                            }
                            
                            imageVw.setLayoutParams(lp);         
                        }
                        
                        // The image is shown only if the user is still dragging, since the
                        // download may finish after release.
                        if (mIsSeeking)
                        {
                            imageVw.setImageBitmap(bm);   
                            imageVw.setVisibility(View.VISIBLE);       
                        }
                    }
                });
            }
            else
            {
                imageVw.post(new Runnable() {
                    public void run()
                    {
                        if (!bIsPaused)
                        {
                            mMediaPlayer01.restart();
                        }
                        
                        // The player restarts only when the user had not paused it before
                        // scrubbing.
                        imageVw.setVisibility(View.GONE);
                    }
                });
            }
        }        
    }
    
    /**
     * Takes each side in whole inches (pixels divided by densityDpi, as integers), then the
     * diagonal; 5 or more counts as a tablet. For example, 1080x1920 at 480 dpi gives 2 and 4 and
     * a diagonal of about 4.47, so it is not a tablet.
     */
    private boolean isTablet() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels / displayMetrics.densityDpi;
        int height = displayMetrics.heightPixels / displayMetrics.densityDpi;
        
        double screenDiagonal = Math.sqrt(width * width + height * height );
        return (screenDiagonal >= 5) ? true : false ;
    }
    
    /**
     * Fires for both bars and for programmatic progress changes. Only a position-bar drag, while
     * mIsSeeking is set, updates the time text and queues the position in milliseconds for the
     * scrub thread.
     */
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) 
    {                
        if(null != mMediaPlayer01) 
        {
            // this flag is to prevent the updateTime thread from 
            // being stopped when user is seeking
            if (mIsSeeking)
            { 
                String str = DateUtils.formatElapsedTime(progress);    
                mPositionText.setText(str); 
                
                if (queueVFS != null)
                {
                    // Drops the older pending position so the one-slot queue always holds the
                    // newest one, and offer then succeeds. Dragging through 10, 11 and 12 seconds
                    // before the thread wakes leaves only 12000.
                    if (queueVFS.size() >= MAX_VFS_QUEUE)
                    {
                        queueVFS.poll();
                    }
             
                    queueVFS.offer(progress*1000);
                }
            }
        }        
    }

    public void onStartTrackingTouch(SeekBar seekBar) 
    {
        // Starts the scrub thread and its queue only for the position bar, when thumbnails are
        // enabled and the stream has thumbnail info.
        if (null != mMediaPlayer01)
        {
            if (seekBar == mSeekBar)
            {      
                mIsSeeking = true;
                
                if (null == vfsThread && bShowThumbnails && mMediaPlayer01.HasThumbnailInfo())
                {                          
                    queueVFS = new ArrayBlockingQueue<Integer>(MAX_VFS_QUEUE);
                    vfsThread = new VFSThread();
                    vfsThread.start();
                }
            }
            else if (seekBar == mSeekVolume)
            {
                bSeekingVolume = true;
            }
        }
    }
    
    public void onStopTrackingTouch(SeekBar seekBar) 
    {    
        if (null != mMediaPlayer01)
        {
            if (seekBar == mSeekBar)
            {        
                // With no known duration, releasing the bar does nothing, and mIsSeeking stays as
                // it was.
                if (0 == mDuration)
                {
                    Log.v(TAG, "Don't can seek, duration is 0!");    
                }
                else
                {
                    // The bar works in seconds, so a progress of 754 seeks to 754000 ms.
                    int iNewPosition = seekBar.getProgress()*1000;  
                    
                    // Seek to the desired position
                    if (null != mMediaPlayer01)
                    {
                        Log.v(TAG, "Seek To " + iNewPosition);
                        mMediaPlayer01.seekTo(iNewPosition);
                    }                    
                    
                    // Wait for the seek to complete
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
     
                    // Cleared only after the wait, so the controller thread does not push the old
                    // position back onto the bar in between.
                    mIsSeeking = false;
                    
                    if (bShowThumbnails)
                    {
                        if (vfsThread != null)
                        {
                            vfsThread.stopMe();
                            vfsThread = null;
                        }
                        
                        // Hides the preview and restarts the player unless the user had paused it.
                        showFrameScrubbing(false, -1);
                    }
                }
            }
            else if (seekBar == mSeekVolume)
            {
                // A volume of 0 mutes, any other value unmutes, and the bar's value is applied to
                // the music stream.
                int vol = mSeekVolume.getProgress();
                
                if (vol == 0)
                {
                    MuteVolume(true);
                }
                else
                {
                    MuteVolume(false);
                }
                
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                
                bSeekingVolume = false;
            }
        }
        else if (vfsThread != null)
        {
            // Without a player, any scrub thread is still stopped.
            vfsThread.stopMe();
            vfsThread = null;
        }
    }
    
    /**
     * Only switches the icon and the bMuted flag; callers set the stream volume themselves.
     */
    private void MuteVolume(boolean bMute)
    {
        if (bMute)
        {
            mBtnVolume.setImageResource(R.drawable.mot_sm_vod_speakermute);
            bMuted = true;
        }
        else
        {
            mBtnVolume.setImageResource(R.drawable.mot_sm_vod_speaker);
            bMuted = false;
        }        
    }
    
    /**
     * Error dialog that back cannot dismiss. Its only button finishes the activity.
     */
    private void showMessage(String msg)
    {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(Player.this);

        alertbox.setTitle(R.string.app_name);
        alertbox.setCancelable(false);
        alertbox.setMessage(msg);

        alertbox.setNeutralButton("OK",
                                  new DialogInterface.OnClickListener() {

                                      public void onClick(
                                              DialogInterface arg0, int arg1)
                                      {
                                          finish();
                                      }
                                  });

        alertbox.show();
    }

    /**
     * Downloads url into the VFS directory unless the file already exists, which counts as
     * success. Connect and read each time out after 1.5 seconds. Any I/O failure closes the
     * streams, deletes a partial file and returns false. Callers are the two background threads.
     */
    private Boolean cacheThumbnail(String url)
    {
        byte[] buf = new byte[8192];
        String strOutput = getLocalThumbnailFile(url);
        Boolean ret = true;
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        BufferedOutputStream out = null;
        
        if(!new File(strOutput).exists()) 
        {          
            try 
            {
                URL aURL = new URL(url);
                conn = (HttpURLConnection)aURL.openConnection();
                conn.setConnectTimeout(1500);
                conn.setReadTimeout(1500);
                conn.connect();
                                
                bis = new BufferedInputStream(conn.getInputStream(), 8192);
                
                out = new BufferedOutputStream(new FileOutputStream(strOutput), 8192);
                
                int bytesRead;
                
                while((bytesRead = bis.read(buf, 0, 8192)) != -1)
                {
                    out.write(buf, 0, bytesRead);
                }
                
                out.flush();
                out.close();
                
                bis.close();
                conn.disconnect();
            }
            catch (IOException e)
            {
                closeQuietly(out);
                closeQuietly(bis);

                if (conn != null)
                {
                    conn.disconnect();
                }

                // Removes a partly written file so that a later call tries the download again
                // instead of treating it as cached.
                File del = new File(strOutput);
                
                if (del.exists())
                {
                    del.delete();
                }
                
                ret = false;
            }            
        }
        
        return ret;
    }
    
    private void closeQuietly(Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            } catch (IOException e)
            {
            }
        }
    }

    /**
     * Returns null when the file is missing or cannot be decoded; showFrameScrubbing then falls
     * back to a 16:9 size.
     */
    private Bitmap getThumbnailFromCache(String url)
    {
        return BitmapFactory.decodeFile(getLocalThumbnailFile(url));
    }
    
    /**
     * The name is everything after the last slash, so URLs with the same final segment share one
     * file. a/b/42.jpg maps to 42.jpg in the VFS directory, and a URL without a slash is used
     * whole.
     */
    private String getLocalThumbnailFile(String url)
    {
        String temp = url.substring(url.lastIndexOf("/") + 1);
        return VFSDir.getAbsolutePath() + "/" + temp;
    }
    
    /**
     * Deletes each entry directly inside the VFS directory, without descending into
     * subdirectories.
     */
    private void cleanVFSDir()
    {
        File [] files = VFSDir.listFiles();
        
        for (File file : files) 
        {          
            file.delete();      
        }
    }
    
    private Boolean checkFreeSpace()
    {
        StatFs stat = new StatFs(VFSDir.getAbsolutePath());
        // Free blocks times block size, with both cast to long before multiplying so large volumes
        // do not overflow. The threshold below is 10485760 bytes.
        long availableSpace = (long) stat.getFreeBlocks() * (long) stat.getBlockSize();
        
        if (availableSpace < 10*1024*1024) // less than 10MB
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Shows the warning and sets the flag. With bStop, passed as true by the watchdog, it also
     * stops the session and finishes; the player's network-broken event passes false.
     */
    private void NetworkBroken(boolean bStop)
    {
        Log.e(TAG, "There is problem connecting to the network.  Playback has stopped.");
        
        Toast.makeText(getApplicationContext(), 
                          "There is problem connecting to the network.  Playback has stopped.", 
                          Toast.LENGTH_LONG).show();
        
        bNetworkBroken = true;
        
        if (bStop)
        {
            PlayStop();
        }
    }
}
