package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.mediamanager.service.PhotoService;
import com.pelvatix.mediamanager.service.VideoService;
import com.pelvatix.sso.SsoService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * A test of the media library: the EULA is accepted, no library user is known yet and the
 * device's external storage is mounted, with 4 MB free.
 */
public abstract class MediaTest extends AppTest {

	@Before
	public void forgetLibraryUser() {
		eulaAccepted();
		FVApplication.cleanUp(app());
		FVApplication.userInfo = null;
		FVApplication.audio.queue.clear();
		// The added order kept for un-shuffle comes back into the queue on the next enqueue.
		ReflectionHelpers.<List<?>>getField(FVApplication.audio, "queueOrgSeq").clear();
		FVApplication.audio.repeat = AudioState.MODE_REPEAT_OFF;
		FVApplication.audio.shuffle = false;
		PhotoService.mobileUploadsAlbumId = null;
		VideoService.mobileUploadsAlbumId = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 1024, 1024);
	}

	/** A user the local server has not seen. */
	protected static String newUser() {
		return "u" + UUID.randomUUID().toString().substring(0, 8);
	}

	protected static MainMMOLContainer launchTab(String tab) {
		return launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.pelvatix.ams.tesla/personalhome/" + tab)));
	}

	/** Opens a library tab for a new signed-in user, who accepts the terms at the gate. */
	protected static MainMMOLContainer open(String tab) {
		SsoService.migrateAccount(app(), newUser(), "", false);
		MainMMOLContainer library = launchTab(tab);
		await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.webview) != null);
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> FVApplication.mmolDeviceRegistered);
		return library;
	}

	/** The list the current tab shows, once it holds that many rows. */
	protected static ListView list(MainMMOLContainer library, int rows) {
		await(() -> library.findViewById(R.id.list) != null && ((ListView) library.findViewById(R.id.list)).getCount() == rows);
		return (ListView) library.findViewById(R.id.list);
	}

	/** The texts of each row, one row a line. */
	protected static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim()).append('\n');
		return sb.toString();
	}

	/** The item of a row's context menu with that id, as the list hands it to the screen. */
	protected static MenuItem contextItem(int id, AdapterView<?> list, int position) {
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(position, null, list), position, 0);
		return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? id
						: method.getName().equals("getMenuInfo") ? info : null);
	}

	/** A file the device's gallery holds, as another app shares it: its media store URI. */
	protected static Uri gallery(String name, String type, byte[] bytes) throws IOException {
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

	protected static byte[] photo(String name) throws IOException {
		return Files.readAllBytes(new File("stubs/server/data/media/photos/" + name).toPath());
	}

	/** Shares files as another app does, and starts the upload once the screen offers it. */
	protected static MediaUpload share(Intent send) {
		return upload(launch(send));
	}

	protected static MediaUpload upload(MediaUpload screen) {
		await(() -> screen.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.ok).performClick();
		idle();
		return screen;
	}

	/**
	 * The title and status of each row of a queue screen, one a line each; none while the screen's
	 * refresh thread swaps its list.
	 */
	protected static String queueRows(ListView list) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				sb.append(texts(row.findViewById(R.id.queueitem_title))).append(texts(row.findViewById(R.id.queueitem_status)));
			}
		} catch (IndexOutOfBoundsException swapped) {
			return "";
		}
		return sb.toString();
	}

	/** Taps a row as a user would. */
	protected static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}
}
