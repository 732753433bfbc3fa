/*
 * Walks the first-launch flow. The splash starts the EULA screen, and the accepted result is
 * handed back to it. It then starts the welcome help page ahead of the main screen, while a second
 * launch starts only the main screen. A separate test checks that the terms screen loads the terms
 * URL and answers RESULT_OK when accepted.
 */
package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainActivity;

import org.junit.Test;

public class SplashActivityTest extends MediaTest {

	@Test
	public void theSplashAsksForTheEulaThenOpensTheMainScreenWithTheWelcomeOnlyOnce() {
		SplashActivity splash = launch(new Intent(app(), SplashActivity.class));
		// The splash's first started activity is the EULA request. The same intent is reused below
		// as the request that the result answers.
		Intent asked = nextActivity();
		EulaActivity eula = launch(asked);
		assertEquals("file:///android_asset/eula.htm", shadowOf((WebView) eula.findViewById(R.id.webview)).getLastLoadedUrl());
		eula.findViewById(R.id.btnAccept).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
		// Delivers the EULA's result code to the splash as the answer to that request, as happens
		// when the EULA screen returns.
		shadowOf(splash).receiveResult(asked, shadowOf(eula).getResultCode(), null);

		// The welcome page opens over the main screen.
		Intent welcome = nextActivity();
		assertEquals(HelpActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals("file:///android_asset/welcome.htm", welcome.getStringExtra(Intent.EXTRA_STREAM));
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
		// Acceptance is stored for the app, and the splash finishes itself once it has started the
		// main screen.
		assertTrue(FVApplication.getEULAAccepted(app()) && splash.isFinishing());

		launch(new Intent(app(), SplashActivity.class));
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
		// Nothing is started after MainActivity, so the second launch shows neither the EULA nor
		// the welcome page.
		assertNull(nextActivity());
	}

	@Test
	public void theTermsScreenShowsTheTermsAndAnswersTheChoice() {
		TermsActivity terms = launch(new Intent(app(), TermsActivity.class));
		assertEquals(FVApplication.TOS_VERBIAGE_URL, shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
		terms.findViewById(R.id.buttonAccept).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
		assertTrue(terms.isFinishing());
	}
}
