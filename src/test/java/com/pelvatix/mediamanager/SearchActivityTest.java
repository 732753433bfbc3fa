/*
 * Runs the music search screen on a query. It checks the listed matches, the saved recent-search
 * suggestion, playback started from a result, and the message shown when nothing matches.
 */
package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;

import org.junit.Test;

public class SearchActivityTest extends MediaTest {

	private static SearchActivity search(String query) {
		open("902");
		// setPackage keeps the ACTION_SEARCH intent resolving within this app's own package.
		return launch(new Intent(Intent.ACTION_SEARCH).setPackage(app().getPackageName()).putExtra(SearchManager.QUERY, query));
	}

	/**
	 * Scans every row of the suggestions provider for an exact match in its "query" column. A null
	 * cursor counts as no match. Try-with-resources closes the cursor on both returns and skips
	 * closing when it is null.
	 */
	private static boolean recent(String query) {
		try (Cursor c = app().getContentResolver().query(Uri.parse("content://" + SearchSuggestion.AUTHORITY + "/suggestions"),
				null, null, null, null)) {
			while (c != null && c.moveToNext())
				if (query.equals(c.getString(c.getColumnIndex("query"))))
					return true;
			return false;
		}
	}

	@Test
	public void matchingTracksAreListedAndATapPlaysOne() {
		SearchActivity search = search("night");
		ListView list = (ListView) search.findViewById(R.id.list);
		await(() -> list.getAdapter() != null);
		// "Night Owl" matches too, but is still being transcoded.
		assertEquals("Night Lights The Pelvatix - Road Songs\n", rows(list));
		// This is polled rather than asserted at once, so the suggestion only needs to be saved
		// before the wait ends.
		await(() -> recent("night"));

		tap(list, 0);
		assertEquals("Night Lights", FVApplication.audio.currentItem().title);
		assertEquals(AudioPlayer.class.getName(), nextActivity().getComponent().getClassName());
		// The player screen is already started, and the service flag is polled until it turns
		// true.
		await(() -> AudioPlayerService.isPlayerServiceRunning);
	}

	@Test
	public void anEmptyQueryFindsNothing() {
		SearchActivity search = search("");
		await(() -> search.findViewById(R.id.noresults).getVisibility() == View.VISIBLE);
		assertTrue(texts(search).contains("No matching music found."));
	}
}
