/*
 * Reads the StatusCode and Message texts of a service reply into two public fields; a later
 * element of the same name overwrites an earlier one, and a field stays null when its element is
 * absent.
 */
package com.pelvatix.mediamanager.service;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class ResponseItemParser extends BaseParser 
{
	public String statusCode;
	public String message;
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException 
	{
		if (builder.length() > 0)
			builder.delete(0, builder.length());
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException 
	{
		if (localName.equals("StatusCode"))
			statusCode = getString("");
		else if (localName.equals("Message"))
			message  = getString("");
	}
}
