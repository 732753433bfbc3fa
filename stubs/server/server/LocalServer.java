package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers (the store, the media service, the notice, search and DRM
 * hosts), on this machine: port 18090, and port 80 when it can be bound (the names that the code
 * fixes are mapped to 127.0.0.1 by stubs/hosts). Each area registers its pages and its store
 * events; answers are computed from stubs/server/data and from what earlier requests stored.
 */
public class LocalServer {

	public static final int PORT = 18090;
	public static final String BASE = "http://localhost:" + PORT + "/";

	public interface Page {
		Reply handle(Call call) throws Exception;
	}

	private static LocalServer instance;

	final Map<String, Page> pages = new LinkedHashMap<String, Page>();
	final Map<String, Page> events = new LinkedHashMap<String, Page>();
	public final Data data = new Data("stubs/server/data");
	public final Store store;
	public final Media media;
	public Notice notice;
	public final Playback playback;

	private LocalServer() {
		pages.put("/MSVAppServices/", new Page() {
			public Reply handle(Call call) throws Exception {
				String name;
				try {
					name = call.event();
				} catch (Exception e) {
					return Reply.status(400);
				}
				Page event = events.get(name);
				return event == null ? Reply.status(404) : event.handle(call);
			}
		});
		store = new Store(this);
		new Notice(this);
		media = new Media(this);
		playback = new Playback(this);
		for (String prefix : new String[] { "/posters/", "/pages/" })
			page(prefix, new Page() {
				public Reply handle(Call call) throws Exception {
					return Reply.file(data.file(call.path.substring(1)), type(call.path));
				}
			});
	}

	/** Starts the server once for the whole JVM, and returns it. */
	public static synchronized LocalServer start() {
		if (instance == null) {
			LocalServer server = new LocalServer();
			try {
				server.listen(PORT);
			} catch (RuntimeException e) {
				throw new IllegalStateException("LocalServer: port " + PORT + " can't be bound (does another process hold it?)", e);
			}
			instance = server;
			try {
				instance.listen(80);
			} catch (RuntimeException e) {
				System.err.println("LocalServer: port 80 not available, names fixed in the code will not answer");
			}
		}
		return instance;
	}

	public void page(String pathPrefix, Page page) {
		pages.put(pathPrefix, page);
	}

	public void event(String name, Page page) {
		events.put(name, page);
	}

	private void listen(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			http.createContext("/", this::serve);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Call call = new Call(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders(), readAll(ex.getRequestBody()));
			reply = Reply.status(404);
			String best = null;
			for (String prefix : pages.keySet())
				if (call.path.startsWith(prefix) && (best == null || prefix.length() > best.length()))
					best = prefix;
			if (best != null)
				reply = pages.get(best).handle(call);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500);
		}
		reply.send(ex);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("LocalServer on " + BASE);
		Thread.currentThread().join();
	}

	static String type(String path) {
		if (path.endsWith(".png"))
			return "image/png";
		if (path.endsWith(".htm") || path.endsWith(".html"))
			return "text/html";
		if (path.endsWith(".mp4"))
			return "video/mp4";
		if (path.endsWith(".mp3"))
			return "audio/mpeg";
		if (path.endsWith(".jpg"))
			return "image/jpeg";
		return "application/octet-stream";
	}
}
