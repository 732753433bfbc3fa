/*
 * Exercises music tab 902, whose three-row list begins with a Downloaded Music row and has the
 * Road Songs album at position 2. Context-menu items are sent as proxies built by contextItem.
 * Item 8 adds the row's tracks to the shared FVApplication.audio queue and item 9 plays them.
 * Without downloads both items show a No tracks found dialog instead.
 */
package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.mediamanager.queue.QueueDownloadItemListTest;

import org.junit.Test;

public class AudioAlbumListFragmentTest extends MediaTest {

	@Test
	public void theDownloadedMusicRowOpensPlaysAndQueuesTheMusicOnTheDevice() {
		MainMMOLContainer library = open("902");
		tap(list(library, 3), 0);
		// Before any download the row opens an empty media list.
		assertTrue(texts(follow()).contains("Downloaded Music\nMedia list is empty"));

		QueueDownloadItemListTest.download(library, 2);
		tap(list(library, 3), 0);
		ListView downloads = (ListView) follow().findViewById(R.id.list);
		// After the queue test's download helper runs, the row lists three downloaded tracks;
		// queueRows gives "" while the list is being swapped, so the wait retries.
		await(() -> queueRows(downloads).equals("Night Lights\nDownloaded\nOpen Highway\nDownloaded\nMorning Drive\nDownloaded\n"));

		library.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(8, list(library, 3), 0));
		assertEquals(3, FVApplication.audio.queue.size());
		library.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(9, list(library, 3), 0));
		// Services started by item 9 are run here before the player screen is followed.
		runStartedServices();
		AudioPlayer player = follow();
		await(() -> player.findViewById(R.id.progress_init).getVisibility() == View.GONE);
		assertEquals("Night Lights", texts(player.findViewById(android.R.id.text1)).trim());
	}

	@Test
	public void anEmptyDownloadedMusicRowHasNoTracksToPlayOrQueue() {
		MainMMOLContainer library = open("902");
		library.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(9, list(library, 3), 0));
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("No tracks found"));
		// The neutral button dismisses the No tracks found dialog before the queue item is tried.
		press(DialogInterface.BUTTON_NEUTRAL);
		library.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(8, list(library, 3), 0));
		assertTrue(dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("No tracks found"));
		// Neither item added anything, so the shared queue stays empty.
		assertEquals(0, FVApplication.audio.queue.size());
	}

	@Test
	public void anAlbumsTracksThatArriveWhileTheLibraryIsAwayShowWhenItReturns() throws InterruptedException {
		MainMMOLContainer library = open("902");
		ListView albums = list(library, 3);
		// The server answers the album's page only once the library has been paused.
		synchronized (server().media) {
			tap(albums, 2);
			new Instrumentation().callActivityOnPause(library);
		}
		// The one-second sleep and idle let the held answer arrive and be handled while the
		// library is paused; resuming must then show the tracks.
		Thread.sleep(1000);
		idle();
		new Instrumentation().callActivityOnResume(library);
		await(() -> rows(list(library, 3)).startsWith("Night Lights The Pelvatix - Road Songs\nOpen Highway"));
	}

	@Test
	public void anAlbumsTracksComeInPagesOfTheChosenSize() {
		// A page size of 2 is written before the library opens, so the three-track album takes two
		// pages.
		app().getSharedPreferences("mmshared_prefs", 0).edit().putInt("listPagingPref", 2).commit();
		MainMMOLContainer library = open("902");
		tap(list(library, 3), 2);
		// Each page replaces the one before: the list shows page 2, the album's third track.
		await(() -> rows(list(library, 1)).equals("Morning Drive The Pelvatix - Road Songs\n"));
	}
}
