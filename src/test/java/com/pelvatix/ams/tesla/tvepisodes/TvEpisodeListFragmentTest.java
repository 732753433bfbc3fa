/*
 * Opens the Drama Series genre in the TV store and checks the episode list. The first page holds
 * 20 rows, selecting the last row loads the remaining 5, and tapping the first row opens that
 * episode's details URI.
 */
package com.pelvatix.ams.tesla.tvepisodes;

import static com.pelvatix.ams.tesla.Harness.*;
import static com.pelvatix.ams.tesla.msv.MovieListFragmentTest.openGenre;
import static com.pelvatix.ams.tesla.msv.MovieListFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.ui.MainMSVContainer;

import org.junit.Before;
import org.junit.Test;

public class TvEpisodeListFragmentTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
	}

	@Test
	public void aTvGenreListsItsEpisodesPageByPageAndARowOpensTheEpisode() {
		MainMSVContainer store = openGenre("app://com.pelvatix.ams.tesla/store/802", "Drama Series");
		TvEpisodeListFragment episodes = (TvEpisodeListFragment) store.getSupportFragmentManager().findFragmentByTag("tvshows_fragment");
		final ListView list = episodes.getListView();
		await(() -> list.getCount() == 20);
		// The titles are passed as the failure message so that a mismatch shows the whole list.
		assertTrue(titles(list), titles(list).startsWith("[Harbor Lights S2E01, Harbor Lights S2E02, Harbor Lights S2E03, Harbor Lights S1E01, "));

		// Selecting row 19, the last of 20, fetches the next page. A total of 25 means the second
		// page held 5 rows, ending with S1E22.
		list.setSelection(19);
		await(() -> list.getCount() == 25);
		assertTrue(titles(list).endsWith("Harbor Lights S1E22]"));

		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("app://com.pelvatix.ams.tesla/tvepisodedetails/E2201", nextActivity().getData().toString());
	}
}
