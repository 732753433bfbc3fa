/*
 * Reads a result code and a message from a bookmark response. The element buffer is reset at every
 * start tag, filled by characters and read at the matching end tag.
 */
package com.pelvatix.ams.tesla.msv.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BookmarkXmlHandler extends DefaultHandler {

	private static final int MAX_STRING_BUFFER_SIZE = 128;

	/**
	 * Stays -1 when no non-empty intResultCode element is seen.
	 */
	private int m_resultCode = -1;
	private String strMessage;
	private StringBuffer m_elementData = new StringBuffer(MAX_STRING_BUFFER_SIZE);

	public String getStrMessage() {
		// Returns an empty string instead of null when no message was parsed.
		return (strMessage == null) ? new String("") : strMessage;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		m_elementData.setLength(0);
	}

	@Override
	public void characters(char ch[], int start, int length) {

		m_elementData.append(ch, start, length);
	}    

	@Override
	public void endElement(String uri, String localName, String qName) {

		// Empty elements are skipped, leaving any earlier code or message unchanged.
		if (m_elementData == null || m_elementData.length() == 0)
			return;

		if (localName.equals("intResultCode")){
			m_resultCode = Integer.parseInt(m_elementData.toString() );
		}
		else if (localName.equals("strMessage")) {

			strMessage = m_elementData.toString();
		} 

	} // 	public void endElement(String uri, String localName, String qName)


	public int getResultCode() {
		return m_resultCode;
	}

}
