/*
 * Reads a notice XML stream into a Notice: a notice start tag makes a fresh object, and build,
 * bodyurl and maybypass end tags fill its fields from their text.
 */
package com.pelvatix.workflow;

import com.pelvatix.util.BaseParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NoticeParser extends BaseParser
{
	private Notice current;

	public static Notice parseStream(InputStream stream) throws IOException, SAXException, ParserConfigurationException
	{
		NoticeParser p = new NoticeParser();
		p.parse(stream);
		
		// Null if the stream held no notice element; with several, the last one wins.
		return p.current;
	}
	
	@Override
	public void onEndElement(String uri, String localName, String qName, String value)
	{
		// Non-numeric build text throws NumberFormatException; maybypass is true only for the text
		// true, in any letter case.
		if(localName.equals("build"))
			current.build = Integer.parseInt(value);
		else if(localName.equals("bodyurl"))
			current.bodyurl = value;
		else if(localName.equals("maybypass"))
			current.maybypass = Boolean.parseBoolean(value);
	}

	@Override
	public void onStartElement(String uri, String localName, String qName, Attributes attr)
	{
		if(localName.equals("notice"))
			current = new Notice();
	}
}
