/*
 * A single-track download queued with Wi-Fi off waits as "Queued (No Wi-Fi)". After a
 * Wi-Fi-enabled broadcast and Queue.WIFI_DELAY of main-looper time, it finishes as "Downloaded".
 */
package com.pelvatix.mediamanager.queue;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Window;

import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.mediamanager.MediaTest;

import java.io.File;
import java.time.Duration;

import org.junit.Test;

public class QueueTest extends MediaTest {

	@Test
	public void aDownloadWaitingForWiFiGoesOnWhenWiFiComesBack() {
		MainMMOLContainer library = open("902");
		tap(list(library, 3), 2);
		await(() -> rows(list(library, 3)).startsWith("Night Lights"));
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		library.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(8, list(library, 3), 0));
		await(() -> rows(list(library, 3)).startsWith("Night Lights The Pelvatix - Road Songs Queued (No Wi-Fi)"));
		File track = new File(Environment.getExternalStorageDirectory(), "Media Manager/audio/T103.mp3");
		// The track's file does not appear within the 1000 wait, so the download is held and not
		// merely labelled.
		assertFalse(waitFor(track::exists, 1000));

		wifi.setWifiEnabled(true);
		// The broadcast carries WIFI_STATE_ENABLED as the state Wi-Fi has moved to.
		app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		// Moves the main looper's clock on by Queue.WIFI_DELAY milliseconds, so work posted with
		// that delay runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Queue.WIFI_DELAY));
		await(() -> rows(list(library, 3)).startsWith("Night Lights The Pelvatix - Road Songs Downloaded"));
	}
}
