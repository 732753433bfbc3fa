/*
 * Runs the launch gate in four stages: a splash with an upgrade-notice check at most once per 24
 * hours per process, then the EULA, then a network-usage notice, and last the main screen or a
 * view of the launch intent's data. onCreate builds the UI and calls checkUpgradeRequired. The
 * upgrade path shows the splash and runs a NoticeWorkUnit, whose result posts END_SPLASH_SCREEN to
 * a handler that calls checkEULA. Acceptance and notice viewing are kept in the "msv.pref"
 * preferences with the app version they were given for, so a new version asks again. goToTarget
 * finishes the activity after starting the next screen.
 */
package com.pelvatix.ams.tesla.msv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainActivity;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebUtils;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.android.analytics.Event;
import com.pelvatix.util.AppStore;
import com.pelvatix.util.PackageUtil;
import com.pelvatix.workflow.NoticeWorkUnit;
import com.pelvatix.workflow.WorkList;
import com.pelvatix.workflow.WorkUnit;

public class EulaActivity extends FragmentActivity implements View.OnClickListener 
{
    // Share Pref file to check EULA and other messages shown previously
	// all presented message will persist for the current apk build only
    private SharedPreferences mPrefs;
    /**
     * Editor shared by checkEULA, checkNetworkUsageMessage and the network dialog's OK listener,
     * which commits through whichever editor checkNetworkUsageMessage last created.
     */
    SharedPreferences.Editor editor;

    private Button mDeclineBtn, mAcceptBtn, mExitBtn;
    private WebView mView;
    private boolean showEula;
    private FVApplication mApp;
    private RelativeLayout splashLayout;
    private LinearLayout eulaLayout;
    /**
     * Comes from the launch intent's REDIRECT_TO_ACTIVITY extra. When true, goToTarget opens the
     * intent's data instead of MainActivity.
     */
    private boolean redirectToActivity = false;
    private final static int END_SPLASH_SCREEN = 101;
    private final static int SPLASH_DISPLAY_MILLISECS = 1000;
    /**
     * 1000*60*60*24 = 86,400,000 ms, and the product fits in an int before it is widened to long.
     */
    private static final long UPGRADE_TIME_INTERVAL = 1000*60*60*24;  // 24 hours
    private static final String CLASSTAG = EulaActivity.class.getSimpleName();
    private final static String urlformat_google =  "http://notice.example/mobilesvc/adlibsvc/app/%s/google/notice.xml";
    private final static String urlformat_amazon =  "http://notice.example/mobilesvc/adlibsvc/app/%s/amazon/notice.xml";
    
