/*
 * Drives album downloads from the music list's context menu into the download queue screen.
 * Finished tracks land as MP3 files under Media Manager/audio and play with no network. Failed
 * ones show "Retry in 5 min" and can be retried or cancelled, and deleting a row removes its file.
 * An album larger than the free space is refused. The file checks pair the ids with titles: T101
 * is Morning Drive, T102 Open Highway and T103 Night Lights.
 */
package com.pelvatix.mediamanager.queue;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.mediamanager.AudioPlayer;
import com.pelvatix.mediamanager.MediaTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class QueueDownloadItemListTest extends MediaTest {

	/** A downloaded track's file on the device. */
	private static File track(String id) {
		return new File(Environment.getExternalStorageDirectory(), "Media Manager/audio/" + id + ".mp3");
	}

	/** Asks to download the music tab's album at that row, and confirms. */
	public static void download(MainMMOLContainer library, int album) {
		// Menu item 7 on the chosen row of list 3 asks for the download. The confirm dialog must
		// be showing before its positive button is pressed.
		library.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(7, list(library, 3), album));
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(app().getString(R.string.queue_download_confirm)));
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void anAlbumsTracksDownloadToTheDeviceThenPlayThereAndAreDeleted() throws IOException {
		MainMMOLContainer library = open("902");
		download(library, 2);
		NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 11 must be posted before the queue screen is opened and its rows are read.
		await(() -> shadowOf(notes).getNotification(11) != null);

		// Row 0 of list 3 opens the download queue screen.
		tap(list(library, 3), 0);
		QueueDownloadItemList downloads = follow();
		ListView list = (ListView) downloads.findViewById(R.id.list);
		await(() -> queueRows(list).equals("Night Lights\nDownloaded\nOpen Highway\nDownloaded\nMorning Drive\nDownloaded\n"));
		// The expected bytes are read from the stub server's data, by a path relative to the
		// working directory.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/audio/open_highway.mp3").toPath()),
				Files.readAllBytes(track("T102").toPath()));

		// Off the network, a downloaded track plays from the device.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
		tap(list, 1);
		// The tap starts the player service, and runStartedServices runs it before the player
		// screen is followed.
		runStartedServices();
		AudioPlayer player = follow();
		// The init spinner has to be gone and the seek bar past 0, which shows playback actually
		// advanced.
		await(() -> player.findViewById(R.id.progress_init).getVisibility() == View.GONE
				&& ((SeekBar) player.findViewById(R.id.seekbar)).getProgress() > 0);
		assertEquals("Open Highway", texts(player.findViewById(android.R.id.text1)).trim());

		// Menu item 6 on row 0 deletes Night Lights. Its row and its T103 file go, while Morning
		// Drive's T101 file stays.
		downloads.onContextItemSelected(contextItem(6, list, 0));
		await(() -> queueRows(list).equals("Open Highway\nDownloaded\nMorning Drive\nDownloaded\n"));
		assertTrue(!track("T103").exists() && track("T101").exists());
	}

	@Test
	public void downloadsThatFailedAreRetriedOrCancelledFromTheDownloadQueue() {
		MainMMOLContainer library = open("902");
		// With storage unmounted each of the three tracks fails to be written, one toast apiece.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		download(library, 2);
		// Each track fails in turn, and says that the card cannot be written.
		await(() -> ShadowToast.shownToastCount() == 3);
		tap(list(library, 3), 0);
		QueueDownloadItemList downloads = follow();
		ListView list = (ListView) downloads.findViewById(R.id.list);
		await(() -> queueRows(list).equals("Night Lights\nRetry in 5 min\nOpen Highway\nRetry in 5 min\nMorning Drive\nRetry in 5 min\n"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Item 5 on row 1 cancels Open Highway, and its row and T102 disappear. Item 4 on row 0
		// retries Night Lights, which now downloads to T103.
		downloads.onContextItemSelected(contextItem(5, list, 1));
		downloads.onContextItemSelected(contextItem(4, list, 0));
		await(() -> queueRows(list).equals("Night Lights\nDownloaded\nMorning Drive\nRetry in 5 min\n"));
		assertTrue(track("T103").exists() && !track("T102").exists());

		// A retried track waits for a worker while a finished row is deleted, which ends every
		// download task: the waiting one is cancelled before it starts.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		downloads.onContextItemSelected(contextItem(4, list, 1));
		await(() -> queueRows(list).equals("Night Lights\nDownloaded\nMorning Drive\nDownloading..\n"));
		downloads.onContextItemSelected(contextItem(6, list, 0));
		await(() -> queueRows(list).equals("Morning Drive\nDownloading..\n"));
		assertFalse(track("T103").exists());
	}

	@Test
	public void anAlbumLargerThanTheFreeSpaceIsNotDownloaded() {
		MainMMOLContainer library = open("902");
		// Registers 1024 blocks with 0 free and 0 available, so any album is larger than the free
		// space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 0, 0);
		download(library, 2);
		await(() -> dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("No space left on your device"));
		// Download queue 1L holds no items, so the refused album was never queued.
		assertEquals(0, new QueueDataManager(app()).getItemCount(1L));
	}
}
