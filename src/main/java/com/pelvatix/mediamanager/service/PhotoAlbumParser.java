/*
 * Turns a photo album-list XML response into PhotoAlbum objects in the same way as the audio album
 * parser, also recording each album's update date. Only albums with a record count above zero are
 * kept in list.
 */
package com.pelvatix.mediamanager.service;

import com.pelvatix.mediamanager.data.PhotoAlbum;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class PhotoAlbumParser extends BaseParser {
    public ArrayList<PhotoAlbum> list = new ArrayList<PhotoAlbum>();
    private PhotoAlbum current;

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if (localName.equals("AlbumInfoDetails")) {
            current = new PhotoAlbum();
        }
        if (builder.length() > 0) {
            builder.delete(0, builder.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // Nothing is recorded until the first AlbumInfoDetails opens, because current is null
        // until then.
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
        } else if (localName.equals("strUpdateDate")) {
            current.updateTimeStamp = getString("");
        } else if (localName.equals("strThumbnailURL")) {
            // The thumbnail URL goes straight to parseThumb; unlike the audio album parser, this
            // one does not store its raw text on the album.
            parseThumb(current, getString(""));
        }
    }
}
