/*
 * Plays media through the app's players under Robolectric: a preview opened from the details
 * screen and streamed from the local server, a downloaded file in PreviewActivity, and a Secure
 * Media file that play refuses without rights. The second test saves a bookmark over a
 * half-written bookmark file. showSurface does the window's part of creating the player's surface,
 * calling surfaceCreated on each callback the player registered.
 */
package com.pelvatix.ams.tesla.drm.sm;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.drm.DRMManager;
import com.pelvatix.ams.tesla.drm.DrmTest;
import com.pelvatix.ams.tesla.drm.SMDRMManager;
import com.pelvatix.ams.tesla.msv.PreviewActivity;
import com.pelvatix.ams.tesla.msv.details.MovieDetailsActivity;
import com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest;
import com.pelvatix.ams.tesla.service.download.DownloadTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class MSCPlayerTest extends AppTest {

	/** The window shows the player's surface, as a device's does once the activity is up. */
	static void showSurface(Activity activity, int id) {
		SurfaceHolder holder = ((SurfaceView) activity.findViewById(id)).getHolder();
		// Robolectric's fake holder does not create the surface itself, so each registered
		// callback is told here that it exists.
		for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) activity.findViewById(id)).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
	}

	@Test
	public void aPreviewPlaysOverHttpALocalFileInThePreviewAndAProtectedFileIsRefusedWithoutRights() throws Exception {
		DownloadTest.device(DRMManager.DRM_SM);
		MovieDetailsActivity details = ProductDetailsControllerTest.open("M1001");
		details.findViewById(R.id.preview_img).performClick();
		// The preview click only asks for the player, with the preview's address in the fileName
		// extra; launch then runs it.
		Intent preview = nextActivity();
		assertEquals("http://localhost:18090/media/preview1001.mp4", preview.getStringExtra("fileName"));
		final MSCPlayer player = launch(preview);
		showSurface(player, R.id.SurfaceView);
		// The preview's length at the local server's rate.
		await(() -> ((TextView) player.findViewById(R.id.txtDuration)).getText().toString().equals("00:03"));

		String file = DrmTest.downloaded("Clo_M1006-SD.mp4");
		PreviewActivity local = launch(new Intent(app(), PreviewActivity.class).putExtra("url", file));
		ShadowVideoView video = shadowOf((VideoView) local.findViewById(R.id.videoSurface));
		assertEquals(file, video.getVideoPath());
		// START means the view was told to play the given path.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		SMDRMManager sm = (SMDRMManager) DRMManager.getDRMManager(app(), DRMManager.DRM_SM);
		// get() blocks until registration ends, so play is asked only after the device is
		// registered; with a null handler, no reply message is sent to this test.
		sm.registerDevice(null).get();
		// play answers with the insufficient-rights code, and after idling, no player activity has
		// been asked for.
		assertEquals(DRMManager.PLAY_INSUFFICIENT_PLAYBACK_RIGHTS, sm.play(file, details));
		idle();
		assertNull(nextActivity());
	}

	@Test
	public void aBookmarkIsSavedAgainAfterTheBookmarkFileWasLeftHalfWritten() throws Exception {
		File bookmarks = new File(app().getFilesDir(), "mm_msv_sm_bookmark.XML");
		// The file holds only the opening of a UserList, as if writing had stopped midway.
		// SetBookMarkPos must still save, and GetBookMarkPos must read back 42000 for that user
		// and path.
		Files.write(bookmarks.toPath(), "<UserList><USER><ID>local</ID>".getBytes("UTF-8"));
		BookMarkData.SetBookMarkPos(app(), "local", "/sdcard/a.mp4", 42000L);
		assertEquals(42000L, BookMarkData.GetBookMarkPos(app(), "local", "/sdcard/a.mp4"));
	}
}
