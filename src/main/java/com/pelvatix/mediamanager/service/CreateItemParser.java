/*
 * Reads the reply to a create-item request into public string fields, one for each known element
 * name, ignoring nesting.
 */
package com.pelvatix.mediamanager.service;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CreateItemParser extends BaseParser {
	public String transId;
	public String userId;
	public String fileID;
	public String fileName;
	public String fileSize;
	public String uploadUrl;
	public String param;
	public String statusCode;
	public String message;
	

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// Clearing at each opening tag makes the buffer hold only the text of the element that
		// closes next.
		if (builder.length() > 0) {
			builder.delete(0, builder.length());
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// Elements are matched only by local name. A repeated element overwrites its field, and a
		// field whose element never appears stays null.
		if (localName.equals("strTransactionID")) {
			transId = getString("");
		} else if (localName.equals("strUserID")) {
			userId = getString("");
		}  else if (localName.equals("FileID")) {
			fileID = getString("");
		}  else if (localName.equals("FileName")) {
			fileName = getString("");
		}  else if (localName.equals("FileSize")) {
			fileSize = getString("");
		}  else if (localName.equals("UploadUrl")) {
			uploadUrl = getString("");
		}  else if (localName.equals("Param")) {
			param = getString("");
		}  else if (localName.equals("StatusCode")) {
			statusCode = getString("");
		}  else if (localName.equals("Message")) {
			message = getString("");
		}

	}

}
