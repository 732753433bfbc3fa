/*
 * Opens an episode's details screen from its app URI and checks the title, season label, episode
 * number and SD and HD buy prices. It then checks that the series button starts the series screen
 * and finishes the episode screen.
 */
package com.pelvatix.ams.tesla.msv.details;

import static com.pelvatix.ams.tesla.Harness.*;
import static com.pelvatix.ams.tesla.msv.details.MovieDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;

import org.junit.Before;
import org.junit.Test;

public class TvEpisodeDetailsActivityTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
	}

	@Test
	public void anEpisodeShowsItsSeasonAndNumberAndLeadsToItsSeries() {
		final TvEpisodeDetailsActivity details = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/tvepisodedetails/E2202")));
		// The details load asynchronously, so the test waits for the title before it reads the
		// other fields.
		await(() -> "The Breakwater".equals(text(details, R.id.prog_title)));
		assertEquals("Season 2 ", text(details, R.id.tvepisode_season));
		assertEquals("2", text(details, R.id.tvepisode_number_info));
		assertEquals("$1.99 $2.99", text(details, R.id.price_buy_sd) + " " + text(details, R.id.price_buy_hd));

		details.findViewById(R.id.view_series_button).performClick();
		// The series URI reuses the episode id E2202.
		assertEquals("app://com.pelvatix.ams.tesla/tvseriesdetails/E2202", nextActivity().getData().toString());
		assertTrue(details.isFinishing());
	}
}
