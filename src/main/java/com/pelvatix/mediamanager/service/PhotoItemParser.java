/*
 * Turns a stream of FileMetaDataDetails records into PhotoItem objects appended to list, one per
 * record. startElement opens a new item at each record and empties the inherited text buffer at
 * every tag. endElement copies the text of each known child element into the current item, and
 * adds the item to list when the record closes. The TranscodedFileURL text is kept raw and also
 * searched with two regexes for a web URL and a status, and parseThumb reads thumbnails from it.
 */
package com.pelvatix.mediamanager.service;

import com.pelvatix.mediamanager.data.PhotoItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class PhotoItemParser extends BaseParser 
{
	/**
	 * Items appear in the order their records close in the document.
	 */
	public ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
	/**
	 * Stays null until the first FileMetaDataDetails starts, so elements before any record are
	 * ignored by endElement.
	 */
	private PhotoItem current;
	/**
	 * Group 1 captures the text after "WEB>" up to the next "<", e.g. "<WEB>u1</WEB>" gives "u1".
	 */
	private static Pattern patMediaWeb = Pattern.compile("(?:WEB>)([^<]+)");
	private static Pattern patStatus           = Pattern.compile("(?:WEB_STATUS>)([^<]+)");

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException 
	{
		// A new record replaces the previous item, which was already added to list when its
		// closing tag was seen.
		if(localName.equals("FileMetaDataDetails"))
			current = new PhotoItem();
		
		// Clearing at every start tag means an end tag reads only the text gathered since the most
		// recent start tag.
		if (builder.length() > 0)
			builder.delete(0, builder.length());
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException 
	{
		if( current==null )
			return;
		
		// An empty-bodied element still overwrites the field, with the default passed to
		// getString.
		if(localName.equals("FileMetaDataDetails"))
			list.add(current);
		else if (localName.equals("strMediaGUIDFileName"))
			current.mediaUrl = getString(null);
		else if (localName.equals("strMediaFileID"))
			current.id  = getString("");
		else if (localName.equals("strMediaFileName"))
			current.mediaFileName = getString("");
		else if (localName.equals("strMediaExtension"))
			current.mediaExtension  = getString("");
		else if (localName.equals("strSourceAccessPoint"))
			current.sourceAccessPoint  = getString("");
		else if (localName.equals("strFileSize"))
			current.fileSize  = getString("");
		else if (localName.equals("strMediaType"))
			current.mediaType  = getString("");
		else if (localName.equals("dtmMediaCreateDate"))
			current.mediaCreateDate  = getString("");
		else if (localName.equals("strMediaTitle"))
			current.mediaTitle  = getString("");
		else if (localName.equals("strSourceLocation"))
			current.sourceLocation  = getString("");
		else if (localName.equals("strRating"))
			current.rating  = getString("");
		else if (localName.equals("strSourceName"))
			current.sourceName  = getString("");
		else if (localName.equals("strVerticalResolution"))
			current.verticalResolution  = getString("");
		else if (localName.equals("strHorizontalResolution"))
			current.horizontalResolution  = getString("");
		else if (localName.equals("strLocationLatitude"))
			current.locationLatitude  = getString("");
		else if (localName.equals("strLocationLongitude"))
			current.locationLongitude  = getString("");
		else if (localName.equals("TranscodedFileURL"))
		{
			String encodings = getString("");
			current.encodings = encodings;
			// mediaUrl is replaced only when a WEB entry exists, so the GUID file name survives
			// when it is missing.
			String web = match( patMediaWeb, encodings );
			if( web != null )
				current.mediaUrl  = web;
			// Unlike mediaUrl, status is overwritten even when no WEB_STATUS entry is found,
			// becoming null.
			current.status 	  = match( patStatus, encodings );
			parseThumb(current, encodings);
		}
	}
	
	/**
	 * Returns capture group 1 of the first match in encodings, or null when there is none.
	 */
	private String match(Pattern pattern, String encodings)
	{
		Matcher matcher = pattern.matcher(encodings);
		if( matcher.find() )
			return matcher.group(1);
		
		return null;
	}
}
