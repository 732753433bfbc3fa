/*
 * Collects each element's text while SAX parses and hands it, trimmed, to onEndElement. The buffer
 * is cleared at every start and end tag.
 */
package com.pelvatix.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser base. Subclasses match elements on their local name, so the parser is namespace
 * aware; onEndElement gets the text collected since the element's start.
 */
public abstract class BaseParser extends DefaultHandler {

	private StringBuilder text = new StringBuilder();

	public void parse(InputStream stream) throws IOException, SAXException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(stream, this);
	}

	public abstract void onStartElement(String uri, String localName, String qName, Attributes attributes);

	public abstract void onEndElement(String uri, String localName, String qName, String value);

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Cleared at each start tag, so a parent's text before a child is dropped.
		text.setLength(0);
		onStartElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		onEndElement(uri, localName, qName, text.toString().trim());
		// Cleared again after each end tag. For <a>x<b>y</b>z</a>, b receives "y" and a receives
		// only "z".
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node over several calls, so pieces are appended, not replaced.
		text.append(ch, start, length);
	}
}
