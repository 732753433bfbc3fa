/*
 * Drives the full-screen photo viewer. Album covers and grid thumbnails load, sideways swipes step
 * through the "Beach Trip" photos, and the menu saves, shares, sets as and rotates the shown
 * photo. Progress is read from the files the viewer writes into the app cache directory, named by
 * photo id, and from FVApplication.photo.currItem().
 */
package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PhotoItemViewFastTest extends MediaTest {

	/**
	 * Names the cached copy of a photo by its id. The tests wait for a length above zero as the
	 * sign that the photo was written.
	 */
	private static File cached(String id) {
		return new File(app().getCacheDir(), id);
	}

	/** Opens the photos tab, the "Beach Trip" album, and its photo at that position. */
	private static PhotoItemViewFast openPhoto(int position) {
		MainMMOLContainer library = open("903");
		tap(list(library, 2), 0);
		// The grid exists only after the album tap, so the null check must come before the cast
		// and the count.
		await(() -> library.findViewById(R.id.gridview) != null && ((GridView) library.findViewById(R.id.gridview)).getCount() == 4);
		tap((GridView) library.findViewById(R.id.gridview), position);
		return follow();
	}

	/**
	 * Synthesises a drag at y=100: a down, a move to the midpoint, then an up, 20 ms apart. For
	 * 400 to 50 the move lands at 225, and the finger travels 350 px left in 40 ms. idle() then
	 * lets the main looper handle the page change.
	 */
	private static void swipe(PhotoView view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}

	@Test
	public void albumsShowUprightCoversAndTheirPhotosFlingToTheNextAndPrevious() {
		MainMMOLContainer library = open("903");
		ListView albums = list(library, 2);
		// The cover of "Beach Trip" is a sideways photo: 8x4 stored, turned upright by its EXIF tag.
		await(() -> {
			// getView with a null convertView builds a fresh row, so each poll reads the cover as
			// it is now loaded.
			ImageView cover = (ImageView) albums.getAdapter().getView(0, null, albums).findViewById(R.id.thumb);
			Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
			return shown.getWidth() == 4 && shown.getHeight() == 8;
		});

		tap(albums, 0);
		GridView grid = (GridView) library.findViewById(R.id.gridview);
		await(() -> grid.getCount() == 4);
		ImageView thumb = (ImageView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.thumb);
		// Row 3 is the last of the four thumbnails. Waiting on its bitmap shows the grid loaded
		// its images before a photo is opened.
		await(() -> thumb.getDrawable() instanceof BitmapDrawable);

		tap(grid, 1);
		PhotoItemViewFast photo = follow();
		await(() -> cached("P102").length() > 0);
		assertEquals("P102", FVApplication.photo.currItem().id);

		PhotoView view = (PhotoView) photo.findViewById(R.id.photoview);
		// Dragging left from grid position 1 moves to P103. The two rightward drags below then
		// step back through P102 to P101.
		swipe(view, 400, 50);
		await(() -> cached("P103").length() > 0);
		assertEquals("P103", FVApplication.photo.currItem().id);
		swipe(view, 50, 400);
		swipe(view, 50, 400);
		assertEquals("P101", FVApplication.photo.currItem().id);
	}

	@Test
	public void thePhotoMenuSavesSharesSetsAsAndRotates() throws Exception {
		PhotoItemViewFast photo = openPhoto(0);
		await(() -> cached("P101").length() > 0);
		byte[] original = Files.readAllBytes(cached("P101").toPath());
		File storage = Environment.getExternalStorageDirectory();

		choose(photo, "Save to Device");
		PhotoSave save = follow();
		EditText name = (EditText) save.findViewById(R.id.filename);
		assertEquals("sunset", name.getText().toString());
		name.setText("");
		// An empty name must be refused, with the filename error dialog, before any file is
		// created.
		save.findViewById(R.id.ok).performClick();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(app().getString(R.string.filenameerror)));
		assertFalse(new File(storage, "Media Manager/.jpg").exists());
		name.setText("sunset");
		save.findViewById(R.id.ok).performClick();
		// The saved copy must match, byte for byte, the cached P101 file read before any menu
		// action.
		assertArrayEquals(original, Files.readAllBytes(new File(storage, "Media Manager/sunset.jpg").toPath()));

		choose(photo, "Share");
		assertEquals(Intent.ACTION_SEND, nextActivity().getAction());
		assertArrayEquals(original, Files.readAllBytes(new File(storage, "sunset.jpg").toPath()));
		choose(photo, "Set As");
		Intent setAs = nextActivity();
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		// Set As points at the same sunset.jpg copy in external storage that the Share check just
		// read.
		assertEquals(Uri.fromFile(new File(storage, "sunset.jpg")), setAs.getData());

		choose(photo, "Rotate");
		// Rotate rewrites the cached P101 file itself, which then decodes as 6 wide and 8 high.
		await(() -> {
			Bitmap rotated = BitmapFactory.decodeFile(cached("P101").getPath());
			return rotated != null && rotated.getWidth() == 6 && rotated.getHeight() == 8;
		});
	}
}
