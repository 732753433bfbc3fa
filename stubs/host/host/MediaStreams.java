package host;

import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in: a device's MediaPlayer fetches a stream from its URL; Robolectric's plays
 * nothing and knows only the media it is told of. This tells it, for each http URL the app hands
 * over, what the URL answers: a stream as long as its bytes last at 8 kbit/s (one byte a
 * millisecond, the rate of the local server's tracks), or, when the URL answers an error, a
 * stream that fails at once with an I/O error as a device's would. A file handed over by its
 * descriptor plays as long as its bytes last at the same rate.
 */
public class MediaStreams implements ShadowMediaPlayer.MediaInfoProvider {

	public static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(new MediaStreams());
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				return "fd-bytes:" + (new FileInputStream(fd).getChannel().size() - offset);
			} catch (IOException e) {
				return "fd-bytes:0";
			}
		});
	}

	@Override
	public ShadowMediaPlayer.MediaInfo get(DataSource source) {
		String url = ReflectionHelpers.getField(source, "dataSource");
		if (url != null && url.startsWith("fd-bytes:") && Long.parseLong(url.substring(9)) > 0)
			return new ShadowMediaPlayer.MediaInfo((int) Long.parseLong(url.substring(9)), 0);
		if (url == null || !url.startsWith("http"))
			return null;
		int length = -1;
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			if (http.getResponseCode() == 200)
				length = http.getInputStream().readAllBytes().length;
			http.disconnect();
		} catch (Exception e) {
			length = -1;
		}
		if (length > 0)
			return new ShadowMediaPlayer.MediaInfo(length, 0);
		ShadowMediaPlayer.MediaInfo failed = new ShadowMediaPlayer.MediaInfo(1, 0);
		failed.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		return failed;
	}
}
