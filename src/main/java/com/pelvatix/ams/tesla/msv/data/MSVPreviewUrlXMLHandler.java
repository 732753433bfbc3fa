package com.pelvatix.ams.tesla.msv.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Content handler for preview url call, which doesn't require any special XML
 * traversal
 */
public class MSVPreviewUrlXMLHandler extends DefaultHandler {
    private static final String ENTRY = "ProductDownloadUrl";

    private static final String Result_ENTRY = "Result";

    private static final String Result_CODE = "intResultCode";

    private static final String Result_MESSAGE = "strMessage";

    private static final String mediaDownloadUrl = "mediaDownloadUrl";

    private boolean startEntry;

    private boolean resultEntry;

    private boolean resultCdChars;

    private boolean resultMsgChars;

    private boolean mediaDownloadUrlChars;

    /**
     * Defaults stay when no matching text arrives: an empty URL, a null message and code 0.
     */
    String m_strMediaPreviewUrl = "";

    String m_msg;

    int m_code;

    /**
     * Called for elements which start
     */
    @Override
    public void startElement( String namespaceURI, String localName,
                              String qName, Attributes atts )
        throws SAXException {
        // check to see if this is the result element
        if( localName.equals( Result_ENTRY ) && !resultEntry ) {
            // Only the first Result start sets the flag. A later start tag inside Result is
            // checked for code and message instead.
            resultEntry = true;
        }
        else if( resultEntry ) {
            if( localName.equals( Result_CODE ) ) {
                resultCdChars = true;
                // Returning early keeps code and message elements out of the product checks below.
                return;
            }
            else if( localName.equals( Result_MESSAGE ) ) {
                resultMsgChars = true;
                m_msg = "";
                return;
            }
        }

        // check to see if this is a product element
        if( localName.equals( ENTRY ) ) {
            startEntry = true;
        }

        // a preview url can be present
        if( startEntry ) {
            if( localName.equals( mediaDownloadUrl ) ) {
                mediaDownloadUrlChars = true;
                m_strMediaPreviewUrl = "";
            }
        }
    }

    /**
     * Store the character data of the element currently flagged by the start
     * handler
     */
    @Override
    public void characters( char[] ch, int start, int length ) {
        if( ch == null )
            return;

        // Each chunk overwrites the stored code, so a code delivered in several calls keeps only
        // its last chunk. Message and URL chunks are appended.
        String text = new String( ch, start, length );

        if( resultEntry ) {
            // Integer.valueOf throws NumberFormatException for non-numeric text, including
            // surrounding whitespace. The result is unboxed into the int field.
            if( resultCdChars ) {
                // error code
                m_code = Integer.valueOf( text );
            }
            else if( resultMsgChars ) {
                // error msg
                m_msg += text;
            }
        }

        if( startEntry ) {
            if( mediaDownloadUrlChars ) {
                // get preview url for product
                m_strMediaPreviewUrl += text;
            }
        }
    }

    /**
     * Called when a closing element has been encountered. Resets the flags set
     * up in the start handler. The tag name passed in indicates which tag was
     * finished
     */
    @Override
    public void endElement( String uri, String localName, String qName ) {

        // Flags are cleared at their own end tags, so whitespace between elements is not stored.
        if( localName.equals( Result_ENTRY ) ) {
            resultEntry = false;
        }
        else if( resultEntry ) {

            if( localName.equals( Result_CODE ) ) {
                resultCdChars = false;
                return;
            }
            else if( localName.equals( Result_MESSAGE ) ) {
                resultMsgChars = false;
                return;
            }
        }

        // leaving the product element, reset flag
        if( localName.equals( ENTRY ) ) {
            startEntry = false;
        }

        // The URL flag is cleared only while still inside ProductDownloadUrl.
        if( startEntry ) {
            if( localName.equals( mediaDownloadUrl ) ) {
                mediaDownloadUrlChars = false;
            }
        }
    }

    /**
     * Get the url for this preview url call
     * 
     * @return Preview Url
     */
    public String getUrl() {
        return m_strMediaPreviewUrl;
    }

    public String getMsg() {
        return m_msg;
    }

    public int getResponseCode() {
        return m_code;
    }

}
