/*
 * Drives the premium channels part of the store. Opening store/803 shows the channel banners, and
 * tapping the first banner lists that channel's three categories. Choosing a category brings up a
 * movie or TV list fragment, and its titles are compared. Back navigation returns to the category
 * list, so the second category can be opened from the same store.
 */
package com.pelvatix.ams.tesla.premiums;

import static com.pelvatix.ams.tesla.Harness.*;
import static com.pelvatix.ams.tesla.msv.MovieListFragmentTest.titles;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.data.Category;
import com.pelvatix.ams.tesla.ui.MainMSVContainer;

import org.junit.Before;
import org.junit.Test;

public class PremiumChannelsFragmentTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
	}

	/**
	 * Clicks every row whose category name equals the given one, so an absent name clicks nothing
	 * and a repeated name clicks each match. idle() runs before returning so that callers can look
	 * up the new fragment by its tag.
	 */
	private static void open(MainMSVContainer store, String category) {
		ListView list = ((ListFragment) store.getSupportFragmentManager().findFragmentByTag("premium_category_fragment")).getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (((Category) list.getAdapter().getItem(i)).getName().equals(category))
				list.performItemClick(null, i, i);
		idle();
	}

	@Test
	public void aChannelListsItsCategoriesAndTheirMoviesAndShows() {
		final MainMSVContainer store = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/store/803")));
		// A non-empty category list in the database is the sign that store data has arrived.
		await(() -> MSVDatabaseAccessLayer.getInstance().getCategoryListCount() > 0);
		assertEquals("Premium Channels", ((TextView) store.findViewById(R.id.title)).getText().toString());
		ViewGroup banners = (ViewGroup) store.findViewById(R.id.premium_images);
		assertEquals("STARZ", banners.getChildAt(0).getContentDescription());
		banners.getChildAt(0).performClick();
		idle();
		ListView categories = ((ListFragment) store.getSupportFragmentManager().findFragmentByTag("premium_category_fragment")).getListView();
		assertEquals(3, categories.getCount());

		open(store, "Starz Premieres");
		final ListFragment movies = (ListFragment) store.getSupportFragmentManager().findFragmentByTag("movies_fragment");
		await(() -> titles(movies.getListView()).equals("[Desert Signal, Glass Canyon]"));

		store.onBackPressed();
		idle();
		open(store, "Starz Series");
		final ListFragment shows = (ListFragment) store.getSupportFragmentManager().findFragmentByTag("tvshows_fragment");
		await(() -> titles(shows.getListView()).equals("[Night Shift S1E01, Night Shift S1E02]"));
	}
}
