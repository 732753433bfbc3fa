/*
 * Opens a movie's details screen by app URI and checks the fields filled from the test server.
 * These are the title, year and genre, four prices, cast and director, rating, artwork, and the
 * more-like-this gallery, whose first item opens its own details. A second test sends the header
 * progress broadcasts by hand and checks the dialog they show and hide. text reads a TextView's
 * text by id.
 */
package com.pelvatix.ams.tesla.msv.details;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ads.MovieAdGallery;
import com.pelvatix.ams.tesla.ads.MovieAdItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MovieDetailsActivityTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aMovieShowsItsPricesPeopleRatingAndMoreLikeThis() {
		final MovieDetailsActivity details = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/M1001")));
		// Once the title has arrived, the other text fields are read without further waits.
		await(() -> "The Long Harbor".equals(text(details, R.id.prog_title)));
		assertEquals("2009 - Drama", text(details, R.id.prog_short_desc));
		// The prices in order are buy SD, buy HD, rent SD and rent HD.
		assertEquals("$14.99 $19.99 $3.99 $4.99", text(details, R.id.price_buy_sd) + " " + text(details, R.id.price_buy_hd) + " "
				+ text(details, R.id.price_rent_sd) + " " + text(details, R.id.price_rent_hd));
		assertEquals("Ana Ruiz; Tom Hale / Lena Park", text(details, R.id.castcrew_detail) + " / " + text(details, R.id.director_detail));
		// A delta of 0 asks for an exact rating of 4.
		assertEquals(4f, ((RatingBar) details.findViewById(R.id.community_ratingbar)).getRating(), 0);
		// The image arrives later than the text, so it has its own wait.
		await(() -> ((ImageView) details.findViewById(R.id.prog_img)).getDrawable() instanceof BitmapDrawable);

		final MovieAdGallery more = (MovieAdGallery) details.findViewById(R.id.more_like_this);
		await(() -> more.getAdapter() != null && more.getAdapter().getCount() == 3);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			titles.add(((MovieAdItem) more.getAdapter().getItem(i)).getTitle());
		// The gallery's order is not checked, so the titles are sorted before comparing.
		Collections.sort(titles);
		assertEquals("[Clockwork Garden, Night Freight, The Quiet Field]", titles.toString());
		more.performItemClick(null, 0, 0);
		// Clicking position 0 must open the details URI of whichever item sits there.
		assertEquals("app://com.pelvatix.ams.tesla/moviedetails/" + ((MovieAdItem) more.getAdapter().getItem(0)).getContentItemId(),
				nextActivity().getData().toString());
	}

	@Test
	public void theProgressShownForARequestIsHiddenWhenItFails() {
		final MovieDetailsActivity details = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/M1002")));
		await(() -> "Orbit of Ice".equals(text(details, R.id.prog_title)));
		// The extra's value is only carried along; the test checks that a dialog shows, not its
		// text.
		details.sendBroadcast(new Intent("com.pelvatix.msv.showHeaderProgress").putExtra("PROGRES_DIALOG_MSG_ID", 1393));
		idle();
		assertTrue(dialog().isShowing());
		details.sendBroadcast(new Intent("com.pelvatix.msv.hideHeaderProgress"));
		idle();
		// The hide broadcast closes the same dialog that the show broadcast opened.
		assertFalse(dialog().isShowing());
	}
}
