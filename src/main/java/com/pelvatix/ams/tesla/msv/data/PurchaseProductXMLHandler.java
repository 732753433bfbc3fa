/*
 * Extracts the outcome of a purchase response from a SAX stream using flag fields. startElement
 * raises a flag when a watched element opens, characters stores the text while that flag is up,
 * and endElement lowers it again. The media id is read only from a "string" element inside Assets
 * inside purchasedAssets, which is tracked by three nested flags. After parsing, the getters
 * expose the success flag, result code, transaction id and media id.
 */
package com.pelvatix.ams.tesla.msv.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PurchaseProductXMLHandler extends DefaultHandler {

	/**
	 * Set to 1 only when the strMessage text is exactly "Success."; otherwise it stays 0.
	 */
	private int m_result = 0;
	private StringBuffer strMessage;
	private boolean isStrMessage;

	private static final String ENTRY = "strMessage";

	private static final String RESULT_CODE = "intResultCode";
	private boolean isResultCode;
	private int m_resultCode = 0;

	private static final String PURCHASE_TRANSACTION_ID = "strPurchaseTransID";
	private static final String PURCHASED_ASSETS = "purchasedAssets";
	private static final String STRING = "string";
	private static final String ASSETS = "Assets";
	private boolean isTransactionId;
	/**
	 * Both ids stay empty strings when their elements are absent.
	 */
	private String m_purchaseTransactionId = "";
	private String mediaId = "";
	private boolean isAssets;
	private boolean isString;
	private boolean isPurchasedAssets;

	public String getStrMessage() {
		return (strMessage == null) ? new String("") : strMessage.toString();
	}

	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName,
			final Attributes atts) throws SAXException {

		if (localName.equals(ENTRY)) {
			isStrMessage = true;
		}

		if (localName.equals(RESULT_CODE)) {
			isResultCode = true;
		}

		if (localName.equals(PURCHASE_TRANSACTION_ID)) {
			isTransactionId = true;
		}

		if (localName.equals(PURCHASED_ASSETS)) {
			isPurchasedAssets = true;
		}

		// Assets counts only when it is nested in purchasedAssets.
		if (localName.equals(ASSETS) && isPurchasedAssets) {
			isAssets = true;
		}

		if (localName.equals(STRING) && isAssets) {
			isString = true;
		}

	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		StringBuffer chString = null;

		// chString stays null when ch is null.
		if (ch != null) {
			chString = new StringBuffer();
			chString.append(ch, start, length);
		}

		// The flags are tested in this order, so a given chunk reaches at most one field.
		if (isStrMessage) {
			// The comparison is exact and case-sensitive, including the trailing period.
			if (chString.toString().equals("Success.")) {
				m_result = 1;
			}
			// Each call replaces the stored message with the current chunk rather than appending
			// to it.
			strMessage = chString;

		} else if (isResultCode) {
			// Integer.parseInt throws on non-numeric text.
			m_resultCode = Integer.parseInt(chString.toString());
		}

		else if (isTransactionId) {
			m_purchaseTransactionId = chString.toString();
		}

		else if (isString) {
			mediaId = chString.toString();
		}

	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) {
		if (localName.equals(ENTRY)) {
			isStrMessage = false;
		}

		if (localName.equals(RESULT_CODE)) {
			isResultCode = false;
		}
		if (localName.equals(PURCHASE_TRANSACTION_ID)) {
			isTransactionId = false;
		}

		if (localName.equals(PURCHASED_ASSETS)) {
			isPurchasedAssets = false;
		}

		if (localName.equals(ASSETS) && isPurchasedAssets) {
			// purchasedAssets closes after Assets, so the purchasedAssets flag is still true when
			// this check runs.
			isAssets = false;
		}

		if (localName.equals(STRING) && isAssets) {
			isString = false;
		}

	}

	public int getResult() {
		return m_result;
	}

	public int getResultCode() {
		return m_resultCode;
	}

	public String getTransactionId() {
		return m_purchaseTransactionId;
	}

	public String getMediaId() {
		return mediaId;
	}
}
