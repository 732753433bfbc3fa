/*
 * Bookmarks two movies from their details screens, then checks that the bookmarks tab lists, sorts
 * and filters them and shows its empty message when nothing matches. bookmark waits for the
 * details to load, clicks the bookmark button, accepts the store's terms if they appear, and waits
 * for the button to offer removal. The purchase tests use acceptTermsIfAsked as well.
 */
package com.pelvatix.ams.tesla.msv;

import static com.pelvatix.ams.tesla.Harness.*;
import static com.pelvatix.ams.tesla.msv.MovieListFragmentTest.titles;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.details.MovieDetailsActivity;
import com.pelvatix.ams.tesla.ui.MainMSVContainer;
import com.pelvatix.sso.SsoService;

import org.junit.Before;
import org.junit.Test;

public class WatchListFragmentTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
		// A fresh store with erin signed in, so the watch list starts empty.
		server().store.reset();
		SsoService.migrateAccount(app(), "erin", "", false);
	}

	/** Accepts the store's terms when the app shows them (once per user and start). */
	public static void acceptTermsIfAsked() {
		// A showing dialog with a webview is taken as the terms. When none appears within
		// waitFor's 3000 limit, nothing is pressed and the caller goes on.
		if (waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.webview) != null, 3000))
			press(DialogInterface.BUTTON_POSITIVE);
	}

	public static void bookmark(String contentId) {
		final MovieDetailsActivity details = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/" + contentId)));
		final Button button = (Button) details.findViewById(R.id.bkmk_button);
		// The click waits for the title, so that it lands on details that have loaded.
		await(() -> ((TextView) details.findViewById(R.id.prog_title)).getText().length() > 0);
		button.performClick();
		acceptTermsIfAsked();
		// The button's text changing to remove_bookmark shows that the bookmark was taken.
		await(() -> button.getText().toString().equals(details.getString(R.string.remove_bookmark)));
	}

	@Test
	public void titlesBookmarkedOnTheirDetailsAreListedFilteredAndSorted() {
		bookmark("M1002");
		bookmark("M1001");
		MainMSVContainer store = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/store/804")));
		final WatchListFragment bookmarks = (WatchListFragment) store.getSupportFragmentManager().findFragmentByTag("bookmarks_fragment");
		final ListView list = bookmarks.getListView();
		// Before a sort is chosen, either order is accepted.
		await(() -> titles(list).equals("[The Long Harbor, Orbit of Ice]") || titles(list).equals("[Orbit of Ice, The Long Harbor]"));

		bookmarks.getView().findViewById(R.id.sortByItem).performClick();
		bookmarks.getView().findViewById(R.id.sorttype_userrating).performClick();
		// Sorted by user rating, The Long Harbor comes first.
		assertEquals("[The Long Harbor, Orbit of Ice]", titles(list));
		bookmarks.getView().findViewById(R.id.sortByItem).performClick();
		bookmarks.getView().findViewById(R.id.sorttype_title).performClick();
		assertEquals("[Orbit of Ice, The Long Harbor]", titles(list));

		bookmarks.getView().findViewById(R.id.viewFilterItem).performClick();
		bookmarks.getView().findViewById(R.id.TV_Shows).performClick();
		assertEquals("[]", titles(list));
		// When the filter leaves nothing, the empty view shows the empty_bookmarks string.
		assertEquals(app().getString(R.string.empty_bookmarks), ((TextView) bookmarks.getView().findViewById(R.id.txt_list_empty)).getText().toString());
	}
}
