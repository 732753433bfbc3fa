/*
 * Runs downloads end to end against the local test server. A paid account buys a title, its media
 * is written to a .tmp file on the emulated card, and the DRM licence is refused. The queue item
 * is then paused, resumed, cancelled, paused by phone calls, or read back after a simulated
 * restart. device() sets preferences, storage, DRM and sign-in, and restart() drops the
 * DownloadManager singleton and its queue. state() gives -1 for a missing item.
 */
package com.pelvatix.ams.tesla.service.download;

import static com.pelvatix.ams.tesla.Harness.*;
import static com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest.open;
import static com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest.order;
import static com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest.shown;
import static com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest.signInPaid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.ListView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.drm.DRMManager;
import com.pelvatix.ams.tesla.drm.SMDRMManager;
import com.pelvatix.ams.tesla.msv.MyLibraryActivity;
import com.pelvatix.ams.tesla.msv.MyLibraryListFragment;
import com.pelvatix.ams.tesla.msv.WatchListFragmentTest;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.msv.data.WebCacheManager;
import com.pelvatix.ams.tesla.msv.details.MovieDetailsActivity;
import com.pelvatix.ams.tesla.ui.MainActivity;
import com.pelvatix.ams.tesla.ui.MainActivityTest;
import com.pelvatix.ams.tesla.utils.CommonUtils;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import server.LocalServer;

public class DownloadTest extends AppTest {

	/**
	 * A device with an SD card that has room and the given DRM, as the device DRM list set it, and a
	 * paid account signed in; the app's process is new (no download queue, no DRM client yet).
	 */
	public static void device(int drmType) {
		// commit() writes synchronously, so the flags are stored before restart() builds the
		// download manager below.
		app().getSharedPreferences("msv.pref", 0).edit().putBoolean("eulaAccepted", true)
				.putString("lastInstalledVersion", "1.0").putBoolean("deviceDRMSet", true).putInt("deviceDRMType", drmType).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1<<20 blocks (1,048,576) with 1<<19 (524,288) free and available, so the card
		// reports space for the downloads.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ReflectionHelpers.callStaticMethod(WebCacheManager.class, "checkCacheDirExist");
		restart();
		// The cached DRM client is dropped so that the next DRM use builds one for the type just
		// stored.
		ReflectionHelpers.setStaticField(DRMManager.class, "smDRMMgr", null);
		server().playback.reset();
		signInPaid();
	}

	/**
	 * The app's process starts again: the download queue is read back from its file (the download
	 * service the application starts makes it).
	 */
	static void restart() {
		// Nulling both the instance and the queue before getInstance() leaves no in-memory queue,
		// as in a new process.
		ReflectionHelpers.setStaticField(DownloadManager.class, "m_theInstance", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "m_theQueue", null);
		DownloadManager.getInstance();
	}

	@Before
	public void setUp() {
		device(DRMManager.DRM_SM);
	}

	/** Buys a title and taps Download on its details. */
	public static MovieDetailsActivity download(String contentId, String title) {
		// Waiting for the Download label keeps the click from landing while the button still
		// offers the purchase.
		MovieDetailsActivity details = order(contentId, R.id.purchase_button, "purchase \"" + title + "\"");
		await(() -> shown().contains("Thank you for purchasing " + title));
		final Button button = (Button) details.findViewById(R.id.purchase_button);
		await(() -> button.getText().toString().equals("Download"));
		button.performClick();
		return details;
	}

	static File partial(String contentId) {
		// Throws NullPointerException when no queue item exists for the id, so callers use it only
		// while the item is queued.
		return new File(CommonUtils.getAbsoluteStorageDir(), DownloadManager.getInstance().getItemForContentId(contentId).getDestFilename() + ".tmp");
	}

