/*
 * Checks a single shared JPEG from start to finish. With the album list already open on two rows,
 * sharing shows the upload prompt and queue notification 10. The open list later reloads to three
 * rows that include Mobile Uploads, and notification 10 is gone.
 */
package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;

import java.io.IOException;

import org.junit.Test;

public class MediaUploadTest extends MediaTest {

	@Test
	public void aSharedPhotoGoesToMobileUploadsWithItsNotificationAndTheOpenPhotoListReloads() throws IOException {
		open("903");
		PhotoAlbumList photos = launch(new Intent(app(), PhotoAlbumList.class));
		ListView albums = (ListView) photos.findViewById(R.id.list);
		// The list must first show its two starting rows, so the later three-row match can only
		// come from a reload of this same list.
		await(() -> albums.getCount() == 2);

		MediaUpload upload = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, gallery("sunset.jpg", "image/jpeg", photo("sunset.jpg"))));
		assertEquals("Upload 1 file to Media Manager (max 30) ?", ((TextView) upload.findViewById(R.id.uploadtext)).getText().toString());
		NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Media Upload Queue", shadowOf(notes).getNotification(10).tickerText.toString());

		await(() -> rows(albums).equals("Beach Trip 4 photos\nMobile Uploads 1 photo\nWalks in Autumn 2 photos\n"));
		// This is checked only after the rows show the uploaded photo, so notification 10 must be
		// gone by the time the upload has finished.
		assertNull(shadowOf(notes).getNotification(10));
	}
}
