/*
 * Reads a terms-of-service reply into a TermsInfo created when VaultResponse starts, with
 * StatusCode, Message, TOSAcceptedDate and TOSMessage matched case-insensitively. Elements that
 * close before VaultResponse starts are ignored, and terms stays null if VaultResponse never
 * appears.
 */
package com.pelvatix.mediamanager.service;

import com.pelvatix.mediamanager.data.TermsInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TermsParser extends BaseParser 
{
	public String termsAndConditions = "";
	public String statusCode = "";
	public String statusMessage = "";
	
	public TermsInfo terms = null;
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes ) throws SAXException 
	{
		// A second VaultResponse would replace terms and discard what was read before it.
		if (localName.equals("VaultResponse"))
			terms = new TermsInfo();
		
		
		if (builder.length() > 0)
			builder.delete(0, builder.length());
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException 
	{
		if( terms!=null )
		{
			if (localName.equalsIgnoreCase("StatusCode"))
				terms.statusCode = getString(null);
			else if (localName.equalsIgnoreCase("Message"))
				terms.statusMessage = getString(null);
			else if (localName.equalsIgnoreCase("TOSAcceptedDate"))
				terms.acceptedDate = getString(null);
			else if (localName.equalsIgnoreCase("TOSMessage"))
				terms.termsOfService = getString(null);
		}
	}
}
