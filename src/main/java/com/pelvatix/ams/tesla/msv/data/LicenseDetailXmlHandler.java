/*
 * Turns a SAX parse into LicenseDetail records added to a list the caller supplies, plus a result
 * code and message. Each CatalogLicenseDetails start tag creates a record and adds it to the list.
 * Field elements that follow fill in the most recent record. Element text is gathered the same way
 * as in the other handlers: cleared at start tags and appended in character callbacks.
 */
package com.pelvatix.ams.tesla.msv.data;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LicenseDetailXmlHandler extends DefaultHandler {

	/** Maximum size for data buffer*/
	private static final int MAX_STRING_BUFFER_SIZE					   = 128;

	private int totalCount = 0;

	/** Result code. */
	private int m_code;

	/** License list. */
	private Vector<LicenseDetail> m_licenseList;

	/** Stores temp data during handling. */
	private StringBuffer m_elementData;

	/** License. */
	private LicenseDetail m_license;

	/** Result message. */
	private String m_msg;

	/**
	 * The list is filled in place and must not be null, because add is called on it without a
	 * check.
	 */
	public LicenseDetailXmlHandler(Vector<LicenseDetail> lList){
		m_licenseList = lList;
		m_elementData = new StringBuffer(MAX_STRING_BUFFER_SIZE);
	}

	public int getTotalCount(){
		return totalCount;
	}

	public String getMsg() {
		return m_msg == null? new String(""):m_msg;
	}

	public Vector<LicenseDetail> getLicenseList() {
		return m_licenseList;
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// A field element such as strProductID that arrives before the first CatalogLicenseDetails
		// finds m_license null.
		if (localName.equals("CatalogLicenseDetails")) {
			m_license = new LicenseDetail();
			if (m_license != null){
				m_licenseList.add(m_license);
			}
		}
		m_elementData.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		m_elementData.append(ch, start, length);

	}

	public void endElement(String uri, String localName, String qName) {
		// Empty elements are skipped. For example, <strMessage/> leaves m_msg null, so getMsg
		// returns "".
		if (m_elementData != null && m_elementData.length() != 0) {
			if (localName.equals("strDeviceID")) {
				m_license.setDeviceId(m_elementData.toString());
			} else if (localName.equals("intResultCode")) {
				m_code = Integer.parseInt(m_elementData.toString());
			}
			else if (localName.equals("strMessage")) {
				m_msg = m_elementData.toString();
			}
			else if (localName.equals("strProductID")) {
				m_license.setProductId(m_elementData.toString());
			} 
			else if (localName.equals("strMediaID")) {
				m_license.setMediaId(m_elementData.toString());
			} 
			else if (localName.equals("strIsLicenseStored")) {
				// Only "Y" or "y" counts as stored. Any other text, such as "N" or "yes", sets it
				// false.
				m_license.setStored(m_elementData.toString().equalsIgnoreCase("Y"));
			}

		}
	}

	public int getCode() {
		return m_code;
	}
	@Override
	public void endDocument(){
	}


}
