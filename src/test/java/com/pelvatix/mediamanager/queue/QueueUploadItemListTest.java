package com.pelvatix.mediamanager.queue;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.mediamanager.MediaTest;
import com.pelvatix.mediamanager.PhotoItemGrid;
import com.pelvatix.sso.SsoService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class QueueUploadItemListTest extends MediaTest {

	@Test
	public void theQueueCancelsAFailedUploadOpensTheUploadedAlbumAndClearsTheFinished() throws IOException {
		MainMMOLContainer library = open("903");
		// The gallery's second photo is empty: its upload fails and waits to be retried.
		ArrayList<Uri> files = new ArrayList<Uri>(Arrays.asList(gallery("sea.jpg", "image/jpeg", photo("sea.jpg")),
				gallery("blank.jpg", "image/jpeg", new byte[0])));
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		launch(send);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(app().getString(R.string.queue_upload_confirm)));
		press(DialogInterface.BUTTON_POSITIVE);
		share(send);

		choose(library, "Upload Queue");
		QueueUploadItemList queue = follow();
		ListView list = (ListView) queue.findViewById(R.id.list);
		await(() -> queueRows(list).equals("sea.jpg\nComplete\nblank.jpg\nRetry in 5 min\n"));
		// The failed file's record was deleted on the server; the finished one's stays.
		assertEquals(1, server().media.records(SsoService.getUserName(app())));

		queue.onContextItemSelected(contextItem(5, list, 1));
		await(() -> queueRows(list).equals("sea.jpg\nComplete\n"));
		tap(list, 0);
		PhotoItemGrid album = follow();
		assertEquals("Mobile Uploads", texts(album.findViewById(R.id.titletext)).trim());
		await(() -> ((GridView) album.findViewById(R.id.gridview)).getCount() == 1);

		choose(queue, "Clear Completed");
		await(() -> list.getCount() == 0);
	}
}
