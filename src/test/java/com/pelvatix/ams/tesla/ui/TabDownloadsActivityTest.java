/*
 * Launches the downloads screen with a tab index extra and checks which tab opens and which
 * activity each named tab holds. It then gives Robolectric's StatFs shadow new storage stats and
 * broadcasts a storage update to see the storage bar refresh.
 */
package com.pelvatix.ams.tesla.ui;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TabHost;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.MyLibraryActivity;
import com.pelvatix.ams.tesla.msv.StorageView;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.mediamanager.queue.QueueDownloadItemList;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;

public class TabDownloadsActivityTest extends AppTest {

	/** The activity a tab holds, and the title it shows. */
	static String tab(ShadowTabHost host, String title) {
		ShadowTabHost.ShadowTabSpec spec = shadowOf(host.getSpecByTag(title));
		// Joins the indicator's texts and the content intent's class name, so the "Media Library"
		// tab yields its title, a newline, then the MyLibraryActivity class name.
		return texts(spec.getIndicatorAsView()) + spec.getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void theDownloadsScreenOpensOnTheTabAskedForAndRefreshesItsStorageBar() {
		eulaAccepted();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final TabDownloadsActivity downloads = launch(new Intent(TabDownloadsActivity.ACTION_DOWNLOADS_TAB)
				.putExtra(TabDownloadsActivity.EXTRA_DOWNLOADS_TAB_SELECTION, 1));
		TabHost host = (TabHost) downloads.findViewById(android.R.id.tabhost);
		assertEquals(1, host.getCurrentTab());
		assertEquals("Media Library\n" + MyLibraryActivity.class.getName(), tab(shadowOf(host), "Media Library"));
		assertEquals("Downloaded Music\n" + QueueDownloadItemList.class.getName(), tab(shadowOf(host), "Downloaded Music"));

		// Registers new stats for the external storage directory before the broadcast, so the bar
		// has a changed figure to show.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
		// The expected text is computed with CommonUtils from the registered stats rather than
		// written as a literal size.
		final String free = "Free " + CommonUtils.formatFileSizeString(CommonUtils.getFreeStorageSpace());
		app().sendBroadcast(new Intent(StorageView.ACTION_STORAGE_UPDATE));
		await(() -> texts(downloads.findViewById(R.id.storage)).contains(free));
	}
}
