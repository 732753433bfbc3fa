/*
 * Shows the EULA-declined page on its own. It reuses the EULA layout, hides Accept and Decline,
 * shows Exit and loads the decline page into the web view. Only the Exit button gets the click
 * listener, and pressing it finishes the activity. Unlike EulaActivity, it writes no preferences
 * and reports no start or stop to analytics.
 */
package com.pelvatix.ams.tesla.msv;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.android.analytics.AnalyticsReceiver;

public class EulaDeclineActivity extends FragmentActivity implements View.OnClickListener 
{
	private Button mDeclineBtn, mAcceptBtn, mExitBtn;
	private WebView mView;
	private final static String CLASSFULLTAG = EulaDeclineActivity.class.getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		// Logs the analytics receiver's device and session IDs for this launch.
		MsvLog.i(CLASSFULLTAG, "Device ID / Session ID: [" + AnalyticsReceiver.getInstance(this).getDeviceID() + " / " + AnalyticsReceiver.getInstance(this).getSessionID() + "]");
		setContentView(R.layout.eula);
		mDeclineBtn = (Button) findViewById(R.id.btnDecline);
		mAcceptBtn = (Button) findViewById(R.id.btnAccept);
		mExitBtn = (Button) findViewById(R.id.btnExit);
		mView = (WebView) findViewById(R.id.webview);
		mAcceptBtn.setVisibility(View.INVISIBLE);
    	mDeclineBtn.setVisibility(View.INVISIBLE);
	    mExitBtn.setVisibility(View.VISIBLE);
		mView.setBackgroundColor(0);
		mView.loadUrl("file:///android_asset/eula_decline.htm");
		// Accept and Decline stay invisible and get no listener here, so onClick only ever sees
		// Exit.
		mExitBtn.setOnClickListener(this);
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
	}
	@Override
    protected void onStop()
    {
        super.onStop();
    }
	@Override
	public void onClick(View v) 
	{
	    if(v.getId() == R.id.btnExit)
	    {
	      finish();
	    }
	}
}
