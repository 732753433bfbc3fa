/*
 * Walks the media settings screen by tapping preference rows and choosing list entries. It checks
 * the saved shared preferences, row summaries, a toast and the activities started. The user is new
 * to the local server, so opening device management first shows the terms dialog.
 */
package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.pelvatix.ams.tesla.device.DeviceManagerActivity;
import com.pelvatix.sso.SsoService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MediaPreferenceActivityTest extends MediaTest {

	/** Taps the setting with that key, as a user taps its row. */
	private static void tapSetting(MediaPreferenceActivity settings, String key) {
		ListView list = settings.getListView();
		// Matches the row by identity with the Preference object for the key; when no row matches,
		// nothing is clicked but idle still runs.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == settings.findPreference(key))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}

	/** Chooses an entry of the list a setting's row opened. */
	private static void chooseEntry(int position) {
		ListView entries = ((AlertDialog) dialog()).getListView();
		// Clicks an entry of the current dialog's list, so that dialog must be an AlertDialog
		// built with a list.
		entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
		idle();
	}

	@Test
	public void settingsShowTheVersionKeepTheChoicesClearTheCachesAndLeadToDevicesHelpAndFeedback() {
		SsoService.migrateAccount(app(), newUser(), "", false);
		MediaPreferenceActivity settings = launch(new Intent("com.pelvatix.mediamanager.preferences"));
		assertTrue(settings.findPreference("version").getSummary().toString().startsWith("1.0 Model "));

		tapSetting(settings, "wifiOnlyPref");
		chooseEntry(1);
		// Entry 1 of the Wi-Fi setting stores 1 and changes the summary to allow 3G as well as
		// Wi-Fi.
		assertEquals(1, app().getSharedPreferences("mmshared_prefs", 0).getInt("wifiOnlyPref", 0));
		assertEquals("Upload/Download over 3G & Wi-Fi", settings.findPreference("wifiOnlyPref").getSummary().toString());
		tapSetting(settings, "listPagingPref");
		chooseEntry(0);
		// Entry 0 of the paging setting stores a page size of 25.
		assertEquals(25, app().getSharedPreferences("mmshared_prefs", 0).getInt("listPagingPref", 0));

		tapSetting(settings, "videoPlaybackPref");
		chooseEntry(0);
		// The video playback choice is stored as the string "1", unlike the int settings above.
		assertEquals("1", app().getSharedPreferences("mmshared_prefs", 0).getString("videoPlaybackPref", ""));

		tapSetting(settings, "clearCache");
		assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
		tapSetting(settings, "help");
		assertEquals("file:///android_asset/welcome.htm", nextActivity().getStringExtra(Intent.EXTRA_STREAM));
		tapSetting(settings, "devicemgt");
		// A new user accepts the terms first.
		await(() -> dialog().isShowing() && dialog().findViewById(com.pelvatix.ams.tesla.R.id.webview) != null);
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		// Waits until the next started activity is the device manager, treating a null intent as
		// not yet.
		await(() -> {
			Intent next = nextActivity();
			return next != null && next.getComponent().getClassName().equals(DeviceManagerActivity.class.getName());
		});
	}
}
