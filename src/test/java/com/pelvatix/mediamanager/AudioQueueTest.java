/*
 * Opens the queue screen from the player while Night Lights plays. It checks that tapping a row
 * plays that track and that context item 0 removes a row from the list and the shared queue. It
 * also checks how Next behaves once the playing last track is removed.
 */
package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;

import org.junit.Test;

public class AudioQueueTest extends MediaTest {

	@Test
	public void theQueuePlaysATappedTrackRemovesOneAndNextWrapsOnceThePlayingLastTrackIsRemoved() {
		AudioPlayer player = AudioPlayerTest.play(0);
		player.findViewById(R.id.queue).performClick();
		AudioQueue queue = follow();
		ListView list = (ListView) queue.findViewById(R.id.list);
		assertEquals("Night Lights The Pelvatix - Road Songs\nOpen Highway The Pelvatix - Road Songs\n"
				+ "Morning Drive The Pelvatix - Road Songs\n", rows(list));

		// Tapping row 2 starts the player activity again, which switches to Morning Drive.
		tap(list, 2);
		assertEquals(AudioPlayer.class.getName(), nextActivity().getComponent().getClassName());
		await(() -> "Morning Drive".equals(((android.widget.TextView) player.findViewById(android.R.id.text1)).getText().toString()));

		// Removing row 0, Night Lights, leaves Morning Drive playing although its index moves from
		// 2 to 1.
		queue.onContextItemSelected(contextItem(0, list, 0));
		assertEquals("Open Highway The Pelvatix - Road Songs\nMorning Drive The Pelvatix - Road Songs\n", rows(list));
		assertEquals("Morning Drive", FVApplication.audio.currentItem().title);

		// Removing the playing track when it is the last one lets Next wrap to the first.
		queue.onContextItemSelected(contextItem(0, list, 1));
		player.findViewById(R.id.next).performClick();
		await(() -> "Open Highway".equals(((android.widget.TextView) player.findViewById(android.R.id.text1)).getText().toString()));
	}
}
