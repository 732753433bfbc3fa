/*
 * Plays the "Kites on the Beach" video and checks which version the player's URI asks for. By
 * default on Wi-Fi it is the WEB_MP4 file. After the playback preference is set to "1" it is the
 * MOBILE_MP4 file. Each URI is fetched from the stub server and compared byte for byte with the
 * file expected.
 */
package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.VideoView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

public class VideoPlayerTest extends MediaTest {

	/** The device's Wi-Fi has an address, as when it is connected. */
	@Before
	public void onWifi() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Plays the newest video of the album shown, "Kites on the Beach". */
	private static String playKites(MainMMOLContainer library) {
		tap(list(library, 2), 0);
		VideoPlayer player = follow();
		VideoView view = (VideoView) player.findViewById(R.id.videoview);
		// The shadow is polled until it reports a URI, then read again for the return value.
		await(() -> shadowOf(view).getVideoURIString() != null);
		return shadowOf(view).getVideoURIString();
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response body. Try-with-resources closes the stream even when
			// reading fails.
			return in.readAllBytes();
		}
	}

	@Test
	public void aVideoPlaysItsWifiFileOnWifiUnlessThePlaybackPreferenceIsMobileOnly() throws Exception {
		MainMMOLContainer library = open("904");
		tap(list(library, 1), 0);
		// Tapping row 0 of list 1 fills list 2. The wait ends once its first two rows are these
		// videos in this order.
		await(() -> rows(list(library, 2)).startsWith("Kites on the Beach Alex\nHarbour Walk Alex"));
		String url = playKites(library);
		// Passing the URL as the message shows it when the check fails.
		assertTrue(url, url.contains("cxt=V102&r=WEB_MP4&tt="));
		assertArrayEquals(Files.readAllBytes(server().data.file("media/video/kites.mp4").toPath()), fetch(url));

		// commit() writes synchronously, so the very next playKites sees the new preference.
		app().getSharedPreferences("mmshared_prefs", 0).edit().putString("videoPlaybackPref", "1").commit();
		url = playKites(library);
		assertTrue(url, url.contains("cxt=V102&r=MOBILE_MP4&tt="));
		assertArrayEquals(Files.readAllBytes(server().data.file("media/video/kites.3gp").toPath()), fetch(url));
	}
}
