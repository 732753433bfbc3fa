/*
 * Shows the terms of service from FVApplication.TOS_VERBIAGE_URL in a WebView with accept and
 * decline buttons. It reports the choice to the calling activity as RESULT_OK or RESULT_CANCELED
 * with an empty intent, then finishes. Leaving with the back button also gives the caller
 * RESULT_CANCELED.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.sso.R;

public class TermsActivity extends Activity
{
	private WebView mwvTOS;
	private Button mAcceptButton;
	private Button mDeclineButton;
	
	private final OnClickListener mOnAccept = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			try
			{
				final Intent intent = new Intent();
				// The result has to be set before finish so the caller receives it.
				setResult(RESULT_OK, intent);
				finish();
			}
			catch (final Exception e)
			{
			}
		}
	};
	
	private final OnClickListener mOnDecline = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			final Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);

		mwvTOS = (WebView) findViewById(R.id.webview);
		mAcceptButton = (Button) findViewById(R.id.buttonAccept);
		mDeclineButton = (Button) findViewById(R.id.buttonDecline);

		mAcceptButton.setOnClickListener(mOnAccept);
		mDeclineButton.setOnClickListener(mOnDecline);

		mwvTOS.loadUrl(FVApplication.TOS_VERBIAGE_URL);
	}
}
