/*
 * Opens a store genre's movie list and checks its filter, its sort, the grid view, and the filter
 * kept when the genre is opened again. openGenre goes through the store's view pager to page 2,
 * clicks the genre by name in the category list, and returns the container. titles reads the title
 * column of each cursor row, and the purchase and watch list tests use it too.
 */
package com.pelvatix.ams.tesla.msv;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.data.Category;
import com.pelvatix.ams.tesla.ui.MainMSVContainer;

import org.junit.Before;
import org.junit.Test;

public class MovieListFragmentTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
	}

	/** The titles a list or grid holds, in its order. */
	public static String titles(AbsListView view) {
		// A null adapter yields "[]", the same as an empty one, so a view that is not yet filled
		// reads as empty.
		ListAdapter adapter = view.getAdapter();
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each item is cast to a Cursor with a title column, so an adapter of another kind
			// would fail here.
			Cursor row = (Cursor) adapter.getItem(i);
			sb.append(i == 0 ? "" : ", ").append(row.getString(row.getColumnIndex("title")));
		}
		return sb.append("]").toString();
	}

	/** Opens a genre from the store's By Genre page. */
	public static MainMSVContainer openGenre(String uri, String genre) {
		MainMSVContainer store = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		final ViewPager pager = (ViewPager) store.findViewById(R.id.viewpager);
		// The pages cannot be reached until the pager has its adapter.
		await(() -> pager.getAdapter() != null);
		// Page 2 holds the genre list, and idle lets the switch finish before its fragment is
		// fetched.
		pager.setCurrentItem(2);
		idle();
		final ListView genres = ((ListFragment) pager.getAdapter().instantiateItem(pager, 2)).getListView();
		await(() -> genres.getCount() > 0);
		// Every row whose category name equals the given genre is clicked, and a name not found
		// clicks nothing.
		for (int i = 0; i < genres.getCount(); i++)
			if (((Category) genres.getAdapter().getItem(i)).getName().equals(genre))
				genres.performItemClick(null, i, i);
		idle();
		return store;
	}

	@Test
	public void aGenreListsItsMoviesFilteredSortedAndAsAGrid() {
		MainMSVContainer store = openGenre("app://com.pelvatix.ams.tesla/store/801", "All");
		final MovieListFragment movies = (MovieListFragment) store.getSupportFragmentManager().findFragmentByTag("movies_fragment");
		await(() -> titles(movies.getListView()).startsWith("[Night Freight, Desert Signal, "));
		// All 11 movies of the genre are listed before any filter is applied.
		assertEquals(11, movies.getListView().getCount());

		movies.getView().findViewById(R.id.viewFilterItem).performClick();
		// A filter or sort takes two clicks: one opens the menu, and the next picks the item.
		movies.getView().findViewById(R.id.toRent).performClick();
		// The rent filter leaves three titles in the default order.
		await(() -> titles(movies.getListView()).equals("[Orbit of Ice, The Quiet Field, Old Trail West]"));

		movies.getView().findViewById(R.id.sortByItem).performClick();
		movies.getView().findViewById(R.id.sorttype_title).performClick();
		// Sorting by title reorders the same three titles alphabetically.
		await(() -> titles(movies.getListView()).equals("[Old Trail West, Orbit of Ice, The Quiet Field]"));

		movies.getView().findViewById(R.id.viewRepresentationStyle).performClick();
		// Switching to the grid keeps the filter and the sort, and the titles are now read from
		// the grid view.
		idle();
		assertEquals("[Old Trail West, Orbit of Ice, The Quiet Field]", titles((AbsListView) movies.getView().findViewById(R.id.gridview)));
	}

	@Test
	public void theUnratedFilterIsShownAndSelectedAgainWhenTheGenreIsReopened() {
		MainMSVContainer store = openGenre("app://com.pelvatix.ams.tesla/store/801", "All");
		final MovieListFragment movies = (MovieListFragment) store.getSupportFragmentManager().findFragmentByTag("movies_fragment");
		await(() -> movies.getListView().getCount() > 0);
		movies.getView().findViewById(R.id.viewFilterItem).performClick();
		// Picks the filter whose view id is R. The reopened genre is then expected to label it
		// UNRATED and keep it selected.
		movies.getView().findViewById(R.id.R).performClick();
		idle();

		// A second launch of the same store and genre; the filter chosen on the first launch must
		// still be in force.
		MainMSVContainer again = openGenre("app://com.pelvatix.ams.tesla/store/801", "All");
		final MovieListFragment reopened = (MovieListFragment) again.getSupportFragmentManager().findFragmentByTag("movies_fragment");
		assertEquals("UNRATED", ((TextView) reopened.getView().findViewById(R.id.filterItemText)).getText().toString());
		assertTrue(reopened.getView().findViewById(R.id.R).isSelected());
	}
}
