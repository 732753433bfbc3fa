/*
 * Checks the My Library screen for a signed-in, paid account. After one title is bought and
 * another rented, each row shows its state text and a watch button, and the storage view reports
 * free space. A second test places two files named like downloads in the card folder and runs the
 * metadata sync service. It checks that the file with a known media id gets its catalogue data,
 * and that both files are listed as downloaded.
 */
package com.pelvatix.ams.tesla.msv;

import static com.pelvatix.ams.tesla.Harness.*;
import static com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest.buyAndRent;
import static com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest.signInPaid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class MyLibraryListFragmentTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
		// Both tests run as erin on a freshly reset store, with purchases paid for.
		signInPaid();
	}

	@Test
	public void myLibraryShowsTheBoughtAndRentedTitlesWithTheirStateButtonAndTheStorage() {
		buyAndRent();

		final MyLibraryActivity library = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/mylibrary")));
		assertTrue(texts(library).contains(app().getString(R.string.mytvshowandmovies)));
		final ListView list = ((MyLibraryListFragment) library.getSupportFragmentManager().findFragmentByTag("mylibrary_fragment")).getListView();
		// Two rows are expected: one bought title and one rented.
		await(() -> list.getCount() == 2);
		String rows = "";
		for (int i = 0; i < 2; i++) {
			// Rows are built straight from the adapter, so their texts and button can be read
			// without laying out the list.
			View row = list.getAdapter().getView(i, null, list);
			rows += texts(row);
			ImageView button = (ImageView) row.findViewById(R.id.btn_library);
			assertEquals(View.VISIBLE, button.getVisibility());
			// Both rows must show the drawable made from the watch resource.
			assertEquals(R.drawable.button_library_watch, shadowOf(button.getDrawable()).getCreatedFromResId());
		}
		// The bought title shows its duration and a purchase date made of two digits, two digits
		// and four digits.
		assertTrue(rows, rows.matches("(?s).*Clockwork Garden\nDuration: 93 mins\nPurchased: \\d\\d/\\d\\d/\\d{4}\n.*"));
		// The rental's expiry reads either a full 30 days or one minute less, to allow for time
		// passed since the rent.
		assertTrue(rows, rows.matches("(?s).*Night Freight\nDuration: 124 mins\nExpires in: (30 days|29 days 23 hrs 59 mins) \n.*"));

		library.findViewById(R.id.storagebutton).performClick();
		final View storage = library.findViewById(R.id.storageview);
		assertEquals(View.VISIBLE, storage.getVisibility());
		// The free space text arrives after the view is shown, so the test waits for it.
		await(() -> texts(storage).contains("Free "));
	}

	@Test
	public void aTitlesFileFoundOnTheCardAtTheStartGetsItsCatalogueData() throws IOException {
		File card = new File(MSVConstants.SDMediaDir);
		card.mkdirs();
		// Named as the app names a download: the title, then the media id (Clockwork Garden in SD).
		File known = new File(card, CommonUtils.GenerateAssetFileName("Clockwork Garden", "10061"));
		// A second file, with a media id the test does not expect the catalogue to know, must
		// still be listed.
		File unknown = new File(card, CommonUtils.GenerateAssetFileName("Unknown", "99991"));
		// 100 zero bytes each, which both rows report as 100.0Bytes.
		Files.write(known.toPath(), new byte[100]);
		Files.write(unknown.toPath(), new byte[100]);
		// setPackage limits the intent to this app's own service, which then syncs the metadata
		// for the files found.
		app().startService(new Intent("com.pelvatix.ams.tesla.service.download.action_all_metadata_sync").setPackage(app().getPackageName()));
		// The wait ends only once the library holds media id 10061 with its catalogue title.
		await(() -> MSVDatabaseAccessLayer.getInstance().getProductFromMyLibraryByMediaId("10061") != null
				&& "Clockwork Garden".equals(MSVDatabaseAccessLayer.getInstance().getProductFromMyLibraryByMediaId("10061").getTitle()));

		MyLibraryActivity library = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/mylibrary")));
		ListView list = ((MyLibraryListFragment) library.getSupportFragmentManager().findFragmentByTag("mylibrary_fragment")).getListView();
		String rows = "";
		for (int i = 0; i < list.getCount(); i++)
			rows += texts(list.getAdapter().getView(i, null, list));
		// The unknown file's row has no title and an empty duration. The known file carries its
		// title and 93 minutes. Both rows show No Rights.
		assertEquals("Duration:  mins\nNo Rights\nDownloaded - 100.0Bytes\nClockwork Garden\nDuration: 93 mins\nNo Rights\nDownloaded - 100.0Bytes\n", rows);
		// The app keeps the card folder's path for good, so later tests would find the files.
		known.delete();
		unknown.delete();
	}
}
