/*
 * Collects video albums from a SAX parse of album-list XML. Each AlbumInfoDetails start tag
 * creates a new album, the child end tags fill its fields, and the closing AlbumInfoDetails adds
 * it to list only when intRecordCount was above zero.
 */
package com.pelvatix.mediamanager.service;

import com.pelvatix.mediamanager.data.VideoAlbum;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the video album list XML; albums without items are skipped.
 */
class VideoAlbumParser extends BaseParser {
	public ArrayList<VideoAlbum> list = new ArrayList<VideoAlbum>();
	private VideoAlbum current;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equals("AlbumInfoDetails")) {
			// Child tags seen before the first AlbumInfoDetails are ignored, since current stays
			// null until here.
			current = new VideoAlbum();
		}
		
		// Clearing the inherited builder at every start tag leaves getString only the text of the
		// element now ending.
		if (builder.length() > 0)
			builder.delete(0, builder.length());
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		if (current != null) {
			if (localName.equals("AlbumInfoDetails")) {
				if (current.itemCount > 0)
					this.list.add(current);
			} else if (localName.equals("strAlbumID")) {
				current.id = getString("");
			} else if (localName.equals("strAlbumName")) {
				current.title = getString("Unknown");
			} else if (localName.equals("intRecordCount")) {
				current.itemCount = getInteger(0);
			} else if (localName.equals("strThumbnailURL")) {
				// The raw value is kept and also handed to parseThumb.
				String encodings = getString("");
				current.encodings = encodings;
				parseThumb(current, encodings);
			}
		}
	}
}
