/*
 * Covers two menu items of the photo album list: the sort order and Help. It also checks that a
 * cover thumbnail the server refused is requested again rather than staying on the default image.
 */
package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;

import org.junit.Test;

public class PhotoAlbumListFragmentTest extends MediaTest {

	@Test
	public void albumsSortNewestFirstAndHelpShowsThePhotosPage() throws Exception {
		MainMMOLContainer library = open("903");
		assertEquals("Beach Trip 4 photos\nWalks in Autumn 2 photos\n", rows(list(library, 2)));
		choose(library, "Newest");
		await(() -> rows(list(library, 2)).equals("Walks in Autumn 2 photos\nBeach Trip 4 photos\n"));

		choose(library, "Help");
		HelpActivity help = follow();
		assertEquals("file:///android_asset/help_photos.htm", shadowOf((WebView) help.findViewById(R.id.webkit)).getLastLoadedUrl());
		// Opening the asset throws IOException if help_photos.htm is not packaged, so the URL
		// checked above names a real file.
		app().getAssets().open("help_photos.htm").close();
	}

	@Test
	public void aCoverTheServerRefusedIsFetchedAgainOnTheNextRequest() {
		open("903");
		String url = UrlBuilder.getUrl("?cxt=P101&r=T150");
		BitmapCache cache = new BitmapCache(app(), R.drawable.albumthumb_photo);
		// A one-element array lets the listener lambda set a flag that it could not assign as a
		// local variable.
		boolean[] updated = { false };
		cache.setOnUpdateListener(() -> updated[0] = true);
		// Putting "refused" in place of the current time token makes this first request fail. The
		// poll below then needs the real URL to give a bitmap other than the default.
		cache.getThumb(url.replace(FVApplication.getTimeToken().value, "refused"), "cover");
		await(() -> updated[0]);
		await(() -> {
			Bitmap cover = cache.getThumb(url, "cover");
			return cover != null && cover != cache.getDefaultBitmap();
		});
	}
}
