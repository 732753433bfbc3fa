/*
 * Reads the TimeToken text and the ExpiryMinute count from a token reply into two public fields;
 * expiryMinutes stays 0 when its element is absent.
 */
package com.pelvatix.mediamanager.service;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TimeTokenParser extends BaseParser 
{
	public String timeToken;
	public int expiryMinutes;
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes ) throws SAXException 
	{
		if (builder.length() > 0)
			builder.delete(0, builder.length());
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException 
	{
		if(localName.equals("TimeToken"))
		{
			String token = getString(null);
			timeToken =  token;
		}
		else if (localName.equals("ExpiryMinute"))
		{
			String minutes = getString(null);
			// Text that is not a whole number makes parseInt throw NumberFormatException, which
			// ends the parse.
			expiryMinutes = Integer.parseInt(minutes);
		}
	}
}
