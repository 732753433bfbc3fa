/*
 * Tests streaming into the Player activity. After a title is bought on an SM-DRM device, Watch Now
 * starts the player, which shows the DRM message for insufficient playback rights. A local
 * SMBOOKMARK broadcast then makes the player store the position on the server for the signed-in
 * user. A second test sends the video info broadcast before the surface exists and checks that
 * creating the surface then starts playback.
 */
package com.pelvatix.ams.tesla.service.streaming;

import static com.pelvatix.ams.tesla.Harness.*;
import static com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest.order;
import static com.pelvatix.ams.tesla.msv.details.ProductDetailsControllerTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.SeekBar;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.drm.DRMManager;
import com.pelvatix.ams.tesla.drm.SMDRMManager;
import com.pelvatix.ams.tesla.msv.details.MovieDetailsActivity;
import com.pelvatix.ams.tesla.service.download.DownloadTest;
import com.telvinex.player.Player;

import org.junit.Test;

public class StreamingManagerTest extends AppTest {

	@Test
	public void aBoughtTitleStreamsIntoThePlayerWhichShowsTheRefusedRightsAndSavesItsBookmark() {
		// device() sets up the card, the SM DRM type and a signed-in paid account before the
		// purchase.
		DownloadTest.device(DRMManager.DRM_SM);
		MovieDetailsActivity details = order("M1006", R.id.purchase_button, "purchase \"Clockwork Garden\"");
		await(() -> shown().contains("Thank you for purchasing Clockwork Garden"));
		final Button watch = (Button) details.findViewById(R.id.rent_button);
		await(() -> watch.getText().toString().equals("Watch Now"));
		watch.performClick();
		// The player starts after the click, so the test waits until an activity start is recorded
		// before following it.
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Player player = follow();
		await(() -> dialog() != null && dialog().isShowing()
				&& shown().contains(SMDRMManager.getErrorReasonMsgStr(DRMManager.PLAY_HLS_INSUFFICIENT_PLAYBACK_RIGHT)));

		// The player keeps the position of the stream it plays with the store.
		Intent bookmark = new Intent("SMBOOKMARK").putExtra("DeviceID", "D1").putExtra("StartTime", 42000L)
				.putExtra("Reason", "pause").putExtra("VideoURL", "http://localhost:18090/media/download/M1006-SD.m3u8");
		LocalBroadcastManager.getInstance(player).sendBroadcast(bookmark);
		// The StartTime extra, 42000, is expected unchanged as erin's stored position for M1006.
		await(() -> Long.valueOf(42000).equals(server().playback.position("erin", "M1006")));
	}

	@Test
	public void videoInfoThatComesBeforeTheSurfaceStartsPlaybackOnceTheSurfaceIsCreated() {
		// The broadcast action below ends with the same 42 passed as IntentInfo, which ties the
		// video info to this player.
		Player player = launch(new Intent(app(), Player.class).putExtra("IntentInfo", "42"));
		LocalBroadcastManager.getInstance(player).sendBroadcast(new Intent("com.mmi.VideoInfo42")
				.putExtra("fileName", "http://localhost:18090/media/download/M1006-SD.m3u8"));
		idle();

		SurfaceView surface = (SurfaceView) player.findViewById(R.id.mSurfaceView1);
		// surfaceCreated is invoked directly with the view's holder, in place of the system
		// callback.
		player.surfaceCreated(surface.getHolder());
		// playVideo attaches the seek bar listener once a player exists.
		SeekBar seek = (SeekBar) player.findViewById(R.id.seekVideo);
		assertNotNull(shadowOf(seek).getOnSeekBarChangeListener());
	}
}
