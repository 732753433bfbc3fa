package com.pelvatix.mediamanager.service;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.mediamanager.data.TimeToken;
import com.pelvatix.mediamanager.data.UserInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fields are collected only after a VaultResponse or MSVAppResponse start tag has been seen. Until
 * then user stays null and every end tag is ignored.
 */
public class UserInfoParser extends BaseParser {

	public UserInfo user = null;
	public TimeToken timeToken;
	private String token;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// VaultResponse is the root response when calling the MSVault service (get user info)
		// MSVAppResponse is the root response when calling the MSVApp service (tos acceptance)
		if (localName.equals("VaultResponse") || localName.equals("MSVAppResponse")) {
			// A second root element replaces user with a fresh UserInfo, dropping the fields read
			// so far.
			user = new UserInfo();
		} 
		
		// The buffer is cleared at every start tag, so getString at an end tag sees only the text
		// since the last start tag.
		if (builder.length() > 0)
		builder.delete(0, builder.length());
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (user != null) {
			if (localName.equals("strFirstName")) {
				user.firstName = getString(null);
			} else if (localName.equals("strLastName")) {
				user.lastName = getString(null);
			} else if (localName.equals("strUserID")) {
				user.userId = getString(null);
			} else if (localName.equals("ImmediateUrl")) {
				user.immediateUrl = getString(null);
			} else if (localName.equals("Token")) {
				this.token = getString(null);
			} else if (localName.equals("ExpiryInMinutes")) {
				// Token must close before ExpiryInMinutes, or the TimeToken gets whatever token
				// was read earlier. A missing or non-numeric value makes parseInt throw
				// NumberFormatException out of the parse.
				int expInMin = Integer.parseInt(getString(null));
				// remove one minute so that we never try to use a token that has just expired
				this.timeToken = new TimeToken(this.token, expInMin, FVApplication.getExpirationTime(expInMin - 1));
			} 
			else if (localName.equals("StatusCode")) {
				user.statusCode = getString(null);
			} else if (localName.equals("Message")) {
				user.statusMessage = getString(null);
			} else if (localName.equals("dtmTOSAcceptedDate")) {
				user.tosAcceptedDate = getString(null);
			} else if (localName.equals("strTOSStatus")) {
				user.tosAccepted = getString(null);
			}
			// Response for TOS Accept
			else if (localName.equals("dtmAccepted")) {
				// Both dtmTOSAcceptedDate and dtmAccepted write tosAcceptedDate, so whichever
				// closes last wins.
				user.tosAcceptedDate = getString(null);
			}
		}

		
	}
}