	@Test
	public void aBoughtTitleIsDownloadedToTheCardItsLicenceRefusedAndTheDownloadCancelled() throws Exception {
		final MovieDetailsActivity details = download("M1006", "Clockwork Garden");
		await(() -> texts(details).contains(app().getString(R.string.IDS_ERROR_GET_DRM_FAILED)));
		assertEquals("Retry", ((Button) details.findViewById(R.id.purchase_button)).getText().toString());
		File file = partial("M1006");
		// The partial file matches the server's SD media byte for byte, so the transfer finished
		// even though the licence was refused.
		assertArrayEquals(new URL(LocalServer.BASE + "media/download/M1006-SD.mp4").openStream().readAllBytes(), Files.readAllBytes(file.toPath()));

		details.findViewById(R.id.more_info).performClick();
		assertTrue(shown().contains(SMDRMManager.getErrorReasonMsgStr(DRMManager.GET_LICENSE_INSUFFICIENT_RIGHTS)));
		press(DialogInterface.BUTTON_POSITIVE);

		// In the error state the rent button reads Cancel; confirming removes the item and deletes
		// its .tmp file.
		final Button cancel = (Button) details.findViewById(R.id.rent_button);
		assertEquals("Cancel", cancel.getText().toString());
		cancel.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> DownloadManager.getInstance().getItemForContentId("M1006") == null);
		assertFalse(file.exists());
	}

	@Test
	public void aSubscriberDownloadsAPremiumTitleItsLicenceIsRefusedAndItLeavesMyLibraryAndTheCardOnceTheSubscriptionEnds()
			throws Exception {
		// Marks erin as a subscriber, so the purchase button fetches the SUB media for M1101.
		server().store.setSubscriber("erin", true);
		final MovieDetailsActivity details = open("M1101");
		details.findViewById(R.id.purchase_button).performClick();
		WatchListFragmentTest.acceptTermsIfAsked();
		await(() -> texts(details).contains(app().getString(R.string.IDS_ERROR_GET_DRM_FAILED)));
		assertTrue(server().playback.fetches().contains("M1101-SUB.mp4"));
		// No licence is granted here, so no download finishes: it is cancelled, and the title's file
		// put on the card as a finished download leaves it; the app's start lists it in My Library.
		details.findViewById(R.id.rent_button).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> DownloadManager.getInstance().getItemForContentId("M1101") == null);
		// The 100-byte file is placed under the name of a finished subscription download of Desert
		// Signal. The full metadata sync then lists M1101 in My Library with product SSD1101.
		final File file = new File(MSVConstants.SDMediaDir, CommonUtils.GenerateAssetFileNameForSub("Desert Signal", "M1101"));
		Files.write(file.toPath(), new byte[100]);
		app().startService(new Intent(MetaDataSyncService.ACTION_ALL_METADATA_SYNC).setPackage(app().getPackageName()));
		await(() -> MSVDatabaseAccessLayer.getInstance().getProductFromMyLibraryByContentId("M1101") != null
				&& "SSD1101".equals(MSVDatabaseAccessLayer.getInstance().getProductFromMyLibraryByContentId("M1101").getSubscriptionSDProductId()));

		// With the subscription ended, signing out and in again triggers removal of the library
		// entry and the card file.
		server().store.setSubscriber("erin", false);
		MainActivity home = launch(new Intent(app(), MainActivity.class));
		choose(home, R.id.menuSignout);
		press(DialogInterface.BUTTON_POSITIVE);
		MainActivityTest.signIn(home, "erin");
		// At the next sign-in, the title leaves My Library and the card.
		await(() -> MSVDatabaseAccessLayer.getInstance().getProductFromMyLibraryByContentId("M1101") == null && !file.exists());
	}

	static int state(String contentId) {
		DownloadItem item = DownloadManager.getInstance().getItemForContentId(contentId);
		// Returning -1 lets a wait poll before the item is queued, or after it is removed, without
		// a null check.
		return item == null ? -1 : item.getStateID();
	}

	static boolean transferring(String contentId) {
		return state(contentId) == DownloadItem.REQUESTING_STATE || state(contentId) == DownloadItem.DOWNLOADING_STATE;
	}

	static int error(String contentId) {
		// Unlike state(), this throws when the item is absent.
		return DownloadManager.getInstance().getItemForContentId(contentId).getErrorStatus();
	}

	@Test
	public void aDownloadIsPausedAndResumedFromMyLibrary() {
		// The held request keeps the item in REQUESTING, so the pause press acts on a live
		// transfer.
		server().playback.hold(true);
		download("M1006", "Clockwork Garden");
		await(() -> state("M1006") == DownloadItem.REQUESTING_STATE);
		MyLibraryActivity library = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/mylibrary")));
		final ListView list = ((MyLibraryListFragment) library.getSupportFragmentManager().findFragmentByTag("mylibrary_fragment")).getListView();
		await(() -> list.getCount() == 1);
		// A fresh row view is taken for each press so that its button reflects the current state:
		// the first press pauses and the second resumes.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_library).performClick();
		await(() -> state("M1006") == DownloadItem.PAUSED_STATE);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_library).performClick();
		await(() -> state("M1006") == DownloadItem.REQUESTING_STATE);
		server().playback.hold(false);
		await(() -> error("M1006") == DownloadItem.ERR_GET_DRM_LICENSE_FAILED);
	}

	@Test
	public void theQueueOutlivesARestartAndAFinishedTransferIsNotFetchedAgain() throws Exception {
		download("M1006", "Clockwork Garden");
		// Without a hold, the transfer completes and the refused licence leaves the item paused
		// with a full .tmp file.
		await(() -> state("M1006") == DownloadItem.PAUSED_STATE);
		long length = partial("M1006").length();
		restart();
		// The queue read back starts the title again: only its last byte is asked for before the
		// licence is asked for again.
		await(() -> state("M1006") == DownloadItem.PAUSED_STATE && server().playback.fetches().size() == 2);
		// Only a range from the last byte is asked for. With a 1000-byte file, for example, the
		// second fetch is bytes=999-, and the file keeps its length.
		assertEquals(Arrays.asList("M1006-SD.mp4", "M1006-SD.mp4 bytes=" + (length - 1) + "-"), server().playback.fetches());
		assertEquals(length, partial("M1006").length());
	}

	@Test
	public void aCallPausesTheQueueAndItsEndResumesEveryDownloadItPaused() {
		server().playback.hold(true);
		download("M1006", "Clockwork Garden");
		await(() -> state("M1006") == DownloadItem.REQUESTING_STATE);
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses the active transfer. M1004, bought while the call is off-hook, is paused
		// too, and going idle resumes both.
		Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		await(() -> state("M1006") == DownloadItem.PAUSED_STATE);
		download("M1004", "Night Freight");
		await(() -> state("M1004") == DownloadItem.REQUESTING_STATE);
		Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		await(() -> state("M1004") == DownloadItem.PAUSED_STATE);
		Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		await(() -> state("M1004") == DownloadItem.REQUESTING_STATE && state("M1006") == DownloadItem.REQUESTING_STATE);
		// The transfers end before the next test.
		server().playback.hold(false);
		// Waiting for both items to stop transferring keeps their requests from running into the
		// next test.
		await(() -> server().playback.fetches().contains("M1004-SD.mp4") && !transferring("M1004") && !transferring("M1006"));
	}
}
