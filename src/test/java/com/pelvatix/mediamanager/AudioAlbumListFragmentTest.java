package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.mediamanager.queue.QueueDownloadItemList;

import org.junit.Test;

public class AudioAlbumListFragmentTest extends MediaTest {

	@Test
	public void theDownloadedMusicRowOpensTheMusicOnTheDevice() {
		MainMMOLContainer library = open("902");
		tap(list(library, 3), 0);
		Intent downloads = nextActivity();
		assertEquals(QueueDownloadItemList.class.getName(), downloads.getComponent().getClassName());
		assertTrue(texts(launch(downloads)).contains("Downloaded Music\nMedia list is empty"));
	}

	@Test
	public void anAlbumsTracksComeInPagesOfTheChosenSize() {
		app().getSharedPreferences("mmshared_prefs", 0).edit().putInt("listPagingPref", 2).commit();
		MainMMOLContainer library = open("902");
		tap(list(library, 3), 2);
		// Each page replaces the one before: the list shows page 2, the album's third track.
		await(() -> rows(list(library, 1)).equals("Morning Drive The Pelvatix - Road Songs\n"));
	}
}
