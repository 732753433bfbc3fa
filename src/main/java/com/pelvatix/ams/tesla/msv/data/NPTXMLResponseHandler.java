/*
 * SAX handler that pulls a result code, a message and an NPT value out of a response document.
 * startElement clears the text buffer, characters fills it, and endElement parses it according to
 * the element name. The public setters let a caller preset or override any result.
 */
package com.pelvatix.ams.tesla.msv.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class NPTXMLResponseHandler. XML response handler for NPT values
 */
public class NPTXMLResponseHandler extends DefaultHandler 
{
	private static final String NPT_TAG_RESPONSE_CODE = "intResultCode";
	private static final String NPT_TAG_RESPONSE_MSG = "strMessage";
	private static final String NPT_TAG_VALUE = "NPTValue";	
		
	/** The m_ data for handler */
	private StringBuffer m_Data = new StringBuffer();
	
	public static final int GET_NPT_SUCCESS = 0;
	public static final int GET_NPT_FAILED = 1;
	
	/**
	 * Starts as GET_NPT_FAILED, so a response without a result code element reads as a failure.
	 */
	private int responseCode = GET_NPT_FAILED;
	
	private String responseMsg ="";
	
	private long nptValue;
	
	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}
		
	public long getNptValue() {
		return nptValue;
	}

	public void setNptValue(long nptValue) {
		this.nptValue = nptValue;
	}

	/*===========================================================================
	 * 
	 * 					Operational Methods
	 * 
	 *===========================================================================*/
	
	public void startElement (
    			String namespaceURI, 
    			String localName, 
    			String qName, 
    			Attributes atts) throws SAXException 
    {
    	m_Data.setLength(0);
    }
 
    public void characters (char ch[], int start, int length) 
    {
    	m_Data.append ( ch, start, length );
    }

    public void endElement (String uri, String localName, String qName) 
    {
    	if(localName.equals(NPT_TAG_RESPONSE_CODE)) 
        {
    		String strResponseCode = m_Data.toString();
    		// Empty text keeps the previous code. Non-numeric text makes parseInt throw a
    		// NumberFormatException out of endElement to whoever started the parse.
    		if(strResponseCode != null && !strResponseCode.equals(""))
    		{
    			responseCode = Integer.parseInt(strResponseCode.trim());
    		}    		
    	}
    	else if(localName.equals(NPT_TAG_RESPONSE_MSG)) 
    	{
    		responseMsg = m_Data.toString();
    	}
    	else if(localName.equals(NPT_TAG_VALUE)) 
    	{
    		String strNptValue = m_Data.toString();
    		if(strNptValue != null && !strNptValue.equals(""))
    		{
    			// Parsed as a double and then truncated toward zero, so "12.9" gives 12. Empty
    			// text leaves the value at 0.
    			double d = Double.parseDouble(strNptValue);
    			nptValue = new Double(d).longValue();
    		}
    	}
    }
}
