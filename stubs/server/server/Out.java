package server;

/**
 * Builds a reply document. No whitespace goes between elements: the app's handlers use leaf text
 * as it comes.
 */
public class Out {

	private final StringBuilder sb = new StringBuilder();

	public Out open(String tag) {
		sb.append('<').append(tag).append('>');
		return this;
	}

	public Out close(String tag) {
		sb.append("</").append(tag).append('>');
		return this;
	}

	public Out leaf(String tag, Object value) {
		return open(tag).text(value == null ? "" : value.toString()).close(tag);
	}

	public Out text(String value) {
		sb.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		return this;
	}

	public Out raw(String markup) {
		sb.append(markup);
		return this;
	}

	/** The common result block of a store answer. */
	public Out result(int code, String message) {
		return open("Result").leaf("intResultCode", code).leaf("strMessage", message).close("Result");
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
