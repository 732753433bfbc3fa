/*
 * Covers the sign-in gate around store and library screens. One test goes through a sign-in
 * dialog, then a terms dialog in a web view, then the screen's own content. Another declines the
 * EULA that sign-in asks for and ends on a decline screen with an exit button. The third signs
 * out, which asks for confirmation and then empties the local watch list. Each test starts from a
 * reset server store, and two of them mark the EULA accepted first.
 */
package com.pelvatix.ams.tesla.utils;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.EulaDeclineActivity;
import com.pelvatix.ams.tesla.msv.MyLibraryActivity;
import com.pelvatix.ams.tesla.msv.WatchListFragment;
import com.pelvatix.ams.tesla.msv.WatchListFragmentTest;
import com.pelvatix.ams.tesla.ui.MainActivity;
import com.pelvatix.ams.tesla.ui.MainMSVContainer;
import com.pelvatix.sso.SsoService;

import org.junit.Before;
import org.junit.Test;

public class SSOWebUtilsTest extends AppTest {

	@Before
	public void setUp() {
		// Resets the server's store before each test so bookmarks and ratings left by earlier
		// tests do not show up.
		server().store.reset();
	}

	@Test
	public void theBookmarksTabSignsInAcceptsTheTermsAndLoadsTheList() {
		eulaAccepted();
		// Store tab 804 opens to the sign-in dialog, which the test fills with carol.
		MainMSVContainer store = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/store/804")));
		await(() -> dialog() != null && dialog().findViewById(R.id.sso_username) != null);
		((EditText) dialog().findViewById(R.id.sso_username)).setText("carol");
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> dialog().isShowing() && dialog().findViewById(R.id.webview) != null);
		// The terms dialog is recognized by the terms-of-service title string anywhere in its
		// decor view texts.
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(app().getString(R.string.terms_of_service_title)));
		press(DialogInterface.BUTTON_POSITIVE);

		// The fragment is looked up by its tag; once loaded, its empty view shows the
		// empty-bookmarks text because the reset store holds none for carol.
		final WatchListFragment bookmarks = (WatchListFragment) store.getSupportFragmentManager().findFragmentByTag("bookmarks_fragment");
		final TextView empty = (TextView) bookmarks.getView().findViewById(R.id.txt_list_empty);
		await(() -> empty.getText().toString().equals(app().getString(R.string.empty_bookmarks)));
		assertEquals("carol", SsoService.getUserName(store));
	}

	@Test
	public void decliningTheEulaAskedForBySignInLeadsToTheDeclineScreen() {
		// Unlike the other two tests, this one does not call eulaAccepted, and the library screen
		// shows the EULA dialog.
		MyLibraryActivity library = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/mylibrary")));
		await(() -> dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("End-User License Agreement"));
		press(DialogInterface.BUTTON_NEGATIVE);
		// The negative button finishes the library screen and starts the decline screen, which
		// follow returns.
		assertTrue(library.isFinishing());

		EulaDeclineActivity decline = follow();
		assertEquals(View.VISIBLE, decline.findViewById(R.id.eula).getVisibility());
		// The decline page is a local asset loaded into the screen's web view.
		assertEquals("file:///android_asset/eula_decline.htm", shadowOf((WebView) decline.findViewById(R.id.webview)).getLastLoadedUrl());
		View exit = decline.findViewById(R.id.btnExit);
		assertTrue(exit.isShown());
		exit.performClick();
		assertTrue(decline.isFinishing());
	}

	@Test
	public void signingOutAsksFirstThenForgetsTheAccountsBookmarks() {
		eulaAccepted();
		// Signs erin in directly and bookmarks M1001, so there is exactly one watch-list row to
		// lose.
		SsoService.migrateAccount(app(), "erin", "", false);
		WatchListFragmentTest.bookmark("M1001");
		assertEquals(1, MSVDatabaseAccessLayer.getInstance().getWatchList().size());

		MainActivity home = launch(new Intent(app(), MainActivity.class));
		choose(home, R.id.menuSignout);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Are you sure you want to sign out?"));
		press(DialogInterface.BUTTON_POSITIVE);
		// After the positive press the user is logged out and the watch list is empty.
		assertFalse(SsoService.isLoggedIn(home));
		assertTrue(MSVDatabaseAccessLayer.getInstance().getWatchList().isEmpty());
	}
}
