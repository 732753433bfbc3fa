/*
 * Follows one rating from a movie's details screen to the store and back. The user rates M1002 in
 * the large rating dialog and signs out from the home menu, which clears the local rating. The
 * user then signs in again as the same account, and the rating is read back from the local
 * database. Setup resets the test server's store, migrates the account and nulls the manager's
 * static instance field.
 */
package com.pelvatix.ams.tesla.userrating;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.WatchListFragmentTest;
import com.pelvatix.ams.tesla.msv.details.MovieDetailsActivity;
import com.pelvatix.ams.tesla.ui.MainActivity;
import com.pelvatix.sso.SsoService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class UserRatingManagerTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
		server().store.reset();
		SsoService.migrateAccount(app(), "erin", "", false);
		// The manager is a singleton holding the web client of the app it was first made in.
		ReflectionHelpers.setStaticField(UserRatingManager.class, "instance", null);
	}

	@Test
	public void aRatingGivenOnTheDetailsIsKeptByTheStoreAndComesBackAfterSigningInAgain() {
		final MovieDetailsActivity details = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/M1002")));
		await(() -> ((TextView) details.findViewById(R.id.prog_title)).getText().length() > 0);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP event at 0,0 is dispatched to the rating block as the tap that opens
		// the rating dialog.
		details.findViewById(R.id.ratingbar_block).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		WatchListFragmentTest.acceptTermsIfAsked();
		await(() -> dialog().isShowing() && dialog().findViewById(R.id.rating_bar_large) != null);
		((RatingBar) dialog().findViewById(R.id.rating_bar_large)).setRating(2);
		final RatingBar mine = (RatingBar) details.findViewById(R.id.user_ratingbar);
		// Setting the large bar to 2 must show on the details screen's own user bar, visible and
		// at rating 2.
		await(() -> mine.getVisibility() == View.VISIBLE && mine.getRating() == 2);

		MainActivity home = launch(new Intent(app(), MainActivity.class));
		choose(home, R.id.menuSignout);
		press(DialogInterface.BUTTON_POSITIVE);
		// Right after the sign-out confirmation, the local database holds no rating, 0f, for
		// M1002.
		assertEquals(0f, MSVDatabaseAccessLayer.getInstance().getMyRating("M1002"), 0);
		choose(home, R.id.menuSignin);
		await(() -> dialog() != null && dialog().findViewById(R.id.sso_username) != null);
		((EditText) dialog().findViewById(R.id.sso_username)).setText("erin");
		press(DialogInterface.BUTTON_POSITIVE);
		// Signing in as erin again brings back 2f, which comes from the store since the local
		// rating was cleared at sign-out.
		await(() -> MSVDatabaseAccessLayer.getInstance().getMyRating("M1002") == 2f);
	}
}
