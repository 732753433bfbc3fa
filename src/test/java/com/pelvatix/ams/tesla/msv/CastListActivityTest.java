/*
 * Drives the movie details screen to its cast list, and then to a search for a cast member's name,
 * and checks that the results arrive page by page. The results helper joins the titles of the
 * Product rows and skips any other rows. The test compares the number of titles in that joined
 * string.
 */
package com.pelvatix.ams.tesla.msv;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.msv.details.MovieDetailsActivity;

import org.junit.Before;
import org.junit.Test;

public class CastListActivityTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
	}

	/** The titles of the search results a list holds. */
	static String results(ListView list) {
		// The separator depends on the row index, not on whether a title was written before it. So
		// when row 0 is not a Product, the string begins with ", ". An empty list gives an empty
		// string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Product)
				sb.append(i == 0 ? "" : ", ").append(((Product) list.getItemAtPosition(i)).getTitle());
		return sb.toString();
	}

	@Test
	public void aNameFromTheCastSearchesForItsTitlesPageByPage() {
		final MovieDetailsActivity details = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/M1001")));
		await(() -> "The Long Harbor".equals(((TextView) details.findViewById(R.id.prog_title)).getText().toString()));
		details.findViewById(R.id.cast_layout).performClick();
		CastListActivity cast = follow();
		ListView names = (ListView) cast.findViewById(android.R.id.list);
		assertEquals(2, names.getCount());
		assertEquals("Ana Ruiz", names.getItemAtPosition(0));

		names.performItemClick(null, 0, 0);
		SearchActivity search = follow();
		final ListView list = (ListView) search.findViewById(android.R.id.list);
		// Splitting on the separator counts the titles, and 20 means the first page has loaded. On
		// an empty string, split still yields one element, so the wait cannot pass early.
		await(() -> results(list).split(", ").length == 20);
		// Selecting the last row scrolls to the end of the list, and the wait then expects the
		// total to grow from 20 to 27.
		list.setSelection(list.getCount() - 1);
		await(() -> results(list).split(", ").length == 27);
		// Iron Coast must not be among the results for this name, even after the second page.
		assertFalse(results(list).contains("Iron Coast"));
	}
}
