/*
 * Starts the app through its launcher intent and checks the first-run flow. That flow covers the
 * EULA page in a WebView, the network notice after accepting, the decline page with exit, and the
 * newer-build dialog the test server can set in a blocking or a bypassable form. The upgrade check
 * time is zeroed before each test, and again before the second start inside a test. The server's
 * notice is reset after each test, so it does not carry over.
 */
package com.pelvatix.ams.tesla.msv;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EulaActivityTest extends AppTest {

	@Before
	public void setUp() {
		// Every test begins from a zero check time, and the first test sets it again before its
		// second start for the same reason.
		FVApplication.lastUpgradeCheckTime = 0;
	}

	@After
	public void tearDown() {
		// The notice set by the newer-build tests would otherwise stay on the shared server for
		// the tests that follow.
		server().notice.reset();
	}

	private EulaActivity start() {
		// An ACTION_MAIN intent in the LAUNCHER category, limited to the app's own package, so it
		// resolves to the app's entry activity. The cast in launch shows that activity is
		// EulaActivity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		return launch(launcher);
	}

	private static String page(EulaActivity activity) {
		// The URL the Robolectric shadow last saw loaded into the WebView, or null when nothing
		// was loaded. The tests use null to tell that the EULA was skipped.
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void acceptingTheEulaLeadsThroughTheNetworkNoticeToTheHomeScreen() {
		final EulaActivity activity = start();
		await(() -> "file:///android_asset/eula.htm".equals(page(activity)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.eula).getVisibility());

		activity.findViewById(R.id.btnAccept).performClick();
		// Lets the work posted by the click run, so the notice dialog exists before dialog() is
		// read.
		idle();
		AlertDialog notice = (AlertDialog) dialog();
		assertTrue(texts(notice.getWindow().getDecorView()).contains(app().getString(R.string.network_msg_in_application_launch)));
		// The neutral button closes the network notice and leads to the home screen checked next.
		press(DialogInterface.BUTTON_NEUTRAL);

		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// A second start goes straight on: the EULA and the notice are not shown again.
		FVApplication.lastUpgradeCheckTime = 0;
		// The second start finishes on its own with no page loaded, which shows that the
		// acceptance from the first run was kept.
		final EulaActivity again = start();
		await(() -> again.isFinishing());
		assertNull(page(again));
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void decliningShowsTheDeclinePageAndExitEndsTheApp() {
		final EulaActivity activity = start();
		await(() -> "file:///android_asset/eula.htm".equals(page(activity)));

		activity.findViewById(R.id.btnDecline).performClick();
		// Declining swaps the page in place at once, with no wait, and replaces the accept button
		// with an exit button.
		assertEquals("file:///android_asset/eula_decline.htm", page(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnExit).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnAccept).getVisibility());

		activity.findViewById(R.id.btnExit).performClick();
		assertTrue(activity.isFinishing());
		// After exit there is no next activity, so the app ends instead of going to the home
		// screen.
		assertNull(nextActivity());
	}

	@Test
	public void aNewerBuildThatMayNotBeBypassedEndsTheApp() {
		// The notice is set with false here and with true in the next test. The same dialog then
		// either ends the app or leads on to the EULA.
		server().notice.set(2, false);
		final EulaActivity activity = start();
		await(() -> dialog() != null && dialog().isShowing());
		press(DialogInterface.BUTTON_POSITIVE);
		// The positive button leads neither to the EULA page nor to another activity.
		await(() -> activity.isFinishing());
		assertNull(page(activity));
		assertNull(nextActivity());
	}

	@Test
	public void aNewerBuildThatMayBeBypassedGoesOnToTheEula() {
		server().notice.set(2, true);
		final EulaActivity activity = start();
		await(() -> dialog() != null && dialog().isShowing());
		press(DialogInterface.BUTTON_POSITIVE);
		// Here the positive button leads on to the EULA, and the activity stays open.
		await(() -> "file:///android_asset/eula.htm".equals(page(activity)));
		assertFalse(activity.isFinishing());
	}
}
