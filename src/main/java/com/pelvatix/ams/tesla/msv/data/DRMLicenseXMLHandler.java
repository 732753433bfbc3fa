/*
 * Reads a DRM license response with SAX, keeping the text of three elements: the license info, the
 * result code and the result message. startElement empties the shared buffer, characters appends
 * to it, and endElement copies it into the matching field, so each value is the text gathered
 * since the most recent start tag.
 */
package com.pelvatix.ams.tesla.msv.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DRMLicenseXMLHandler extends DefaultHandler {

	private static final String DRM_LIC_TAG_START="strLicenseInfo";
	private static final String DRM_LIC_TAG_RESULT_CODE="intResultCode";
	private static final String DRM_LIC_TAG_RESULT_MSG="strMessage";
	
	
	/**
	 * Null until a strLicenseInfo element ends, while the result code and message default to empty
	 * strings.
	 */
	private String licenseData;
	
	private StringBuffer m_Data = new StringBuffer();
	
	private String resultMsg = "" ;
	
	private String resultCode ="";
	
	public DRMLicenseXMLHandler () {
		super();
	}
	
	public String getLicenseData() {
		return licenseData;
	}
	
	public String getResultCode() {
		return resultCode;
	}
	
	public String getResultMsg() {
		return resultMsg;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException{
		m_Data.setLength(0); // Empty the string buffer...
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length){
		m_Data.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName){
		
		if(localName.equals(DRM_LIC_TAG_START)) {
			licenseData = m_Data.toString();
		} else if(localName.equals(DRM_LIC_TAG_RESULT_CODE)) {
			resultCode = m_Data.toString();
		} else if(localName.equals(DRM_LIC_TAG_RESULT_MSG)) {
			resultMsg = m_Data.toString();
		}
		
	}
	
}
