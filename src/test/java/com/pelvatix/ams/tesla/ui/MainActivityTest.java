/*
 * Tests the home screen: the featured gallery loads four posters and a tap opens a movie's
 * details, drawer tiles resolve to the store and personal media containers, and the settings menu
 * opens the preferences. It also checks the sign-in dialog for a valid user, an empty user name,
 * and a sub-account whose terms are not accepted. Each test starts from a freshly launched
 * MainActivity with the EULA accepted.
 */
package com.pelvatix.ams.tesla.ui;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ads.MovieAdGallery;
import com.pelvatix.mediamanager.MediaPreferenceActivity;
import com.pelvatix.sso.SsoService;

import org.junit.Before;
import org.junit.Test;

public class MainActivityTest extends AppTest {

	/**
	 * Launched fresh in setUp for each test.
	 */
	private MainActivity home;

	@Before
	public void setUp() {
		eulaAccepted();
		home = launch(new Intent(app(), MainActivity.class));
	}

	@Test
	public void theFeaturedGalleryShowsPostersAndATapOpensTheTitle() {
		final MovieAdGallery gallery = (MovieAdGallery) home.findViewById(R.id.promo);
		await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 4);
		final ImageView first = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		await(() -> first.getDrawable() instanceof BitmapDrawable);

		// The click at position 0 goes through the gallery's item listener, which starts the
		// details activity for that poster's title.
		gallery.performItemClick(first, 0, 0);
		Intent details = nextActivity();
		assertTrue(details.getData().toString().matches("app://com\\.pelvatix\\.ams\\.tesla/moviedetails/M100[1-4]"));
	}

	@Test
	public void theDrawerTilesOpenTheStoreAndTheLibrary() {
		// Tiles are found by their app URI tag. The started intent is resolved through the package
		// manager to check which activity handles it.
		View movies = home.findViewById(R.id.panelContent).findViewWithTag("app://com.pelvatix.ams.tesla/store/801");
		home.click(movies);
		Intent store = nextActivity();
		assertEquals(MainMSVContainer.class.getName(),
				app().getPackageManager().resolveActivity(store, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

		View photos = home.findViewById(R.id.panelContent).findViewWithTag("app://com.pelvatix.ams.tesla/personalhome/903");
		home.click(photos);
		assertEquals(MainMMOLContainer.class.getName(), app().getPackageManager()
				.resolveActivity(nextActivity(), PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	}

	@Test
	public void settingsOpensThePreferences() {
		choose(home, R.id.menuSettings);
		MediaPreferenceActivity settings = follow();
		assertNotNull(settings.findPreference("devicemgt"));
	}

	/** Signs in from the home screen's menu as the user. */
	public static void signIn(MainActivity home, String user) {
		choose(home, R.id.menuSignin);
		// Waits for the username field, not just a dialog, so the name goes into the sign-in form.
		await(() -> dialog() != null && dialog().findViewById(R.id.sso_username) != null);
		((EditText) dialog().findViewById(R.id.sso_username)).setText(user);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void signingInAcceptsTheTermsAndSaysSo() {
		// After alice enters, the terms of service are shown; accepting them completes sign-in
		// with its success message.
		signIn(home, "alice");
		await(() -> dialog().findViewById(R.id.webview) != null);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(app().getString(R.string.terms_of_service_title)));
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> texts(dialog().getWindow().getDecorView()).contains("Sign In Successful"));
		assertTrue(SsoService.isLoggedIn(home));
	}

	@Test
	public void anEmptyUserNameFailsWithItsMessage() {
		// The empty name is still submitted; the dialog shows the required field message and no
		// session is made.
		signIn(home, "");
		final String message = app().getString(R.string.error_sso_required_field_incomplete);
		await(() -> texts(dialog().getWindow().getDecorView()).contains(message));
		assertFalse(SsoService.isLoggedIn(home));
	}

	@Test
	public void aSubAccountWhoseTermsAreNotAcceptedIsToldToAskTheAccountOwner() {
		// Type S marks sam as a sub-account on the test server.
		server().store.setUserType("sam", "S");
		signIn(home, "sam");
		final String message = app().getString(R.string.tos_not_accepted_in_msv);
		await(() -> texts(dialog().getWindow().getDecorView()).contains(message));
	}
}
