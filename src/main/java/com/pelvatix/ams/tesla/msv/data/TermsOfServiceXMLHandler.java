/*
 * Reads whether the terms of service were accepted, and the result code, from a SAX stream using
 * flags that startElement sets and endElement clears. strTOSStatus is watched only inside a
 * UserTOS element. Its text goes through CommonUtils.translateHttpChar and sets the accepted flag
 * only when it equals "Y", ignoring case. Outside UserTOS, the text of intResultCode is parsed as
 * an int.
 */
package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TermsOfServiceXMLHandler extends DefaultHandler {

	private static final String RESULT_CODE = "intResultCode";
	private boolean isResultCodeChars = false;
	private int m_resultCode = 0;

	private static final String ENTRY = "UserTOS";
	private boolean entryChars;
	private static final String TOS_STATUS = "strTOSStatus";
	private boolean strTOSStatusChars;
	/**
	 * Stays false unless a strTOSStatus inside UserTOS reads "Y".
	 */
	private boolean isTOSAccepted = false;

	public TermsOfServiceXMLHandler() {
		MsvLog.v("MSV_TOS", "TOS CREATED");
	}

	public boolean getTOSStatus() {
		return isTOSAccepted;
	}

	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName,
			final Attributes atts) throws SAXException {

		if (localName.equals(ENTRY)) {
			entryChars = true;
		} else if (localName.equals(RESULT_CODE)) {
			isResultCodeChars = true;
		}

		// strTOSStatus is tracked only while a UserTOS element is open.
		if (entryChars) {

			if (localName.equals(TOS_STATUS)) {
				strTOSStatusChars = true;
			}

		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		if (ch == null) {

		} else {
			String text = new String(ch, start, length);
			text = CommonUtils.translateHttpChar(text);
			// The UserTOS branch is tested first, so result-code text inside UserTOS is never
			// parsed.
			if (entryChars) {
				if (strTOSStatusChars) {
					// "Y" or "y" gives true, and any other chunk resets the flag to false.
					if (text.equalsIgnoreCase("Y")) {
						isTOSAccepted = true;

					} else {
						isTOSAccepted = false;
					}
				}

			} else if (isResultCodeChars) {
				// Integer.parseInt throws on non-numeric text.
				m_resultCode = Integer.parseInt(text.toString());
			}

		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) {

		if (localName.equals(ENTRY)) {
			entryChars = false;

		} else if (localName.equals(TOS_STATUS)) {
			strTOSStatusChars = false;
		}

		else if (localName.equals(TOS_STATUS)) {
			strTOSStatusChars = false;
		} else if (localName.equals(RESULT_CODE)) {
			isResultCodeChars = false;
		}
	}

	public int getResultCode() {
		return m_resultCode;
	}

}
