/*
 * Drives the personal-media container through the Harness by launching a library tab by number,
 * waiting on dialogs, pressing their buttons and reading list rows. The first test signs a fresh
 * user in at the sign-in dialog and accepts the terms dialog. It then checks the albums and
 * switches to the music tab. The second test clears the EULA flag and checks that the tab hands
 * its own URI on to the EULA screen.
 */
package com.pelvatix.ams.tesla.ui;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.EulaActivity;
import com.pelvatix.mediamanager.MediaTest;

import org.junit.Test;

public class MainMMOLContainerTest extends MediaTest {

	@Test
	public void aTabSignsInThroughTheGateThenShowsItsAlbums() {
		MainMMOLContainer library = launchTab("903");
		await(() -> dialog() != null && dialog().findViewById(R.id.sso_username) != null);
		((EditText) dialog().findViewById(R.id.sso_username)).setText(newUser());
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> dialog().isShowing() && dialog().findViewById(R.id.webview) != null);
		// The second positive press accepts the terms in the web-view dialog, after which
		// list(library, 2) waits for the two album rows.
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals("Beach Trip 4 photos\nWalks in Autumn 2 photos\n", rows(list(library, 2)));
		assertTrue(FVApplication.mmolDeviceRegistered);
		assertEquals("Photo Albums", ((TextView) library.findViewById(R.id.titletext)).getText().toString());

		// Switching to the music tab reuses the same list view id, so the wait looks for a row
		// only the music list has.
		library.click(library.findViewById(R.id.tab_music_id));
		await(() -> rows(list(library, 3)).contains("Road Songs"));
		assertEquals("Downloaded Music 0 songs\nQuiet Hours 2 songs\nRoad Songs 3 songs\n", rows(list(library, 3)));
	}

	@Test
	public void withoutTheEulaATabSendsToItFirst() {
		// Cleared before launch so the tab finds the EULA not yet accepted.
		app().getSharedPreferences("msv.pref", 0).edit().putBoolean("eulaAccepted", false).commit();
		MainMMOLContainer library = launchTab("902");
		await(() -> library.isFinishing());
		Intent eula = nextActivity();
		assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());
		// The EULA screen receives the same data URI the tab was launched with, tab 902 here.
		assertEquals(library.getIntent().getData(), eula.getData());
	}
}
