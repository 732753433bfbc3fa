/*
 * Queues four gallery files through one multiple share and then works the upload queue screen. The
 * two filled files complete and the two empty ones wait to retry. One empty file is then filled
 * and retried while the other is cancelled. A completed row opens the Mobile Uploads album, and
 * Clear Completed empties the list.
 */
package com.pelvatix.mediamanager.queue;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.mediamanager.MediaTest;
import com.pelvatix.mediamanager.MediaUpload;
import com.pelvatix.mediamanager.PhotoItemGrid;
import com.pelvatix.sso.SsoService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class QueueUploadItemListTest extends MediaTest {

	@Test
	public void theQueueRetriesOrCancelsFailedUploadsOpensTheUploadedAlbumAndClearsTheFinished() throws IOException {
		MainMMOLContainer library = open("903");
		// The gallery's last photos are still empty: their uploads fail and wait to be retried.
		byte[] video = Files.readAllBytes(new File("stubs/server/data/media/video/kites.mp4").toPath());
		ArrayList<Uri> files = new ArrayList<Uri>(Arrays.asList(gallery("sea.jpg", "image/jpeg", photo("sea.jpg")),
				gallery("kites.mp4", "video/mp4", video), gallery("dune.jpg", "image/jpeg", new byte[0]),
				gallery("blank.jpg", "image/jpeg", new byte[0])));
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		MediaUpload screen = launch(send);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(app().getString(R.string.queue_upload_confirm)));
		press(DialogInterface.BUTTON_POSITIVE);
		upload(screen);

		choose(library, "Upload Queue");
		QueueUploadItemList queue = follow();
		ListView list = (ListView) queue.findViewById(R.id.list);
		await(() -> queueRows(list).equals("sea.jpg\nComplete\nkites.mp4\nComplete\ndune.jpg\nRetry in 5 min\nblank.jpg\nRetry in 5 min\n"));
		// The failed files' records were deleted on the server; the finished ones' stay.
		assertEquals(2, server().media.records(SsoService.getUserName(app())));

		Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/dune.jpg").toPath(), photo("sand.jpg"));
		// Item 4 retries row 2, dune.jpg, which now holds sand.jpg's bytes. Item 5 cancels row 3,
		// blank.jpg, which then drops from the list.
		queue.onContextItemSelected(contextItem(4, list, 2));
		queue.onContextItemSelected(contextItem(5, list, 3));
		await(() -> queueRows(list).equals("sea.jpg\nComplete\nkites.mp4\nComplete\ndune.jpg\nComplete\n"));
		tap(list, 0);
		PhotoItemGrid album = follow();
		assertEquals("Mobile Uploads", texts(album.findViewById(R.id.titletext)).trim());
		// The album's grid count is polled until it reaches 2.
		await(() -> ((GridView) album.findViewById(R.id.gridview)).getCount() == 2);

		choose(queue, "Clear Completed");
		// All three remaining rows are complete, so Clear Completed leaves none.
		await(() -> list.getCount() == 0);
	}
}
