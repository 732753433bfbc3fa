// Stand-in for the Motorola "Janus" WMDRM device service (a system service on Motorola devices,
// not available here). Bind it with an intent whose action is IWmdrmService's class name.
package com.motorola.android.wmdrm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads WMDRM headers out of media files and makes licence challenges from them. It holds no
 * licences: every licence is reported invalid and every licence response is refused.
 */
public class WmdrmService extends Service {

	/** How far into the file the header is looked for. */
	private static final int HEAD_BYTES = 64 * 1024;

	private final IWmdrmService.Stub binder = new IWmdrmService.Stub() {

		private String challenge;

		@Override
		public boolean isLicenseValid(String path) {
			return false;
		}

		@Override
		public String extractDRMHeader(String path) {
			return readHeader(path);
		}

		@Override
		public synchronized int generateLicenseChallenge(String header) {
			if (header == null || header.length() == 0) {
				challenge = null;
				return -1;
			}
			challenge = Base64.getEncoder().encodeToString(header.getBytes(StandardCharsets.UTF_16LE));
			return 0;
		}

		@Override
		public synchronized String getLicenseChallenge() {
			return challenge;
		}

		@Override
		public int processLicenseResponse(String license) {
			return -1;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The "<WRMHEADER" ... "</WRMHEADER>" block (UTF-16LE in the file), or null when absent. */
	static String readHeader(String path) {
		if (path == null) {
			return null;
		}
		byte[] buf = new byte[HEAD_BYTES];
		int len = 0;
		try (InputStream in = new FileInputStream(path)) {
			int n;
			while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) {
				len += n;
			}
		} catch (IOException e) {
			return null;
		}
		String close = "</WRMHEADER>";
		// The block may start at an even or an odd byte, so both alignments are tried.
		for (int shift = 0; shift < 2 && len > shift; shift++) {
			String text = new String(buf, shift, (len - shift) & ~1, StandardCharsets.UTF_16LE);
			int start = text.indexOf("<WRMHEADER");
			int end = start < 0 ? -1 : text.indexOf(close, start);
			if (end >= 0) {
				return text.substring(start, end + close.length());
			}
		}
		return null;
	}
}