    /**
     * Created during field initialisation, so it handles END_SPLASH_SCREEN on the thread that
     * built the activity. Every outcome of the upgrade path except a refused notice reaches
     * checkEULA through this message.
     */
    private final Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case END_SPLASH_SCREEN:
                checkEULA();
                break;
            }
            super.handleMessage(msg);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		mPrefs = getSharedPreferences("msv.pref", MODE_PRIVATE);
		mApp = (FVApplication) getApplication();
		showEula = false;
		MsvLog.i(CLASSTAG, "Device ID / Session ID: [" + AnalyticsReceiver.getInstance(this).getDeviceID() + " / " + AnalyticsReceiver.getInstance(this).getSessionID() + "]");
		redirectToActivity = getIntent().getBooleanExtra("REDIRECT_TO_ACTIVITY", false);
		loadUI();
		checkUpgradeRequired();
	}
	
	private void checkUpgradeRequired() {
	    
        long currentTime = System.currentTimeMillis();
        
        // lastUpgradeCheckTime is static on the application class, so the interval holds per
        // process. If the last check was 25 hours ago, 90,000,000 > 86,400,000 and the splash and
        // notice check run; if it was 1 hour ago, only the EULA check runs.
        if(currentTime - FVApplication.lastUpgradeCheckTime > UPGRADE_TIME_INTERVAL) {
            // The time is stamped before the check runs, so a failed check is not retried in this
            // process until the interval passes again.
            FVApplication.lastUpgradeCheckTime = currentTime;
            showSplashCheckUpgrade();
        }else {
            checkEULA();
        }
	}

	@Override
	protected void onResume() 
	{
	    super.onResume();

	}

	@Override
	protected void onStart()
	{
        super.onStart();
        AnalyticsReceiver.getInstance(EulaActivity.this).trackView(EulaActivity.this, Event.ACTION_START);
	}

    @Override
	protected void onStop()
    {
        super.onStop();
        AnalyticsReceiver.getInstance(EulaActivity.this).trackView(EulaActivity.this, Event.ACTION_STOP);
    }

	private void resetCache(){
		WebUtils ws = FVApplication.GetMsvAppData().getWebUtils();
		if (ws != null){
			ws.clearWebCacheAll();
		}
	}
	private void showSplashCheckUpgrade() {
	    showSplash();
	    checkUpgrade();
	}

	/**
	 * The delay is in milliseconds: 0 ends the splash at once, and SPLASH_DISPLAY_MILLISECS keeps
	 * it up for one second.
	 */
	private void sendSplashEndMsg(int delay) {
	    Message msg = Message.obtain();
	    msg.what = END_SPLASH_SCREEN;
	    splashHandler.sendMessageDelayed(msg, delay);
	}

	@Override
	public void onClick(View v) 
	{
	    SharedPreferences.Editor editor = mPrefs.edit();

	    if(v.getId() == R.id.btnDecline)
	    {
	    	// Declining clears lastInstalledVersion, so the next launch takes checkEULA's
	    	// first-start branch and shows the EULA again. Here only the Exit button stays
	    	// visible.
	    	editor.putBoolean("eulaAccepted", false);
	    	editor.putString("lastInstalledVersion", "");
	    	editor.commit();
	    	mAcceptBtn.setVisibility(View.INVISIBLE);
	    	mDeclineBtn.setVisibility(View.INVISIBLE);
		    mExitBtn.setVisibility(View.VISIBLE);
	    	mView.loadUrl("file:///android_asset/eula_decline.htm");
		}
	    else if(v.getId() == R.id.btnAccept)
	    {
	    	// Accepting records the running version. checkEULA skips the EULA while the stored
	    	// version equals the app version and eulaAccepted is true.
	    	editor.putBoolean("eulaAccepted", true);
	    	editor.putString("lastInstalledVersion", mApp.GetAppVersion());
	    	editor.commit();
	    	checkNetworkUsageMessage();
	    }
	    else if(v.getId() == R.id.btnExit)
	    {
	      finish();
	    }
	 	
	}

	/**
	 * Shows the network-usage notice unless networkMsgViewed is true and networkMsgViewedVersion
	 * equals the running version. Either way it ends in goToTarget, directly or from the dialog's
	 * OK button.
	 */
	private void checkNetworkUsageMessage()
	{
		
		final AlertDialog.Builder alertbox;
		boolean bLatestMsgViewed = false;
		
		bLatestMsgViewed = mPrefs.getBoolean("networkMsgViewed", false);
		editor = mPrefs.edit();

		if(bLatestMsgViewed == false)
	    {
			bLatestMsgViewed = false;
			editor.putBoolean("networkMsgViewed", false);
			editor.commit();
	    }
		else
		{
			//Check for application version
			String strInstalledVersion = mApp.GetAppVersion();
			String strViewedVersion = mPrefs.getString("networkMsgViewedVersion", "");
			// Example: the notice was viewed on "1.2" and the app now runs "1.3", so the flag is
			// reset to false and the notice is shown again.
			if(strInstalledVersion.equals(strViewedVersion) == false)
			{
				bLatestMsgViewed = false;
				editor.putBoolean("networkMsgViewed", false);
				editor.commit();
			}
		}
		
		if(bLatestMsgViewed == false)
		{
			alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle(R.string.app_name);
			// The dialog cannot be cancelled, so OK is the only way on and the only path that
			// records the notice as viewed.
			alertbox.setCancelable(false);
			alertbox.setView(AlertUtil.getDialogView(this, R.string.network_msg_in_application_launch));
			alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int arg1){
					editor.putBoolean("networkMsgViewed", true);
					editor.putString("networkMsgViewedVersion", mApp.GetAppVersion());
					editor.commit();
					goToTarget();
				}
				
			});
			alertbox.show();
			
		}
		else
		{
			goToTarget();
		}
	}

	private void goToTarget()
	{
		if(redirectToActivity)
		{
			// The launch intent's data is sent again as an ACTION_VIEW intent to whichever
			// activity handles it.
			Intent toVideoInfoIntent = new Intent(Intent.ACTION_VIEW);
			Uri uri = getIntent().getData();
			toVideoInfoIntent.setData( uri);
			startActivity( toVideoInfoIntent );
		}
		else
		{
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	// check previous use of app and previous Acceptance of EULA
    // if new app or
    // new EULA version exist
    // Show EULA and get user acceptance
    private void checkEULA() {
        // The EULA is shown when no version is stored, when the stored version differs from the
        // running one, or when eulaAccepted is false. Example: stored "1.2" and running "1.3"
        // reset eulaAccepted and show the EULA.
        boolean bLatestEulaAccepted = false;
        // Read before the branches below write false, so it holds the stored flag; those branches
        // set showEula themselves.
        bLatestEulaAccepted = mPrefs.getBoolean("eulaAccepted", false);
        editor = mPrefs.edit();

        if ("".equals(mPrefs.getString("lastInstalledVersion", ""))) {
            // first time started
            showEula = true;
            editor.putBoolean("eulaAccepted", false);
            editor.commit();
        } else if (!mApp.GetAppVersion().equals(
                mPrefs.getString("lastInstalledVersion", ""))) {
            // new version installed - show and prompt Eula again
            showEula = true;
            editor.putBoolean("eulaAccepted", false);
            editor.commit();
        }

        if (bLatestEulaAccepted == false) {
            showEula = true;
        }

        if (showEula == false) {
            checkNetworkUsageMessage();
        } else {
            // Reset cache for EULA
            resetCache();
            // The web cache is cleared just before the EULA page loads into the web view.
            showEULA();
            mView.loadUrl("file:///android_asset/eula.htm");
        }
    }
    
    private void showEULA() {
        splashLayout.setVisibility(View.GONE);
        eulaLayout.setVisibility(View.VISIBLE);
    }
    private void showSplash() {
        eulaLayout.setVisibility(View.GONE);
		splashLayout.setVisibility(View.VISIBLE);
    }

    private void loadUI() {
        setContentView(R.layout.eula);
        splashLayout = (RelativeLayout) findViewById(R.id.splash);
        eulaLayout = (LinearLayout) findViewById(R.id.eula);
        mDeclineBtn = (Button) findViewById(R.id.btnDecline);
        mAcceptBtn = (Button) findViewById(R.id.btnAccept);
        mExitBtn = (Button) findViewById(R.id.btnExit);
        mView = (WebView) findViewById(R.id.webview);
        mView.setBackgroundColor(0);
        mDeclineBtn.setOnClickListener(this);
        mAcceptBtn.setOnClickListener(this);
        mExitBtn.setOnClickListener(this);
    }


	/**
	 * single point for exit
	 */
	private void onAppExit(){
	    finish();
	}
		
	/**
	 * 	URL of the upgrade notice for the store the app came from
	 */
	
	private String getStoreUrl(){
		String update_url = null;
        PackageInfo pi = PackageUtil.getPackageInfo(this);
		// Store ID 1 selects the first URL format and any other ID selects the second; the package
		// name fills the %s.
		if (1== AppStore.getStoreID(this)){
			update_url = String.format(urlformat_google, pi.packageName); 
		}
		else{
			update_url = String.format(urlformat_amazon, pi.packageName);
		}
		
		return update_url;
	}

	private void checkUpgrade(){
		// On devices whose release string starts with "2.1", the notice work is skipped and the
		// splash simply stays for one second.
		if (!android.os.Build.VERSION.RELEASE.startsWith("2.1", 0)){
			PackageInfo pi = PackageUtil.getPackageInfo(this);
			
			WorkUnit wu = new NoticeWorkUnit(pi, getStoreUrl());
			WorkList wl = new WorkList(this);
			wl.add(wu);
					
			wl.setOnStateChangeListener(new WorkList.OnStateChangeListener() {
				@Override
				public void failure(Bundle b, Exception e) {
					// A failed notice check still moves on to the EULA after the one-second
					// splash.
					e.printStackTrace();
					sendSplashEndMsg(SPLASH_DISPLAY_MILLISECS);
				}

				@Override
				public void success(Bundle output) {
					// Output without a "continue" value counts as true; false finishes the
					// activity through onAppExit without showing the EULA.
					boolean bContinue = output.getBoolean("continue", true);
	                MsvLog.d(CLASSTAG, "New Media Manager App notice - Bypass = " + bContinue);
					if(bContinue)
					{
						sendSplashEndMsg(0);
					}
					else
					{
						onAppExit();
					}
				}
			});
	
			wl.execute();
       }else{
    	   sendSplashEndMsg(SPLASH_DISPLAY_MILLISECS);
       }
	}
}
