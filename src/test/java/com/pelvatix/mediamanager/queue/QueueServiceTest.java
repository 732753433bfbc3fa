/*
 * Checks the queue's retry alarms through Robolectric's AlarmManager shadow. A failed upload
 * schedules the upload-retry action and succeeds when that alarm fires after its file is filled
 * in. An upload over the vault's space posts error notification 12 and schedules nothing. A
 * download that cannot be written is retried three times by its own alarm, then dropped without
 * any notification.
 */
package com.pelvatix.mediamanager.queue;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Window;

import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.mediamanager.MediaTest;
import com.pelvatix.sso.SsoService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QueueServiceTest extends MediaTest {

	/**
	 * Fetched once when the class loads and shared by all three tests.
	 */
	private static final NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

	/** The retry alarm the queue set, once set. */
	private static ShadowAlarmManager.ScheduledAlarm retryAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// peekNextScheduledAlarm leaves the alarm scheduled, so it can be read once to wait and
		// again to return it.
		await(() -> alarms.peekNextScheduledAlarm() != null);
		return alarms.peekNextScheduledAlarm();
	}

	private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		// Firing only sends the alarm's PendingIntent. idle() lets the main looper run the work
		// that this starts.
		idle();
	}

	@Test
	public void aFailedUploadWaitsForTheUploadRetryAlarmAndThenGoesAgain() throws IOException {
		open("903");
		// The gallery's photo is still empty when it is shared: the media service refuses the bytes.
		Uri photo = gallery("late.jpg", "image/jpeg", new byte[0]);
		share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo));
		ShadowAlarmManager.ScheduledAlarm retry = retryAlarm();
		// The saved intent carries the upload-retry action, which is distinct from the
		// download-retry action checked further down.
		assertEquals("com.pelvatix.mediamanager.action_queue_upload_retry", shadowOf(retry.operation).getSavedIntent().getAction());
		// Notification 10 stays up while the item waits in the queue for its retry.
		assertNotNull(shadowOf(notes).getNotification(10));

		// Writes real bytes to DCIM/late.jpg, the same name the gallery URI was made with, before
		// the retry fires.
		Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/late.jpg").toPath(), photo("sand.jpg"));
		fire(retry);
		await(() -> shadowOf(notes).getNotification(10) == null);
		assertEquals(1, server().media.records(SsoService.getUserName(app())));
	}

	@Test
	public void anUploadPastTheVaultsSpaceIsNotRetriedAndItsErrorNotificationOpensTheUploadQueue() throws IOException {
		open("903");
		// 300 * 1024 = 307200 zero bytes, which the server answers as past the vault's space, as
		// the messages below show.
		Uri big = gallery("panorama.jpg", "image/jpeg", new byte[300 * 1024]);
		share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, big));
		await(() -> shadowOf(notes).getNotification(12) != null);
		Notification error = shadowOf(notes).getNotification(12);
		assertEquals("Media Upload Error", error.tickerText.toString());
		assertEquals("Media Upload Error. Your media storage is full", ShadowToast.getTextOfLatestToast());
		assertEquals(QueueUploadItemList.class.getName(), shadowOf(error.contentIntent).getSavedIntent().getComponent().getClassName());
		// No alarm is scheduled, so a full vault is not retried.
		assertNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		// Upload queue 0L is left empty, so the item was removed rather than kept for later.
		assertEquals(0, new QueueDataManager(app()).getItemCount(0L));
	}

	@Test
	public void aDownloadThatCannotBeStoredIsRetriedByTheDownloadAlarmThenDroppedLeavingUploadsAlone() {
		MainMMOLContainer library = open("902");
		// Row 2 of list 3 opens an album whose tracks then fill the list, starting with Night
		// Lights.
		tap(list(library, 3), 2);
		await(() -> rows(list(library, 3)).startsWith("Night Lights"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Menu item 8 on row 0 queues just the Night Lights track for download.
		library.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(8, list(library, 3), 0));
		// The first failure and three retries, each set off by the download queue's own alarm.
		for (int failures = 1; failures <= 3; failures++) {
			ShadowAlarmManager.ScheduledAlarm retry = retryAlarm();
			assertEquals("com.pelvatix.mediamanager.action_queue_download_retry", shadowOf(retry.operation).getSavedIntent().getAction());
			assertEquals(app().getString(com.pelvatix.ams.tesla.R.string.storagewriteerror), ShadowToast.getTextOfLatestToast());
			fire(retry);
		}
		QueueDataManager queue = new QueueDataManager(app());
		// The item leaves queue 1L after the last fired retry fails. It is polled because that
		// removal follows the alarm's work.
		await(() -> queue.getItemCount(1L) == 0);
		assertNull(shadowOf(notes).getNotification(12));
		// No notification of any kind is left, the upload error included.
		assertTrue(shadowOf(notes).getAllNotifications().isEmpty());
	}
}
