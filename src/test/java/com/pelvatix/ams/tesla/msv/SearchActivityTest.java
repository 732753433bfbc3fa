/*
 * Types words into the search screen and checks the live results, the type filter dialog, opening
 * a result, and the list hiding once the words are cleared. results comes from
 * CastListActivityTest.
 */
package com.pelvatix.ams.tesla.msv;

import static com.pelvatix.ams.tesla.Harness.*;
import static com.pelvatix.ams.tesla.msv.CastListActivityTest.results;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;

import org.junit.Before;
import org.junit.Test;

public class SearchActivityTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
	}

	@Test
	public void wordsFindTitlesOfTheChosenTypesAndAResultOpensItsDetails() {
		SearchActivity search = launch(new Intent(app(), SearchActivity.class).putExtra("request", 702));
		final ListView list = (ListView) search.findViewById(android.R.id.list);
		EditText words = (EditText) search.findViewById(R.id.search_text);
		words.setText("night");
		// Typing alone starts the search. The wait covers both the list becoming visible and all
		// four matches, episodes included.
		await(() -> list.getVisibility() == View.VISIBLE
				&& results(list).equals("Harbor Lights S1E05, Night Freight, Night Shift S1E01, Night Shift S1E02"));

		search.findViewById(R.id.search_filterbar_show_option).performClick();
		idle();
		ListView types = ((AlertDialog) dialog()).getListView();
		// Toggles the options at positions 1, 2 and 3, leaving only the first. The result and the
		// label checked below show that this option is Movies.
		for (int i = 1; i < 4; i++)
			types.performItemClick(types.getChildAt(i), i, i);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Night Freight", results(list));
		assertEquals("Movies", texts(search.findViewById(R.id.search_filterbar_sort_txt)).trim());

		list.performItemClick(null, 0, 0);
		// The single remaining result opens the details of M1004 through an app URI.
		assertEquals("app://com.pelvatix.ams.tesla/moviedetails/M1004", nextActivity().getData().toString());

		words.setText("");
		idle();
		// An empty query makes the list INVISIBLE rather than showing an empty list.
		assertEquals(View.INVISIBLE, list.getVisibility());
	}
}
