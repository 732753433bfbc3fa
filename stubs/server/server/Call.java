package server;

import com.sun.net.httpserver.Headers;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One request. A store request carries "strInputXML=&lt;MSVApp&gt;..." raw in its body (POST)
 * or URL-encoded in its query (GET); the signed-in user comes from the sign-in cookie.
 */
public class Call {

	public final String method;
	public final String path;
	public final Map<String, String> query = new HashMap<String, String>();
	public final Headers headers;
	public final byte[] body;
	private Element xml;

	Call(String method, String rawPath, String rawQuery, Headers headers, byte[] body) {
		this.method = method;
		this.path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
		this.headers = headers;
		this.body = body;
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
	}

	public String body() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The user named by the sign-in cookie, or null. */
	public String user() {
		String cookies = headers.getFirst("Cookie");
		if (cookies != null)
			for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("SSOSESSION") && kv[1].length() > 0)
					return kv[1];
			}
		return null;
	}

	/** The request document of a store call. */
	public Element xml() throws Exception {
		if (xml == null) {
			String input = query.containsKey("strInputXML") ? query.get("strInputXML") : body();
			if (input.startsWith("strInputXML="))
				input = input.substring("strInputXML=".length());
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			xml = builder.parse(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement();
		}
		return xml;
	}

	public String event() throws Exception {
		return text("Event");
	}

	/** The text of the first element of that name in the request document, or "". */
	public String text(String tag) throws Exception {
		NodeList list = xml().getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	public int number(String tag, int def) throws Exception {
		try {
			return Integer.parseInt(text(tag));
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
