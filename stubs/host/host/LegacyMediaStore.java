package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Host stand-in: on a device, an app that targets an old level (legacy storage, as this one) may
 * register a file in the MediaStore by its path (_data); Robolectric's fake media store refuses
 * that as it does for new apps. This store keeps the rows it is given and names each by its
 * number; as a device's, it answers a row's URI with the row's columns, its MIME type and its
 * file's bytes, which is how a gallery's shared photo or video reaches the app that receives it.
 */
public class LegacyMediaStore extends ContentProvider {

	public final List<ContentValues> rows = new ArrayList<ContentValues>();

	public static void install() {
		Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		Uri row = ContentUris.withAppendedId(uri, rows.size());
		// The row's file is read as a plain stream: a file descriptor's first native use off the
		// main thread aborts the host's native runtime.
		final String path = values.getAsString(MediaStore.MediaColumns.DATA);
		if (path != null)
			Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(row, () -> {
				try {
					return new FileInputStream(path);
				} catch (FileNotFoundException e) {
					throw new UncheckedIOException(e);
				}
			});
		return row;
	}

	private synchronized ContentValues row(Uri uri) {
		try {
			long n = ContentUris.parseId(uri);
			return n >= 1 && n <= rows.size() ? rows.get((int) n - 1) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		ContentValues row = row(uri);
		if (row == null || projection == null)
			return null;
		MatrixCursor cursor = new MatrixCursor(projection);
		Object[] values = new Object[projection.length];
		for (int i = 0; i < projection.length; i++)
			values[i] = row.get(projection[i]);
		cursor.addRow(values);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		ContentValues row = row(uri);
		return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}


	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
