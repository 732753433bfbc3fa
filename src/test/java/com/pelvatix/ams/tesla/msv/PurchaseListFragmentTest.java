/*
 * Checks the store's purchases tab. After the paid account buys and rents, signing out leaves the
 * tab empty, and opening the tab asks for sign-in and then loads both titles again. The list is
 * then sorted by title and by release date, and a TV shows filter empties it. titles comes from
 * MovieListFragmentTest.
 */
package com.pelvatix.ams.tesla.msv;

import static com.pelvatix.ams.tesla.Harness.*;
import static com.pelvatix.ams.tesla.msv.MovieListFragmentTest.titles;
import static com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest.buyAndRent;
import static com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest.signInPaid;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainActivity;
import com.pelvatix.ams.tesla.ui.MainMSVContainer;

import org.junit.Before;
import org.junit.Test;

public class PurchaseListFragmentTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
		signInPaid();
	}

	@Test
	public void theTabSignsInAndListsThePurchasesAndRentalsWithFilterAndSort() {
		buyAndRent();

		// Signed out, the device forgets them; the tab signs in again and loads them.
		MainActivity home = launch(new Intent(app(), MainActivity.class));
		choose(home, R.id.menuSignout);
		// Confirms the sign-out in its dialog.
		press(DialogInterface.BUTTON_POSITIVE);
		MainMSVContainer store = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/store/805")));
		final PurchaseListFragment purchases = (PurchaseListFragment) store.getSupportFragmentManager().findFragmentByTag("purchases_fragment");
		final ListView list = purchases.getListView();
		// Right after launch, with the account signed out, the list holds nothing.
		assertEquals(0, list.getCount());
		// The sign-in dialog shows up some time after launch, so the test waits for its username
		// field.
		await(() -> dialog().findViewById(R.id.sso_username) != null);
		((EditText) dialog().findViewById(R.id.sso_username)).setText("erin");
		// Only the username is filled in before the positive button submits it.
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> list.getCount() == 2);

		purchases.getView().findViewById(R.id.sortByItem).performClick();
		purchases.getView().findViewById(R.id.sorttype_title).performClick();
		// Sorted by title, Clockwork Garden comes before Night Freight.
		assertEquals("[Clockwork Garden, Night Freight]", titles(list));
		purchases.getView().findViewById(R.id.sortByItem).performClick();
		purchases.getView().findViewById(R.id.sorttype_releasedate).performClick();
		// Sorted by release date the order flips, which tells the two sorts apart.
		assertEquals("[Night Freight, Clockwork Garden]", titles(list));

		purchases.getView().findViewById(R.id.viewFilterItem).performClick();
		purchases.getView().findViewById(R.id.TV_Shows).performClick();
		// Neither title is a TV show, so the filter leaves an empty list.
		assertEquals("[]", titles(list));
	}
}
