/*
 * Turns the media elements of a search reply into AudioItem objects. Fields are filled from child
 * elements, and the TranscodedFileURL text yields the media URL, status and thumbnails. When a
 * media element closes, its title falls back to the file name, and the item joins list only if its
 * status is "C" and its media URL contains "cxt=".
 */
package com.pelvatix.mediamanager.service;

import com.pelvatix.mediamanager.data.AudioItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchParser extends BaseParser 
{
	public ArrayList<AudioItem> list = new ArrayList<AudioItem>();
	private AudioItem current;
	/**
	 * Kept in a field but only used within a single match call.
	 */
	private Matcher matcher;
	private static Pattern patMediaWeb = Pattern.compile("(?:WEB>)([^<]+)");
	private static Pattern patStatus = Pattern.compile("(?:WEB_STATUS>)([^<]+)");

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException 
	{
		if(localName.equals("media"))
			current = new AudioItem();
		
		if (builder.length() > 0)
			builder.delete(0, builder.length());
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException 
	{
		if( current==null )
			return;
		
		if(localName.equals("media"))
		{
			if( current.title == null )
				current.title = current.mediaFileName;
			
			// Items that are not ready for playback by this test are dropped silently and never
			// reach list.
			if( current.status!=null && current.status.equals("C") && current.mediaUrl.contains("cxt=") )
				list.add(current);
		}
		else if (localName.equals("title"))
			current.title = getString(null);
		else if (localName.equals("artist"))
			current.artist  = getString("Unknown");
		else if (localName.equals("albumTitle"))
			current.albumTitle  = getString("Unknown");
		else if (localName.equals("filename"))
			current.mediaFileName = getString("Unknown");
		else if (localName.equals("id"))
			current.id = getString("");
		else if( localName.equals( "duration" ) )
			current.duration = getString("");
		else if (localName.equals("transcodedFileURL"))
		{
			String encodings = getString("");
			current.encodings = encodings;
			// Unlike PhotoItemParser, mediaUrl is overwritten here even when no WEB entry is
			// found, leaving it null.
			current.mediaUrl  = match( patMediaWeb, encodings );
			current.status 	  = match(patStatus, encodings);
			parseThumb(current, encodings);
		}
	}
		
	/**
	 * Returns capture group 1 of the first match in encodings, or null when there is none.
	 */
	private String match(Pattern pattern, String encodings)
	{
		matcher = pattern.matcher(encodings);
		if( matcher.find() )
			return matcher.group(1);
		
		return null;
	}
}
