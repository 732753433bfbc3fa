/*
 * Tests the audio player screen against the Road Songs album of the music tab, using Robolectric's
 * media player, notification and app-widget shadows. play opens the tab, taps the album, taps a
 * track, runs started services and follows to the player; playing reads the play state from the
 * views. The tests cover playing through the album with notification and widget updates, and the
 * control buttons. They also cover a seek the stopped player rejects, and parsing an hour-long
 * duration.
 */
package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainMMOLContainer;
import com.pelvatix.mediamanager.data.AudioItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class AudioPlayerTest extends MediaTest {

	private static String text(AudioPlayer player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/** Plays the track at that position of "Road Songs", newest first, and opens the player. */
	static AudioPlayer play(int track) {
		// The album list is awaited until its rows start with Night Lights then Open Highway, so
		// index 0 is Night Lights, 1 Open Highway and 2 Morning Drive.
		MainMMOLContainer library = open("902");
		tap(list(library, 3), 2);
		await(() -> rows(list(library, 3)).startsWith("Night Lights The Pelvatix - Road Songs\nOpen Highway"));
		tap(list(library, 3), track);
		// Started services are run before follow returns the player screen the tap leads to.
		runStartedServices();
		return follow();
	}

	private static boolean playing(AudioPlayer player) {
		// Playing means the init spinner is gone and the play/pause button is not selected; a
		// selected button marks the paused state, as the pause steps check.
		return player.findViewById(R.id.progress_init).getVisibility() == View.GONE
				&& !player.findViewById(R.id.playPause).isSelected();
	}

	@Test
	public void aTappedTrackPlaysOnThroughTheAlbumWithItsNotificationAndWidget() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app());
		// The widget is created before play so its views can be read once the track starts.
		int widget = shadowOf(widgets).createWidget(AudioWidget.class, R.layout.widgetempty);
		NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		AudioPlayer player = play(1);
		assertEquals("Open Highway", text(player, android.R.id.text1));
		await(() -> playing(player) && ((SeekBar) player.findViewById(R.id.seekbar)).getProgress() > 0);
		// The notification with id 0 carries the track title in its ticker text.
		assertEquals("Now Playing : Open Highway", shadowOf(notes).getNotification(0).tickerText.toString());
		assertTrue(texts(shadowOf(widgets).getViewFor(widget)).contains("Open Highway"));

		// Repeat is off: the album plays on to its last track, and then the queue ends.
		await(() -> text(player, android.R.id.text1).equals("Morning Drive"));
		await(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("End Of Queue"));
		// Once End Of Queue shows, notification 0 is gone.
		assertNull(shadowOf(notes).getNotification(0));
	}

	@Test
	public void theControlsPauseSeekSkipShuffleAndRepeat() {
		AudioPlayer player = play(0);
		SeekBar seek = (SeekBar) player.findViewById(R.id.seekbar);
		await(() -> playing(player) && seek.getProgress() > 0);
		player.findViewById(R.id.playPause).performClick();
		await(() -> player.findViewById(R.id.playPause).isSelected());
		// Paused once the seek bar has moved, the elapsed label shows 00:01.
		assertEquals("00:01", text(player, R.id.elapsed));
		seek.setProgress(0);
		// The seek is sent through the listener's onStopTrackingTouch, as when a user lets go of
		// the thumb at position 0.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		await(() -> text(player, R.id.elapsed).equals("00:00"));

		player.findViewById(R.id.next).performClick();
		await(() -> text(player, android.R.id.text1).equals("Open Highway"));
		player.findViewById(R.id.prev).performClick();
		await(() -> text(player, android.R.id.text1).equals("Night Lights"));

		player.findViewById(R.id.shuffle).performClick();
		assertTrue(FVApplication.audio.shuffle);
		// Turning shuffle on keeps the playing track, Night Lights, at index 0 of the queue.
		assertEquals("Night Lights", FVApplication.audio.queue.get(0).title);
		assertEquals(0, FVApplication.audio.getIndex());
		ImageButton repeat = (ImageButton) player.findViewById(R.id.repeat);
		repeat.performClick();
		// One press moves repeat from off to repeat-one, shown as drawable level 1 and saved as 1
		// under the repeat key of the user settings.
		assertEquals(AudioState.MODE_REPEAT_ONE, FVApplication.audio.repeat);
		assertEquals(1, repeat.getDrawable().getLevel());
		assertEquals(1, app().getSharedPreferences(FVApplication.M3_USER_SETTINGS, 0).getAll().get("com.pelvatix.mediamanager.SHARED_PREF_REPEAT"));

		choose(player, "Help");
		// Help starts an activity with the music help asset in EXTRA_STREAM.
		assertEquals("file:///android_asset/help_music.htm", nextActivity().getStringExtra(android.content.Intent.EXTRA_STREAM));
	}

	@Test
	public void aSeekRefusedWhileTheNextTrackWaitsToPlayLeavesThatTrackSeekable() {
		AudioPlayer player = play(0);
		SeekBar seek = (SeekBar) player.findViewById(R.id.seekbar);
		await(() -> playing(player) && seek.getProgress() > 0);
		// Reads the service's MediaPlayer through the player's svc field so its shadow state can
		// be watched and changed.
		MediaPlayer media = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "svc"), "player");
		player.findViewById(R.id.next).performClick();
		// Next stops the player before the next track plays; the test waits for that stopped
		// state.
		await(() -> shadowOf(media).getState() == ShadowMediaPlayer.State.STOPPED);
		// A device's player refuses a seek while stopped and reports an error; it never completes.
		shadowOf(media).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// SILENT is restored right after the single seek, so only that one seek is refused.
		shadowOf(media).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);

		// The next track, Open Highway, must still start and advance; after a pause, a seek to 0
		// must then work on it.
		await(() -> text(player, android.R.id.text1).equals("Open Highway") && playing(player) && !text(player, R.id.elapsed).equals("00:00"));
		player.findViewById(R.id.playPause).performClick();
		await(() -> player.findViewById(R.id.playPause).isSelected());
		seek.setProgress(0);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		await(() -> text(player, R.id.elapsed).equals("00:00"));
	}

	@Test
	public void aTrackOfOverAnHourKeepsItsHoursInItsDuration() {
		AudioItem track = new AudioItem();
		track.duration = "01:02:03.004";
		// 01:02:03.004 is 3600000 + 2*60000 + 3*1000 + 4 = 3723004 milliseconds.
		assertEquals(3723004L, track.getDuration());
	}
}
