/*
 * Goes from an episode to its series page and checks the series header, the season selector and
 * the paged episode list. The series opens with three season buttons, the last one selected, and
 * three episodes. Choosing the second season loads 20 rows, then 22 after the last row is
 * selected.
 */
package com.pelvatix.ams.tesla.tvepisodes;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.details.TvEpisodeDetailsActivity;

import org.junit.Before;
import org.junit.Test;

public class TvSeriesDetailsActivityTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
	}

	@Test
	public void theSeriesPageShowsTheEpisodesSeasonBySeasonPageByPage() {
		final TvEpisodeDetailsActivity episode = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/tvepisodedetails/E2202")));
		await(() -> "The Breakwater".equals(((TextView) episode.findViewById(R.id.prog_title)).getText().toString()));
		episode.findViewById(R.id.view_series_button).performClick();
		final TvSeriesDetailsActivity series = follow();
		final ListView list = (ListView) series.findViewById(android.R.id.list);
		// The list and the series image load separately, so the wait covers both before the title
		// is read.
		await(() -> list.getCount() == 3 && ((ImageView) series.findViewById(R.id.tv_series_img)).getDrawable() instanceof BitmapDrawable);
		assertEquals("Harbor Lights", ((TextView) series.findViewById(R.id.series_title)).getText().toString());
		SeasonCountWidget seasons = (SeasonCountWidget) series.findViewById(R.id.seasonCountWidget);
		assertEquals(3, seasons.getChildCount());
		assertTrue(seasons.getChildAt(2).isSelected());

		seasons.getChildAt(1).performClick();
		await(() -> list.getCount() == 20);
		list.setSelection(19);
		await(() -> list.getCount() == 22);
		// Once the final page is in, the loading row is hidden.
		assertEquals(View.GONE, series.findViewById(R.id.tvlistings_itemLoading).getVisibility());
	}
}
