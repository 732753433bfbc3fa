/*
 * Backs the settings screen. It loads the preference layout and fills each entry's summary from
 * values stored in the mmshared_prefs file. It also wires click handlers for clearing caches and
 * for opening device management. While the activity is resumed it listens for changes to the
 * screen's preferences and copies each changed value, converted to an int where needed, into
 * mmshared_prefs. The device management click posts a delayed handler message that starts SSO
 * preparation, and the device manager opens only after a successful, logged-in SSO reply tagged
 * with EVT_DEVICE_MGT.
 */
package com.pelvatix.mediamanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.device.DeviceManagerActivity;
import com.pelvatix.ams.tesla.msv.data.WebCacheManager;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.sso.R;
import com.pelvatix.sso.SsoService;

/**
 * Implements the change listener so the screen's own preference file can be mirrored into
 * mmshared_prefs as each value changes.
 */
public class MediaPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	// partner specified intent
	public static final String PREFS_ACTION = "com.pelvatix.mediamanager.preferences";
	
	// Keys for shared preferences used internally
	public static final String SHARED_PREFS_KEY = "mmshared_prefs";
	public static final String MSV_SHARED_PREFS_KEY = "msv_shared_prefs";
	public static final String ACTION_DATA = "com.pelvatix.mediamanager.MediaPreferenceActivity.ACTION_DATA";
	public static final String APP_VERSION = "version_1";
	public static final String MSV_APP_VERSION = "version";
	public static final String FLEXVIEW_HELP = "help";
	public static final String MSV_FEEDBACK_PREF = "feedBack";
	public static final String USER_DOMAIN_PREF = "userDomainPref";
	
	// action for preference change notifications
	public static final String ACTION_PREFERENCE_CHANGE = "com.pelvatix.mediamanager.MediaPreferenceActivity.ACTION_PREFERENCE_CHANGE";
	
	// constants for handler msg
	public static final int ACTION_SIGNOUT = 1000;
	public static final int ACTION_CLEARCACHE = 1001;
	public static final int ACTION_FEEDBACK = 1002;
	public static final int ACTION_REFRESH_TIMETOKEN = 1003;
	
	// Keys for UI (xml) preferences
	public static final String CLEARCACHE_PREF = "clearCache";
	public static final String VIDEO_PLAYBACK_PREF = "videoPlaybackPref"; 
	public static final String LIST_PAGING_PREF= "listPagingPref";
	public static final String WIFI_ONLY_PREF= "wifiOnlyPref";
	public static final String TRANSFER_WARNING_PREF= "transferWarningPref";
	public static final String DEVICE_MGT = "devicemgt";
	public static final String REFRESH_TIMETOKEN_PREF = "refreshTimeToken";
	public static final String PREVIEW_VIDEO_PLAYBACK_PREF = "videoResolution";
	
	// video playback options
	public static final String VIDEO_PLAYBACK_PREF_VALUE_LOW_ONLY = "1"; 
	/**
	 * HIGH_LOW ("2") is the fallback when no playback choice is stored, both when the screen opens
	 * and in the change listener.
	 */
	public static final String VIDEO_PLAYBACK_PREF_VALUE_HIGH_LOW = "2"; 
	public static final String VIDEO_PLAYBACK_PREF_VALUE_HIGH_ONLY = "3"; 
	
	// transfer options
	public static final int TRANSFER_OPTIONS_WIFI_ONLY = 0;
	/**
	 * Stored as ints under WIFI_ONLY_PREF. The list preference delivers strings, and
	 * onSharedPreferenceChanged maps "0" to 0 and any other string to 1.
	 */
	public static final int TRANSFER_OPTIONS_WIFI_3G = 1;
	
	// transfer warning options
	public static final int TRANSFER_WARNING_SHOW = 0;
	/**
	 * Stored as ints under TRANSFER_WARNING_PREF. MediaUpload shows its confirmation dialog only
	 * when the stored value is 0.
	 */
	public static final int TRANSFER_WARNING_HIDE = 1;
	
	/**
	 * Supplies the version summary and the SSO utilities used by deviceMgtHandler.
	 */
	private FVApplication m_app;
	
	// Preference object for device management option
	private Preference deviceMgtPref;
	
	// Preference object for video playback
	private Preference videoPlaybackPref;
	
	// Preference object for clearing the cache
	private Preference clearCachePref;
	
	// Preference heading object
	private com.pelvatix.mediamanager.Header header;
	
	// Preference version
	private Preference msv_versionPref;
	
	private Preference wifiOnlyPref;
	
	private Preference transferWarningPref;
	
	/**
	 * Created at the end of onCreate and used by the change listener to show alerts.
	 */
	private AlertUtil alert = null;
	
	/**
	 * Passed to prepareSSO as a tag and checked as arg2 in devHandler, so only replies to the
	 * device management request open the device manager.
	 */
	private static final int EVT_DEVICE_MGT = 2;
	
	/**
	 * Sets up the settings screen
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.setFormat(PixelFormat.RGBA_8888);
		w.addFlags(LayoutParams.FLAG_DITHER);

		setContentView(R.layout.msv_settings_layout);

		m_app = (FVApplication) getApplication();
		// Must run before the findPreference calls below. Otherwise they return null and the
		// setSummary and listener calls would throw.
		addPreferencesFromResource(R.xml.preferences);
		
		header = new com.pelvatix.mediamanager.Header(this);
		header.setTitleText("Settings");
		
		msv_versionPref = findPreference(MSV_APP_VERSION);
		// The summary joins the app version, " Model " plus the configured device model, and " SSO
		// Version " plus the SSO service version.
		msv_versionPref.setSummary(m_app.GetAppVersion() + " Model " + FVApplication.getConfigDeviceModel()+ "  SSO Version " +  SsoService.getVersion(this));
		
		deviceMgtPref = this.findPreference(DEVICE_MGT);
		deviceMgtPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Defers SSO start by 100 ms. The handler removes other pending what=0 messages
				// when it runs, so three quick taps still lead to one prepareSSO call.
				deviceMgtHandler.sendEmptyMessageDelayed(0, 100);				
				return true;
			}
		});

		
		clearCachePref = this.findPreference(CLEARCACHE_PREF);
		clearCachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					// Clears the bitmap, general and web caches, the app's global and private list
					// data, and the MSV database, then shows a toast. Returning true marks the
					// click as handled.
					BitmapCache.clearCache(MediaPreferenceActivity.this);
					CacheManager.clear();
					FVApplication.GetMsvAppData().clearGlobalListData();
					FVApplication.GetMsvAppData().clearPrivateLists();
					MSVDatabaseAccessLayer.getInstance().cleanMSVDatabase();
					WebCacheManager.clearCacheAll();
					Toast.makeText(MediaPreferenceActivity.this, "Cache cleared", Toast.LENGTH_SHORT).show();
					return true;
				}
		});
		 
		// Show the saved video playback choice (if present)
		videoPlaybackPref = this.findPreference(VIDEO_PLAYBACK_PREF);
		// Reads from mmshared_prefs rather than the screen's default file, because the change
		// listener mirrors values there.
		String videoPlaybackChoice = this.getSharedPreferences(SHARED_PREFS_KEY, 0).getString(VIDEO_PLAYBACK_PREF, VIDEO_PLAYBACK_PREF_VALUE_HIGH_LOW);
		displayVideoPlaybackSummary(videoPlaybackChoice);
		

		wifiOnlyPref = this.findPreference(WIFI_ONLY_PREF);
		// Defaults to TRANSFER_OPTIONS_WIFI_ONLY (0), so an unset value shows the Wi-Fi only
		// summary.
		int wifiOnlyChoice = this.getSharedPreferences(SHARED_PREFS_KEY, 0).getInt(WIFI_ONLY_PREF,TRANSFER_OPTIONS_WIFI_ONLY);
		displayWifi3GSummary(wifiOnlyChoice);
		
		transferWarningPref = this.findPreference(TRANSFER_WARNING_PREF);
		// Defaults to TRANSFER_WARNING_SHOW (0), so warnings are described as on until the user
		// changes them.
		int transferWarningChoice = this.getSharedPreferences(SHARED_PREFS_KEY, 0).getInt(TRANSFER_WARNING_PREF,TRANSFER_WARNING_SHOW);
		displayTranserWarningSummary(transferWarningChoice);
		
		alert = new AlertUtil();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		deviceMgtPref.setEnabled(true);
		// Registered here and unregistered in onPause, so changes are mirrored only while the
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		setTheme(android.R.style.Theme_NoTitleBar);
		if((key.equals(VIDEO_PLAYBACK_PREF))){
			
			String user_choice = sharedPreferences.getString(VIDEO_PLAYBACK_PREF, VIDEO_PLAYBACK_PREF_VALUE_HIGH_LOW);
			// Any choice other than "1" (low only) shows an alert. For example, "3" shows the
			// alert and the summary "High bitrate over Wi-Fi and 3G".
			if(!(user_choice.equalsIgnoreCase(MediaPreferenceActivity.VIDEO_PLAYBACK_PREF_VALUE_LOW_ONLY)))
			{
				alert.showMMOLAlert(2071, this);
			}
			// show the user their new choice
			displayVideoPlaybackSummary(user_choice);

			// save the choice so the service can pick it up
			SharedPreferences mediaPrefs = getSharedPreferences(MediaPreferenceActivity.SHARED_PREFS_KEY, 0);
			SharedPreferences.Editor editor = mediaPrefs.edit();
			editor.putString(MediaPreferenceActivity.VIDEO_PLAYBACK_PREF, user_choice);		
			editor.commit();
		}
		else if((key.equals(LIST_PAGING_PREF))){
			// Arrives as a string with default "250" and is stored as an int. The entry values
			// must therefore be numeric text for parseInt to succeed.
			String user_choice = sharedPreferences.getString(LIST_PAGING_PREF, "250");

			// save the choice so the service can pick it up
			SharedPreferences mediaPrefs = getSharedPreferences(MediaPreferenceActivity.SHARED_PREFS_KEY, 0);
			SharedPreferences.Editor editor = mediaPrefs.edit();
			editor.putInt(MediaPreferenceActivity.LIST_PAGING_PREF, Integer.parseInt(user_choice));		
			editor.commit();
			
		}
		else if((key.equals(WIFI_ONLY_PREF))){
			String user_choice = sharedPreferences.getString(WIFI_ONLY_PREF, "0");
			
			int wifiOnlySetting = 0;
			
			// Any string other than "0" becomes 1 (TRANSFER_OPTIONS_WIFI_3G). For example, "1"
			// becomes 1, which shows the 3G alert and the summary "over 3G & Wi-Fi".
			if(user_choice.equalsIgnoreCase("0")){
				wifiOnlySetting = 0;
			}else{
				wifiOnlySetting = 1;
			}
			
			// wifi only setting
			SharedPreferences mediaPrefs = getSharedPreferences(MediaPreferenceActivity.SHARED_PREFS_KEY, 0);
			SharedPreferences.Editor editor = mediaPrefs.edit();
			// Committed before the broadcasts below, so the value is already stored when the
			// queue-init actions go out.
			editor.putInt(MediaPreferenceActivity.WIFI_ONLY_PREF, wifiOnlySetting);		
			editor.commit();
			

			if(wifiOnlySetting == TRANSFER_OPTIONS_WIFI_3G){
				alert.showMMOLAlert(2072, this);
			}
			else {
				alert.showMMOLAlert(2073, this);
			}
			displayWifi3GSummary(wifiOnlySetting);
			// Sends the upload and download queue-init actions after the transfer setting changes.
			sendBroadcast();
		}
		else if((key.equals(TRANSFER_WARNING_PREF))){
			String user_choice = sharedPreferences.getString(TRANSFER_WARNING_PREF, "0");
			
			int transferWarningSetting = 0;
			
			// Same mapping as the Wi-Fi setting: "0" means show warnings, anything else means hide
			// them.
			if(user_choice.equalsIgnoreCase("0")){
				transferWarningSetting = TRANSFER_WARNING_SHOW;
			}else{
				transferWarningSetting = TRANSFER_WARNING_HIDE;
			}
			
			
			SharedPreferences mediaPrefs = getSharedPreferences(MediaPreferenceActivity.SHARED_PREFS_KEY, 0);
			SharedPreferences.Editor editor = mediaPrefs.edit();
			editor.putInt(MediaPreferenceActivity.TRANSFER_WARNING_PREF, transferWarningSetting);		
			editor.commit();
			displayTranserWarningSummary(transferWarningSetting);
		}
		else if((key.equals(USER_DOMAIN_PREF))){
			// Defaults to "PRODUCTION". After storing the domain, the environment is set up again
			// and cleanUp runs, and the toast tells the user that a log out and restart are
			// needed.
			String user_choice = sharedPreferences.getString(USER_DOMAIN_PREF, "PRODUCTION");
			SharedPreferences mediaPrefs = getSharedPreferences(MediaPreferenceActivity.SHARED_PREFS_KEY, 0);
			SharedPreferences.Editor editor = mediaPrefs.edit();
			editor.putString(MediaPreferenceActivity.USER_DOMAIN_PREF, user_choice);		
			editor.commit();			
			FVApplication.setupEnvironment(this, true);
			FVApplication.cleanUp(this);
			Toast.makeText(this, "Environment change requires log out and app restart.", Toast.LENGTH_LONG).show();			
		}
		setTheme(android.R.style.Theme_Light_NoTitleBar);
	}
	
	   @Override
	    protected void onPause() {
	        super.onPause();
	        // Pairs with the registration in onResume.
	        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    }
	   
	   
	/**
	 * Receives SSO preparation replies. Only arg1 0, a logged-in user and arg2 EVT_DEVICE_MGT
	 * together re-enable the entry and open the device manager; any other reply is only logged.
	 */
	private final Handler devHandler = new Handler()
	{
	    @Override
	    public void handleMessage(final Message msg)
	    {
	        MsvLog.v("MSV", " >>>> SSO HANDLER. Response MSG =" + msg.arg1 +"/"+msg.arg2);			
	        final String url = (String)msg.obj;
	        if(msg.arg1 == 0 && FVApplication.GetMsvAppData().getLoginStatus() && msg.arg2 == EVT_DEVICE_MGT){
			   deviceMgtPref.setEnabled(true);
			   launchDeviceManagerActivity();
	        }
	    }
	};

	/**
	 * Runs the delayed message posted by the device management click.
	 */
	private Handler deviceMgtHandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			// Drops any other queued taps so SSO preparation starts once per burst of clicks.
			removeMessages(0);
			setTheme(android.R.style.Theme_NoTitleBar);
			// Hands devHandler to the SSO utilities as the reply target, with EVT_DEVICE_MGT as
			// the tag that devHandler checks.
			m_app.getSSOWebUtils().prepareSSO(devHandler, (FVApplication)getApplication(), MediaPreferenceActivity.this, true, EVT_DEVICE_MGT);
			super.handleMessage(msg);
		}
	};
	
	private void launchDeviceManagerActivity()
	{
	  // The intent names DeviceManagerActivity explicitly, so that component is started whatever
	  // action is set.
	  Intent dev = new Intent(this, DeviceManagerActivity.class); 
	  dev.setAction(Intent.ACTION_CHOOSER);
	  startActivity(dev);

	}
	
	/**
	 * A value other than "1", "2" or "3" leaves the summary unchanged.
	 */
	private void displayVideoPlaybackSummary(String user_choice){
		if(VIDEO_PLAYBACK_PREF_VALUE_HIGH_LOW.equals(user_choice)){
			videoPlaybackPref.setSummary("Current Selection: High bitrate over Wi-Fi and low bitrate over 3G");
		}else if(VIDEO_PLAYBACK_PREF_VALUE_LOW_ONLY.equals(user_choice)){
			videoPlaybackPref.setSummary("Current Selection: Low bitrate over Wi-Fi and 3G");
		}else if(VIDEO_PLAYBACK_PREF_VALUE_HIGH_ONLY.equals(user_choice)){
			videoPlaybackPref.setSummary("Current Selection: High bitrate over Wi-Fi and 3G");
		}
	}
	
	/**
	 * 0 means Wi-Fi only, and every other value shows the 3G & Wi-Fi text.
	 */
	private void displayWifi3GSummary(int user_choice){
		if(user_choice == 0){
			wifiOnlyPref.setSummary("Upload/Download over Wi-Fi only");
		}else{
			wifiOnlyPref.setSummary("Upload/Download over 3G & Wi-Fi");
		}
	}
	
	
	/**
	 * 0 shows the warning description, and every other value shows "No warnings".
	 */
	private void displayTranserWarningSummary(int user_choice){
		if(user_choice == 0){
			transferWarningPref.setSummary("Warn when uploading video or transferring multiple files over 3G");
		}else{
			transferWarningPref.setSummary("No warnings");
		}
	}
	
	
	/**
	 * Sends the upload init action through the application context and the download init action
	 * through this activity's context.
	 */
	private void sendBroadcast(){
		
		//Upload
		Intent uIntent = new Intent("com.pelvatix.mediamanager.action_queue_upload_init");
		getApplicationContext().sendBroadcast(uIntent);
		
		//Download  
		Intent dIntent = new Intent("com.pelvatix.mediamanager.action_queue_download_init");
		sendBroadcast(dIntent);
		
	}
}
