/*
 * Turns an album-list XML response into AudioAlbum objects. Each AlbumInfoDetails element starts a
 * new album, and its child elements fill that album's fields as they close. An album is kept in
 * list only when its record count is above zero.
 */
package com.pelvatix.mediamanager.service;

import com.pelvatix.mediamanager.data.AudioAlbum;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class AudioAlbumParser extends BaseParser {
    public ArrayList<AudioAlbum> list = new ArrayList<AudioAlbum>();
    private AudioAlbum current;

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if (localName.equals("AlbumInfoDetails")) {
            current = new AudioAlbum();
        }
        // Clearing the text buffer at every opening tag leaves it holding only the text of the
        // element about to close.
        if (builder.length() > 0) {
            builder.delete(0, builder.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // Elements that close before the first AlbumInfoDetails opens are ignored.
        if (current == null) return;

        if (localName.equals("AlbumInfoDetails")) {
            if (current.itemCount > 0) {
                list.add(current);
            }
        } else if (localName.equals("strAlbumID")) {
            current.id = getString("");
        } else if (localName.equals("strAlbumName")) {
            current.title = getString("Unknown");
        } else if (localName.equals("intRecordCount")) {
            current.itemCount = getInteger(0);
        } else if (localName.equals("strThumbnailURL")) {
            current.strThumbnailURL = getString("");
            parseThumb(current, current.strThumbnailURL);
        }
    }
}
