package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/** An answer: a status, a content type and the bytes; a file answers byte ranges too. */
public class Reply {

	final int status;
	final String type;
	final byte[] bytes;
	final File file;

	private Reply(int status, String type, byte[] bytes, File file) {
		this.status = status;
		this.type = type;
		this.bytes = bytes;
		this.file = file;
	}

	public static Reply status(int status) {
		return new Reply(status, "text/plain", new byte[0], null);
	}

	public static Reply xml(Object body) {
		return new Reply(200, "text/xml; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	public static Reply text(String type, String body) {
		return new Reply(200, type, body.getBytes(StandardCharsets.UTF_8), null);
	}

	public static Reply file(File file, String type) {
		return file.isFile() ? new Reply(200, type, null, file) : status(404);
	}

	void send(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (file == null) {
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0)
				ex.getResponseBody().write(bytes);
			ex.close();
			return;
		}
		long length = file.length(), from = 0, to = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		int code = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] parts = range.substring(6).split("-", 2);
			from = parts[0].isEmpty() ? length - Long.parseLong(parts[1]) : Long.parseLong(parts[0]);
			if (!parts[0].isEmpty() && parts.length > 1 && !parts[1].isEmpty())
				to = Math.min(to, Long.parseLong(parts[1]));
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long count = Math.max(0, to - from + 1);
		ex.sendResponseHeaders(code, count == 0 ? -1 : count);
		if (count > 0) {
			try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
				raf.seek(from);
				OutputStream out = ex.getResponseBody();
				byte[] buf = new byte[8192];
				while (count > 0) {
					int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
					if (n < 0)
						break;
					out.write(buf, 0, n);
					count -= n;
				}
			}
		}
		ex.close();
	}
}
