package com.pelvatix.mediamanager.service;

import com.pelvatix.mediamanager.data.BaseItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler base of the media service parsers. Subclasses clear builder at each start tag and
 * read the element's text with getString or getInteger at its end tag. Elements are matched on
 * their local name, so the parser is namespace aware.
 */
abstract class BaseParser extends DefaultHandler {

	private static final Pattern patThumb = Pattern.compile("(?:T150>)([^<]+)");

	protected StringBuilder builder = new StringBuilder();

	public void parse(InputStream stream) throws IOException, SAXException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(stream, this);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length);
	}

	/**
	 * The element's text, or def when it is empty.
	 */
	protected String getString(String def) {
		String value = builder.toString().trim();
		return value.length() > 0 ? value : def;
	}

	/**
	 * The element's text as a number, or def when it is empty or not a number.
	 */
	protected int getInteger(int def) {
		try {
			return Integer.parseInt(builder.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Keeps the encodings and takes the thumbnail from their T150 entry; null when there is none.
	 */
	protected void parseThumb(BaseItem item, String encodings) {
		item.encodings = encodings;
		Matcher m = patThumb.matcher(encodings);
		item.thumbUrl = m.find() ? m.group(1) : null;
	}
}
