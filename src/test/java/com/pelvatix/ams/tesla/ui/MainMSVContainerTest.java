/*
 * Opens the store container from a home-screen panel view found by its app URI tag. It then checks
 * the ViewPager of home categories on the movies and TV tabs, waiting on page texts because the
 * pages fill in after the adapter is set.
 */
package com.pelvatix.ams.tesla.ui;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;

import org.junit.Before;
import org.junit.Test;

public class MainMSVContainerTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
	}

	@Test
	public void theMoviesAndTvTabsPageThroughTheHomeCategories() {
		MainActivity home = launch(new Intent(app(), MainActivity.class));
		home.click(home.findViewById(R.id.panelContent).findViewWithTag("app://com.pelvatix.ams.tesla/store/801"));
		MainMSVContainer store = follow();
		final ViewPager pager = (ViewPager) store.findViewById(R.id.viewpager);
		await(() -> pager.getAdapter() != null && texts(pager).contains("Night Freight"));
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("[Featured, What's Hot, By Genre, Collections]", titles(pager));

		// Moving to the last page, index 3 of 4, makes the Collections page show its content.
		pager.setCurrentItem(3);
		await(() -> texts(pager).contains("What's New"));

		store.click(store.findViewById(R.id.tab_tvshows_id));
		await(() -> texts(pager).contains("Harbor Lights"));
		// The TV tab keeps the same four category titles as the movies tab.
		assertEquals("[Featured, What's Hot, By Genre, Collections]", titles(pager));
	}

	/**
	 * Builds the titles in list form, putting "[" before index 0 and ", " before each later one,
	 * so four pages give "[Featured, What's Hot, By Genre, Collections]".
	 */
	private static String titles(ViewPager pager) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			sb.append(i == 0 ? "[" : ", ").append(pager.getAdapter().getPageTitle(i));
		return sb.append("]").toString();
	}
}
