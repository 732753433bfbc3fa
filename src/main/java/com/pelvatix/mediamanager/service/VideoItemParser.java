/*
 * Builds a list of VideoItem from a SAX parse of video-list XML. Each FileMetaDataDetails start
 * tag opens a new item, its child end tags fill title, artist, file name and ID, and the closing
 * tag adds the item to list. TranscodedFileURL carries markup as text, from which the regexes pick
 * the web, mobile and wifi URLs and the status.
 */
package com.pelvatix.mediamanager.service;

import com.pelvatix.mediamanager.data.VideoItem;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the video item list XML.
 */
class VideoItemParser extends BaseParser {
	public ArrayList<VideoItem> list = new ArrayList<VideoItem>();
	
	private VideoItem current;
	/**
	 * Each pattern captures the text after its tag name up to the next "<": "<WEB>v1.mp4</WEB>"
	 * gives "v1.mp4".
	 */
	private static Pattern patMediaWeb = Pattern.compile("(?:WEB>)([^<]+)");
	private static Pattern patMediaMobile = Pattern.compile("(?:MOBILE_MP4>)([^<]+)");
	private static Pattern patMediaWifiMobile = Pattern.compile("(?:WEB_MP4>)([^<]+)");
	private static Pattern patStatus = Pattern.compile("(?:WEB_STATUS>)([^<]+)");
	private Matcher matcher;
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equals("FileMetaDataDetails")) {
			current = new VideoItem();
		}
		if (builder.length() > 0)
			builder.delete(0, builder.length());
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (current != null) {
			if (localName.equals("FileMetaDataDetails")) {
				// With no strMediaTitle the title falls back to the media file name.
				if (current.title == null) current.title = current.mediaFileName;
				this.list.add(current);
			} else if (localName.equals("strMediaTitle")) {
				String tmpTitle = getString(null);
				try {
					// The one-argument decode turns "+" and %xx escapes into characters, so
					// "My+Clip%21" becomes "My Clip!"; if decode throws, for example on a broken %
					// escape, the undecoded text is kept.
					current.title = URLDecoder.decode(tmpTitle);
				}
				catch (Exception e) {
					current.title = tmpTitle;
				}
				
			} else if (localName.equals("strArtists")) {
				current.artist = getString("Unknown");
			} else if (localName.equals("strMediaFileName")) {
				current.mediaFileName = getString("Unknown");
			} else if (localName.equals("strMediaFileID")) {
				current.id = getString("");
			} else if (localName.equals("TranscodedFileURL")) {
				String encodings = getString("");
				current.encodings = encodings;
				parseThumb(current, encodings);
				current.mediaWebUrl = match(patMediaWeb, encodings);
				current.mediaMobileUrl = match(patMediaMobile, encodings);
				current.mediaWifiUrl = match(patMediaWifiMobile, encodings);
				current.status = match(patStatus, encodings);
			}
		}
	}
	
	/**
	 * Returns group 1 of the first match, or null when the tag is absent, leaving that URL or
	 * status null.
	 */
	private String match(Pattern pattern, String encodings) {
		matcher = pattern.matcher(encodings);
		if (matcher.find())
			return matcher.group(1);
		return null;
	}
}
