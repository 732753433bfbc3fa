/*
 * A single accept thread hands each connection to its own thread. That thread parses one request,
 * maps the URL path to a file, works out the byte range, writes the headers through reply and then
 * the body through send. send opens one IPRM session per request, passes each chunk to decrypt
 * with the chunk's file offset, and ends the session afterwards. The static instance is read and
 * written only under the class lock, in getInstance and stop.
 */
package com.garnera.secure.client;

import android.util.Log;

import com.garnera.iprm.jif.jAgentHN;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * The local decryptor server: a small HTTP server on host:port that serves
 * GET /<absolute local path> to the media player, with Range support. Each file is decrypted
 * through an IPRM session; when no session can be opened the bytes are served unchanged. One
 * instance at a time; stop() ends it and the next getInstance starts anew.
 */
public class DecryptorD implements Runnable {

	private static final String TAG = "DecryptorD";
	/**
	 * stop clears this, so the next getInstance binds a new socket.
	 */
	private static DecryptorD instance;

	private final ServerSocket server;
	private final jAgentHN iprm;

	private DecryptorD(String host, jAgentHN iprm) throws IOException {
		this.iprm = iprm;
		// Port 0 lets the system pick a free port, which getPort reports; 50 is the accept
		// backlog.
		server = new ServerSocket(0, 50, InetAddress.getByName(host));
		Thread t = new Thread(this, TAG);
		// Daemon, so the accept loop never keeps the process alive by itself.
		t.setDaemon(true);
		t.start();
	}

	/** Returns the running server, or null when it cannot bind. */
	public static synchronized DecryptorD getInstance(String host, jAgentHN iprm) {
		// Once a server runs, later calls return it and ignore their host and iprm arguments.
		// After a bind failure instance stays null, and the next call tries again.
		if (instance == null) {
			try {
				instance = new DecryptorD(host, iprm);
			} catch (IOException e) {
				Log.e(TAG, "cannot start: " + e);
			}
		}
		return instance;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		synchronized (DecryptorD.class) {
			// Clears the slot only while it holds this server, so stopping a stale instance cannot
			// drop a newer one.
			if (instance == this) {
				instance = null;
			}
		}
		try {
			server.close();
		} catch (IOException e) {
			Log.d(TAG, "close: " + e);
		}
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(s);
					}
				}, TAG + "-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// Closing the socket in stop makes accept throw; that case ends the loop without
				// logging.
				if (!server.isClosed()) {
					Log.e(TAG, "accept: " + e);
				}
			}
		}
	}

	private void serve(Socket s) {
		try {
			// ISO-8859-1 maps each byte to one char, so header bytes pass through unchanged.
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
			OutputStream out = s.getOutputStream();
			String line = in.readLine();
			String range = null;
			String h;
			while ((h = in.readLine()) != null && h.length() > 0) {
				if (h.toLowerCase().startsWith("range:")) {
					range = h.substring(6).trim();
				}
			}
			String[] req = line == null ? new String[0] : line.split(" ");
			if (req.length < 2 || !(req[0].equals("GET") || req[0].equals("HEAD"))) {
				reply(out, "405 Method Not Allowed", "");
				return;
			}
			String path = req[1];
			int q = path.indexOf('?');
			if (q >= 0) {
				path = path.substring(0, q);
			}
			// The '+' is escaped first so URLDecoder keeps it instead of turning it into a space,
			// and leading slashes collapse to one, e.g. /sdcard/a%20b+c.mp4?x=1 becomes /sdcard/a
			// b+c.mp4.
			path = "/" + URLDecoder.decode(path.replace("+", "%2B"), "UTF-8").replaceFirst("^/+", "");
			File f = new File(path);
			if (!f.isFile()) {
				reply(out, "404 Not Found", "");
				return;
			}
			long len = f.length();
			long start = 0;
			long end = len - 1;
			boolean partial = false;
			if (range != null && range.startsWith("bytes=")) {
				// Only the first range counts. With len 1000, bytes=-300 gives 700-999, bytes=100-
				// gives 100-999 and bytes=100-5000 gives 100-999. A non-numeric part falls back to
				// the whole file with 200.
				String[] r = range.substring(6).split(",")[0].trim().split("-", 2);
				try {
					if (r[0].length() == 0) {
						start = Math.max(0, len - Long.parseLong(r[1]));
					} else {
						start = Long.parseLong(r[0]);
						if (r.length > 1 && r[1].length() > 0) {
							end = Math.min(end, Long.parseLong(r[1]));
						}
					}
					partial = true;
				} catch (NumberFormatException e) {
					partial = false;
				}
				if (partial && (start >= len || start > end)) {
					reply(out, "416 Range Not Satisfiable", "Content-Range: bytes */" + len + "\r\n");
					return;
				}
			}
			String head = "Content-Type: video/mp4\r\nAccept-Ranges: bytes\r\nContent-Length: " + (end - start + 1) + "\r\n";
			if (partial) {
				head += "Content-Range: bytes " + start + "-" + end + "/" + len + "\r\n";
			}
			reply(out, partial ? "206 Partial Content" : "200 OK", head);
			// HEAD gets the same headers, including the range's Content-Length, but no body.
			if (req[0].equals("GET")) {
				send(f, start, end, out);
			}
			out.flush();
		} catch (IOException e) {
			Log.d(TAG, "connection: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				Log.d(TAG, "close: " + e);
			}
		}
	}

	private static void reply(OutputStream out, String status, String headers) throws IOException {
		String extra = headers.contains("Content-Length") ? "" : "Content-Length: 0\r\n";
		// Every response closes the connection, so each socket carries one request. A status sent
		// without a body gets Content-Length: 0.
		out.write(("HTTP/1.1 " + status + "\r\n" + headers + extra + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
	}

	/** Sends bytes start..end of the file, decrypted through IPRM when a session opens. */
	private void send(File f, long start, long end, OutputStream out) throws IOException {
		String ssid = openSession(f.getAbsolutePath());
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
			raf.seek(start);
			byte[] buf = new byte[16384];
			long pos = start;
			while (pos <= end) {
				// Each read is capped at the bytes left before end, so the last chunk is trimmed.
				// A file shorter than expected stops the loop at n <= 0.
				int n = raf.read(buf, 0, (int) Math.min(buf.length, end - pos + 1));
				if (n <= 0) {
					break;
				}
				out.write(decrypt(ssid, buf, n, pos), 0, n);
				pos += n;
			}
		} finally {
			raf.close();
			if (ssid != null) {
				// Ended in finally, so a write failure mid-stream still ends the session.
				iprm.terminateSession(ssid);
			}
		}
	}

	private String openSession(String path) {
		return iprm == null ? null : iprm.establishSessionForLicensedContent(path, "", "", "Viewer", "Play", "");
	}

	private byte[] decrypt(String ssid, byte[] buf, int n, long pos) {
		if (ssid == null) {
			return buf;
		}
		byte[] offset = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Big-endian file offset of the chunk, e.g. pos 16384 gives 00 00 00 00 00 00 40 00.
			offset[i] = (byte) (pos >>> (56 - 8 * i));
		}
		byte[] plain = new byte[n];
		// On a non-zero result the chunk goes out as it was read from the file.
		return iprm.decryptMP4(ssid, buf, n, plain, offset) == 0 ? plain : buf;
	}
}
