/*
 * Routes the user by stored flags. Once the EULA has been accepted, it opens the main activity,
 * plus the welcome help page on first run, and finishes. Otherwise it starts EulaActivity for a
 * result and makes the same decision in onActivityResult. Accepting records both flags and opens
 * the main activity and welcome page; any other result just finishes.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.sso.R;

public class SplashActivity extends Activity
{
	private static final int EULA_REQUEST = 0;
	Runnable r = new Runnable()
	{
		public void run()
		{
			Intent i = new Intent(SplashActivity.this, FVApplication.MAIN_ACTIVITY_CLASS);
			PendingIntent.getActivity(SplashActivity.this.getApplicationContext(), 0, i, 268435456);
			SplashActivity.this.finish();
		}
	};

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// hide status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// allow transparent images
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		setContentView(R.layout.splash);

		if (FVApplication.getEULAAccepted(this))
		{
			Intent i = new Intent(this, FVApplication.MAIN_ACTIVITY_CLASS);
			startActivity(i);
			// The first-run flag is cleared before the help page starts, so the welcome page
			// appears only once.
			if (FVApplication.getFirstRun(this))
			{
				FVApplication.setFirstRun(this, false);
				Intent icicle = new Intent(this, HelpActivity.class);
				icicle.putExtra(Intent.EXTRA_STREAM, "file:///android_asset/welcome.htm");
				icicle.putExtra("REQUEST_TYPE", "WELCOME");
				startActivity(icicle);
			}
			// Finishing keeps this screen out of the back stack behind the main activity.
			finish();
		}
		else
		{
			Intent intentEULA = new Intent(SplashActivity.this, EulaActivity.class);
			intentEULA.putExtra(Intent.EXTRA_STREAM, "file:///android_asset/eula.htm");
			startActivityForResult(intentEULA, EULA_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// invoke the app normally
		if (resultCode == RESULT_OK)
		{
			// Accepting the EULA here is always the first run, so the welcome page opens without
			// checking the flag, and the flag is stored as false.
			if (requestCode == EULA_REQUEST)
			{
				FVApplication.setEULAAccepted(SplashActivity.this, true);
				FVApplication.setFirstRun(SplashActivity.this, false);

				// start the main app
				Intent i = new Intent(this, FVApplication.MAIN_ACTIVITY_CLASS);
				startActivity(i);
				Intent icicle = new Intent(this, HelpActivity.class);
				icicle.putExtra(Intent.EXTRA_STREAM, "file:///android_asset/welcome.htm");
				icicle.putExtra("REQUEST_TYPE", "WELCOME");
				startActivity(icicle);
				finish();
			}
		}
		else
		{
			// exit program user declined eula
			finish();
		}
	}
}
