/*
 * Exercises the older UploadService, started directly with a "MediaType" of 2 and a gallery URI,
 * and the albums table of MediaProvider. Uploads are observed through notification 1 and its
 * content intent, and through the stub server's record count for the signed-in user. A failure
 * toast is expected when no user is signed in.
 */
package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.pelvatix.sso.SsoService;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UploadServiceTest extends MediaTest {

	@Test
	public void theOlderUploadServiceUploadsAPhotoAndItsNotificationOpensMobileUploads() throws IOException {
		open("903");
		Uri photo = gallery("sea.jpg", "image/jpeg", photo("sea.jpg"));
		app().startService(new Intent(app(), UploadService.class).putExtra("MediaType", 2).putExtra(Intent.EXTRA_STREAM, photo));
		runStartedServices();
		NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(notes).getNotification(1) != null);
		Notification uploaded = shadowOf(notes).getNotification(1);
		assertEquals("Photo Uploaded", uploaded.tickerText.toString());
		Intent album = shadowOf(uploaded.contentIntent).getSavedIntent();
		// Type, albumId and title are joined by spaces into one string, so a mismatch shows all
		// three at once.
		assertEquals("vnd.verizon.mediamanager/vnd.verizon.photoalbum PMU Mobile Uploads",
				album.getType() + " " + album.getStringExtra("albumId") + " " + album.getStringExtra("title"));
		// The stub server holds exactly one stored item for the signed-in user.
		assertEquals(1, server().media.records(SsoService.getUserName(app())));
	}

	@Test
	public void aPhotoSharedAfterTheFirstUploadEndedIsUploadedToo() throws IOException {
		open("903");
		Uri sea = gallery("sea.jpg", "image/jpeg", photo("sea.jpg")), fog = gallery("fog.jpg", "image/jpeg", photo("fog.jpg"));
		NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		app().startService(new Intent(app(), UploadService.class).putExtra("MediaType", 2).putExtra(Intent.EXTRA_STREAM, sea));
		runStartedServices();
		await(() -> shadowOf(notes).getNotification(1) != null);
		// Both uploads post under id 1. Cancelling it here means the next wait passes only on a
		// notification posted for the second upload.
		notes.cancel(1);
		app().startService(new Intent(app(), UploadService.class).putExtra("MediaType", 2).putExtra(Intent.EXTRA_STREAM, fog));
		runStartedServices();
		await(() -> shadowOf(notes).getNotification(1) != null);
		// Two records show the service took the second request after the first had already ended.
		assertEquals(2, server().media.records(SsoService.getUserName(app())));
	}

	@Test
	public void anUploadWithNoSignedInUserTellsTheUserItFailed() throws IOException {
		Uri sea = gallery("sea.jpg", "image/jpeg", photo("sea.jpg"));
		app().startService(new Intent(app(), UploadService.class).putExtra("MediaType", 2).putExtra(Intent.EXTRA_STREAM, sea));
		runStartedServices();
		await(() -> "There was an error uploading".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theMediaProviderKeepsAlbums() {
		ContentValues album = new ContentValues();
		album.put("title", "Road Songs");
		album.put("albumid", "MA1");
		album.put("itemcount", 3);
		album.put("artsmallurl", "roadsongs.jpg");
		album.put("artlargeurl", "roadsongs.jpg");
		app().getContentResolver().insert(MediaProvider.ALBUMS_URI, album);
		// The projection order makes column 0 the title and column 1 the item count, read back
		// together as "Road Songs 3".
		Cursor albums = app().getContentResolver().query(MediaProvider.ALBUMS_URI, new String[] { "title", "itemcount" }, null, null, null);
		albums.moveToFirst();
		assertEquals("Road Songs 3", albums.getString(0) + " " + albums.getInt(1));
		albums.close();
	}
}
