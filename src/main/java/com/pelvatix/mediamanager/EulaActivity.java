/*
 * Shows a terms page in a WebView and reports the user's choice to the calling activity as
 * RESULT_OK or RESULT_CANCELED. The page comes from the EXTRA_STREAM extra or, if that is missing,
 * from a bundled asset. Links starting with http open outside the app, and the header's home
 * button returns to the main activity.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.sso.R;

public class EulaActivity extends Activity {

	private Header header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eula);
		String url = getIntent().getStringExtra(Intent.EXTRA_STREAM);
		// An empty or missing extra falls back to the bundled page.
		if(TextUtils.isEmpty(url)) {
			url = "file:///android_asset/eula.htm";
		}
		
		header = new Header(this);
		header.setShadowVisibility(View.GONE);
		header.setOnHomeClickListener(new Header.OnHomeClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(EulaActivity.this, FVApplication.MAIN_ACTIVITY_CLASS);
				// CLEAR_TOP returns to an existing main activity instance and removes the
				// activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(url);
		webView.setWebViewClient(new Client());
	}
	
	/**
	 * The View parameter matches the android:onClick handler signature.
	 */
	public void acceptTerms(View view) {
		setResult(RESULT_OK);
		finish();
	}
	
	public void rejectTerms(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public class Client extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Lower-casing first means HTTP and https links also go to an external viewer.
			// Returning false lets other schemes, such as file, load inside the WebView.
			if(url.toLowerCase().startsWith("http")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				return true;
			} else {
				return false;
			}
		}
	}
	
}
