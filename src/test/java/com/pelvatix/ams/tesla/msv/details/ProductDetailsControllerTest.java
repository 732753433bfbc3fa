package com.pelvatix.ams.tesla.msv.details;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.WatchListFragmentTest;
import com.pelvatix.ams.tesla.msv.data.WebCacheManager;
import com.pelvatix.sso.SsoService;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ProductDetailsControllerTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
		server().store.reset();
		SsoService.migrateAccount(app(), "erin", "", false);
	}

	/** A new store whose account erin, with its purchases paid for, is signed in. */
	public static void signInPaid() {
		server().store.reset();
		server().store.setPaid("erin", true);
		SsoService.migrateAccount(app(), "erin", "", false);
	}

	/** The paid account buys Clockwork Garden and rents Night Freight. */
	public static void buyAndRent() {
		order("M1006", R.id.purchase_button, "purchase \"Clockwork Garden\"");
		await(() -> shown().contains("Thank you for purchasing Clockwork Garden"));
		order("M1004", R.id.rent_button, "rent \"Night Freight\"");
		await(() -> shown().contains("Thank you for renting Night Freight"));
	}

	/** Buys (purchase_button) or rents (rent_button) a title sold in SD only, paid or not. */
	public static MovieDetailsActivity order(String contentId, int button, String what) {
		MovieDetailsActivity details = open(contentId);
		details.findViewById(button).performClick();
		confirm(what);
		return details;
	}

	public static MovieDetailsActivity open(String contentId) {
		// A reload that ends while the buy or rent dialogs are open resets the product chosen: let
		// every download of the details and the start-up sync of the signed-in user end and reach the
		// screen first. The host counts a broadcast as sent before it posts it to the receivers, at
		// times long before: a receiver of the test's tells when they have them all, and a round of
		// the main looper that sends nothing more, that the screen has taken them in.
		final String fetched = "com.pelvatix.ams.tesla.service.download.action_movie_product_data_fetch_completed";
		final String purchasesSynced = "com.pelvatix.ams.tesla.service.download.action_purchase_list_sync_completed";
		final String watchListSynced = "com.pelvatix.ams.tesla.service.download.action_watch_list_sync_completed";
		final int[] received = {sent(fetched, purchasesSynced, watchListSynced)};
		BroadcastReceiver counter = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received[0]++;
			}
		};
		IntentFilter ends = new IntentFilter(fetched);
		ends.addAction(purchasesSynced);
		ends.addAction(watchListSynced);
		app().registerReceiver(counter, ends);
		final MovieDetailsActivity details = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/moviedetails/" + contentId)));
		await(() -> ((TextView) details.findViewById(R.id.prog_title)).getText().length() > 0);
		final int[] sentBefore = {-1};
		await(() -> {
			int all = shadowOf(app()).getBroadcastIntents().size();
			boolean quiet = all == sentBefore[0];
			sentBefore[0] = all;
			return quiet && received[0] == sent(fetched, purchasesSynced, watchListSynced)
					&& sent("com.pelvatix.msv.loadingproductdetails") == sent(fetched)
					&& sent(purchasesSynced) > 0 && sent(watchListSynced) > 0;
		});
		app().unregisterReceiver(counter);
		return details;
	}

	/** The broadcasts with these actions that the app has sent. */
	static int sent(String... actions) {
		List<String> wanted = Arrays.asList(actions);
		int n = 0;
		List<Intent> intents = shadowOf(app()).getBroadcastIntents();
		// The app's threads add to the list while it is read.
		synchronized (intents) {
			for (Intent intent : intents)
				if (wanted.contains(intent.getAction()))
					n++;
		}
		return n;
	}

	public static String shown() {
		return texts(dialog().getWindow().getDecorView());
	}

	/** Goes on past the notice that a device without DRM cannot download, then confirms. */
	public static void confirm(String what) {
		if (shown().contains(app().getString(R.string.no_drm_download_on_device)))
			press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shown(), shown().contains("You are about to " + what));
		press(DialogInterface.BUTTON_POSITIVE);
		WatchListFragmentTest.acceptTermsIfAsked();
	}

	private static void buyInHd(MovieDetailsActivity details) {
		details.findViewById(R.id.purchase_button).performClick();
		android.widget.ListView options = ((AlertDialog) dialog()).getListView();
		assertEquals("HD Price: $19.99", options.getAdapter().getItem(1).toString());
		options.performItemClick(null, 1, 1);
		idle();
		assertTrue(shown().contains(app().getString(R.string.msv_hd_realhd_yes)));
		press(DialogInterface.BUTTON_NEUTRAL);
		confirm("purchase \"The Long Harbor\"");
	}

	@Test
	public void buyingInHdIsRefusedUntilTheAccountPaysThenTheTitleIsInThePurchases() {
		MovieDetailsActivity details = open("M1001");
		buyInHd(details);
		await(() -> shown().contains(app().getString(R.string.ids_failed_payment_options_not_set)));
		assertTrue(MSVDatabaseAccessLayer.getInstance().getPurchaseList().isEmpty());

		server().store.setPaid("erin", true);
		buyInHd(details);
		await(() -> shown().contains("Thank you for purchasing The Long Harbor"));
		await(() -> MSVDatabaseAccessLayer.getInstance().getPurchaseList().size() == 1);
		assertEquals("PHD1001", MSVDatabaseAccessLayer.getInstance().getPurchaseList().get(0).getProductId());
		final Button buy = (Button) details.findViewById(R.id.purchase_button);
		await(() -> buy.getText().toString().equals("Download"));
	}

	@Test
	public void aPaidRentalIsDownloadedToAnyDeviceOrOnlyThisOne() {
		// A device with an SD card (the web cache then lives on it).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReflectionHelpers.callStaticMethod(WebCacheManager.class, "checkCacheDirExist");
		server().store.setPaid("erin", true);
		MovieDetailsActivity details = order("M1002", R.id.rent_button, "rent \"Orbit of Ice\"");
		await(() -> shown().contains("Thank you for renting Orbit of Ice"));
		final Button download = (Button) details.findViewById(R.id.purchase_button);
		await(() -> download.getText().toString().equals("Download"));

		// The device's DRM as the DRM service would have set it: SecureMedia.
		app().getSharedPreferences("msv.pref", 0).edit().putBoolean("deviceDRMSet", true).putInt("deviceDRMType", 1).commit();
		download.performClick();
		await(() -> dialog().isShowing() && dialog().findViewById(R.id.onThisDevice) != null);
		assertTrue(shown().contains("Download this title to any device to enjoy within next 24 hours."));
		assertTrue(shown().contains("Download this title to only this device to enjoy anytime before "));
	}

	@Test
	public void aComingBlackoutIsAcceptedBeforeBuyingNotRentingAndACurrentOneStopsBoth() {
		MovieDetailsActivity details = open("M1007");
		details.findViewById(R.id.purchase_button).performClick();
		((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
		idle();
		assertTrue(shown().contains(app().getString(R.string.msv_blackout_title)));
		assertTrue(shown().contains(app().getString(R.string.msv_blackout_txt_withstartdate, "2030-06-01")));
		press(DialogInterface.BUTTON_POSITIVE);
		confirm("purchase \"Iron Coast\"");

		details.findViewById(R.id.rent_button).performClick();
		((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
		idle();
		confirm("rent \"Iron Coast\"");

		open("M1008").findViewById(R.id.purchase_button).performClick();
		assertTrue(shown().contains("Movie Currently Unavailable"));
		assertTrue(shown().contains(app().getString(R.string.msv_blackout_active_on_download_withenddate, "2030-06-01")));
	}
}
