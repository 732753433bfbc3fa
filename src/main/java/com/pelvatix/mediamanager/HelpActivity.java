package com.pelvatix.mediamanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvatix.sso.R;

/**
 * This activity is used to display the Media Manager help as a web page.
 */
public class HelpActivity extends FragmentActivity {

	private Header header;

	@Override
	protected void onCreate(Bundle savedArgs) {
		super.onCreate(savedArgs);

		Intent i = this.getIntent();
		String url = i.getStringExtra(Intent.EXTRA_STREAM);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.help);

		WebView web = (WebView) findViewById(R.id.webkit);

		web.loadUrl(url);
		web.setWebViewClient(new Client());
	}

	/**
	 * This finishes the current activity, this method is called from the
	 * (android:onClick attribute).
	 * 
	 * @param v
	 */
	public void doneHelp(View v) {
		this.finish();
	}

	/**
	 * Opens http links in an external viewer instead of the web view.
	 */
	public class Client extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			if (url.toLowerCase().startsWith("http")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				handled = true;
			}
			return handled;
		}
	}
}
