package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.mediamanager.service.PhotoService;
import com.pelvatix.mediamanager.service.VideoService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class MediaUploadTest extends MediaTest {

	@Before
	public void forgetMobileUploads() {
		PhotoService.mobileUploadsAlbumId = null;
		VideoService.mobileUploadsAlbumId = null;
	}

	/** A file the device's gallery holds, as another app shares it: its media store URI. */
	static Uri gallery(String name, String type, byte[] bytes) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, file.getPath());
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		row.put(MediaStore.MediaColumns.MIME_TYPE, type);
		return app().getContentResolver().insert(type.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
	}

	static byte[] photo(String name) throws IOException {
		return Files.readAllBytes(new File("stubs/server/data/media/photos/" + name).toPath());
	}

	/** Shares the files as another app does, and confirms the upload once the screen offers it. */
	static MediaUpload share(Intent send) {
		MediaUpload upload = launch(send);
		await(() -> upload.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
		upload.findViewById(R.id.ok).performClick();
		return upload;
	}

	@Test
	public void aSharedPhotoGoesToMobileUploadsWithItsNotificationAndTheOpenPhotoListReloads() throws IOException {
		open("903");
		PhotoAlbumList photos = launch(new Intent(app(), PhotoAlbumList.class));
		ListView albums = (ListView) photos.findViewById(R.id.list);
		await(() -> albums.getCount() == 2);

		MediaUpload upload = launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, gallery("sunset.jpg", "image/jpeg", photo("sunset.jpg"))));
		await(() -> upload.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
		assertEquals("Upload 1 file to Media Manager (max 30) ?", ((TextView) upload.findViewById(R.id.uploadtext)).getText().toString());
		upload.findViewById(R.id.ok).performClick();
		idle();
		NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Media Upload Queue", shadowOf(notes).getNotification(10).tickerText.toString());

		await(() -> rows(albums).equals("Beach Trip 4 photos\nMobile Uploads 1 photo\nWalks in Autumn 2 photos\n"));
		assertNull(shadowOf(notes).getNotification(10));
	}
}
