/*
 * Reads a media download URL and a numeric result code from a SAX parse. A start tag of either
 * element sets a flag, character callbacks store text only while that flag is set, and the end tag
 * clears the flag. The result starts as failed and is set to success when URL text arrives. An
 * intResultCode read later in the document replaces that result.
 */
package com.pelvatix.ams.tesla.msv.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DownloadUrlXMLResponseHandler extends DefaultHandler {

	public static final int GET_URL_SUCCESS = 0;
	public static final int GET_URL_FAILED = 1;
	public static final int GET_URL_FAILED_ASSET_NOT_AVAILABLE = 4028;
	public static final int GET_URL_FAILED_BLACKOUT = 4423;

	private static final String MEDIA_URL = "mediaDownloadUrl";
	private String url = null;
	/**
	 * Stays failed if neither element appears.
	 */
	private int m_result = GET_URL_FAILED;
	
	private boolean urlChars;
	private boolean resultChars;
	
    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
            if (localName.equals(MEDIA_URL))  {
                    urlChars = true;
                    // Without this reset, a second mediaDownloadUrl element would be appended to
                    // the first URL.
                    url = null;
            }
            else if (localName.equals("intResultCode")) {
				resultChars = true;
			}
    }

    @Override
    public void characters(char[] ch, int start, int length) {
            StringBuffer chString = null;
            if (ch != null) {
                    chString = new StringBuffer();
                    chString.append(ch, start, length);
            }

            // Each call appends to url, so a URL that the parser splits into several chunks is
            // rebuilt whole.
            if(urlChars) {
                    url = (url == null) ? chString.toString() : url + chString.toString();
                    m_result = GET_URL_SUCCESS;
            }
            else if (resultChars) {
				// Non-numeric text throws NumberFormatException out of the parse.
				m_result = Integer.parseInt(chString.toString());
			}
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
            if (localName.equals(MEDIA_URL))  {
                    // Clearing the flag stops whitespace after the closing tag from being added to
                    // the URL.
                    urlChars = false;
            }
            else if (localName.equals("intResultCode")) {				
				resultChars = false;
			}

    }

    public int getResult() {
    	return m_result;
    }
    public String getUrl() {
            return url;
    }

}
