package com.pelvatix.ams.tesla.service.download;

import static com.pelvatix.ams.tesla.Harness.*;
import static com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest.order;
import static com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Button;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.drm.DRMManager;
import com.pelvatix.ams.tesla.drm.SMDRMManager;
import com.pelvatix.ams.tesla.msv.data.WebCacheManager;
import com.pelvatix.ams.tesla.msv.details.MovieDetailsActivity;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.sso.SsoService;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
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
		app().getSharedPreferences("msv.pref", 0).edit().putBoolean("eulaAccepted", true)
				.putString("lastInstalledVersion", "1.0").putBoolean("deviceDRMSet", true).putInt("deviceDRMType", drmType).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ReflectionHelpers.callStaticMethod(WebCacheManager.class, "checkCacheDirExist");
		restart();
		ReflectionHelpers.setStaticField(DRMManager.class, "smDRMMgr", null);
		server().store.reset();
		server().playback.reset();
		server().store.setPaid("erin", true);
		SsoService.migrateAccount(app(), "erin", "", false);
	}

	/** The app's process starts again: the download queue is read back from its file. */
	static void restart() {
		ReflectionHelpers.setStaticField(DownloadManager.class, "m_theInstance", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "m_theQueue", null);
	}

	@Before
	public void setUp() {
		device(DRMManager.DRM_SM);
	}

	/** Buys a title and taps Download on its details. */
	public static MovieDetailsActivity download(String contentId, String title) {
		MovieDetailsActivity details = order(contentId, R.id.purchase_button, "purchase \"" + title + "\"");
		await(() -> shown().contains("Thank you for purchasing " + title));
		final Button button = (Button) details.findViewById(R.id.purchase_button);
		await(() -> button.getText().toString().equals("Download"));
		button.performClick();
		return details;
	}

	static File partial(String contentId) {
		return new File(CommonUtils.getAbsoluteStorageDir(), DownloadManager.getInstance().getItemForContentId(contentId).getDestFilename() + ".tmp");
	}

	@Test
	public void aBoughtTitleIsDownloadedToTheCardItsLicenceRefusedAndTheDownloadCancelled() throws Exception {
		final MovieDetailsActivity details = download("M1006", "Clockwork Garden");
		await(() -> texts(details).contains(app().getString(R.string.IDS_ERROR_GET_DRM_FAILED)));
		assertEquals("Retry", ((Button) details.findViewById(R.id.purchase_button)).getText().toString());
		File file = partial("M1006");
		assertArrayEquals(new URL(LocalServer.BASE + "media/download/M1006-SD.mp4").openStream().readAllBytes(), Files.readAllBytes(file.toPath()));

		details.findViewById(R.id.more_info).performClick();
		assertTrue(shown().contains(SMDRMManager.getErrorReasonMsgStr(DRMManager.GET_LICENSE_INSUFFICIENT_RIGHTS)));
		press(DialogInterface.BUTTON_POSITIVE);

		final Button cancel = (Button) details.findViewById(R.id.rent_button);
		assertEquals("Cancel", cancel.getText().toString());
		cancel.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> DownloadManager.getInstance().getItemForContentId("M1006") == null);
		assertFalse(file.exists());
	}
}
