/*
 * Turns a media-file XML response into AudioItem objects, one for each FileMetaDataDetails
 * element. Each item is filled from its child elements as they close and is appended to list when
 * its element ends. The TranscodedFileURL text is scanned with regular expressions to pull out the
 * playback URL, the status and the T150 thumbnail.
 */
package com.pelvatix.mediamanager.service;

import com.pelvatix.mediamanager.data.AudioItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class AudioItemParser extends BaseParser {
    /**
     * Each pattern captures the text after its marker up to the next '<'. For example,
     * "<WEB>u1</WEB><WEB_STATUS>ready</WEB_STATUS>" gives "u1" for WEB and "ready" for WEB_STATUS,
     * since "WEB_STATUS>" does not contain "WEB>".
     */
    private static Pattern patMediaWeb = Pattern.compile("(?:WEB>)([^<]+)");
    private static Pattern patStatus = Pattern.compile("(?:WEB_STATUS>)([^<]+)");
    private static Pattern patT150Thumb = Pattern.compile("(?:T150>)([^<]+)");
    private Matcher matcher;

    public ArrayList<AudioItem> list = new ArrayList<AudioItem>();
    private AudioItem current;

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if (localName.equals("FileMetaDataDetails")) {
            current = new AudioItem();
        }
        if (builder.length() > 0) {
            builder.delete(0, builder.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (current == null) return;

        if (localName.equals("FileMetaDataDetails")) {
            // If title is still null here, as when no strMediaTitle element was seen, the file
            // name is used instead.
            if (current.title == null) current.title = current.mediaFileName;
            list.add(current);
        } else if (localName.equals("strMediaTitle")) {
            current.title = getString(null);
        } else if (localName.equals("strAlbumTitle")) {
            current.albumTitle = getString("Unknown");
        } else if (localName.equals("strArtists")) {
            current.artist = getString("Unknown");
        } else if (localName.equals("strMediaFileName")) {
            current.mediaFileName = getString("Unknown");
        } else if (localName.equals("strMediaFileID")) {
            current.id = getString("");
        } else if (localName.equals("strMediaDuration")) {
            current.duration = getString("");
        } else if (localName.equals("strFileSize")) {
            current.fileSize = getString("");
        } else if (localName.equals("TranscodedFileURL")) {
            current.encodings = getString("");
            current.mediaUrl = match(patMediaWeb, current.encodings);
            current.status = match(patStatus, current.encodings);
            parseT150Thumb(current, current.encodings);
        }
    }

    private void parseT150Thumb(AudioItem item, String encodings) {
        item.encodings = encodings;
        item.thumbUrl = match(patT150Thumb, encodings);
    }

    private String match(Pattern pat, String input) {
        matcher = pat.matcher(input);
        // Only the first match counts, and null comes back when the marker is absent, so mediaUrl,
        // status or thumbUrl may end up null.
        return matcher.find() ? matcher.group(1) : null;
    }
}
