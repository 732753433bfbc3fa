/*
 * Reads and updates the signed-in user's account details over HTTP and turns the XML replies into
 * UserInfoParser objects. getUserInfo puts the SSO user name into a REST URL, GETs it, parses the
 * reply and returns the parser. provisionUser and setTOSAcceptedDate first POST a request, then
 * close or log its reply, and return the result of a fresh getUserInfo call. Terms-of-service
 * status requests are form-encoded XML built from the two format strings and posted to MSV_AM_URL.
 * getTermsAndConditions skips SAX and cuts fields out of the raw text by tag position.
 */
package com.pelvatix.mediamanager.service;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.mediamanager.data.TermsInfo;
import com.pelvatix.sso.SsoException;
import com.pelvatix.sso.SsoService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class UserInfoService {

	/**
	 * Three %s slots are filled in order with the user name, the transaction ID and the access
	 * point; the "strInputXML=" prefix sends the whole XML as one form field, matching the
	 * form-urlencoded content type used to post it.
	 */
	final public static String reqGETTOSXMLFmt = "strInputXML=<MSVApp><Event>GETUSERTOS</Event><tokenID/><User><strUserID>%s</strUserID><strDomain>DNET</strDomain></User><TransactionInfo><strTransactionID>%s</strTransactionID><strAccessPoint>%s</strAccessPoint></TransactionInfo></MSVApp>";
	/**
	 * Same layout as the GET template plus userTOSStatus Y, so posting it records the user's
	 * acceptance.
	 */
	final public static String reqSETTOSXMLFmt = "strInputXML=<MSVApp><Event>SETUSERTOS</Event><tokenID/><User><strUserID>%s</strUserID><strDomain>DNET</strDomain></User><TransactionInfo><strTransactionID>%s</strTransactionID><strAccessPoint>%s</strAccessPoint></TransactionInfo><userTOSStatus>Y</userTOSStatus></MSVApp>";

	public static UserInfoParser getUserInfo()
			throws ClientProtocolException, IOException, SsoException,
			SAXException, ParserConfigurationException {
		// The SSO user name fills the one %s path segment, and fmt=xml asks for the XML reply that
		// UserInfoParser reads.
		String url = String.format(FVApplication.SERVICES_BASE_URI + "auth/mediaservice.svc/com/users/%s/userinfo?fmt=xml", SsoService.getUserName(FVApplication.getAppContext()));

		InputStream is = HttpHelper.doGetReq(url);
		// A new parser is made per call because it keeps user and token state across SAX
		// callbacks.
		UserInfoParser handler = new UserInfoParser();
		try {
			handler.parse(is);
		} finally {
			is.close();
		}
		// Assume accepted for now
		handler.user.tosAccepted = "y";
		// Returning the parser rather than just its user also gives callers the timeToken built
		// from the Token and ExpiryInMinutes elements.
		return handler;
	}

	public static UserInfoParser provisionUser()
			throws ClientProtocolException, IOException, SsoException,
			SAXException, ParserConfigurationException {
		String url = FVApplication.SERVICES_BASE_URI
					+ "auth/mediaservice.svc/com/users/Provision";
		String alt = SsoService.getUserName(FVApplication.getAppContext());
		// The provisioning reply is closed unread; the returned data comes from the getUserInfo
		// call that follows.
		HttpHelper.doXmlPost(url, alt).close();
		return getUserInfo();
	}
	
	private static String isTOSAccepted() throws ClientProtocolException, IOException, SsoException {
		// Stays "N" when the request or parse throws, because every exception below is caught and
		// printed.
		String resp = "N";
		try {
			String reqXML = String.format(reqGETTOSXMLFmt, SsoService.getUserName(FVApplication.getAppContext()),
											HttpHelper.HEADER_HTTP_MM_APP_MEDIA, HttpHelper.HEADER_ACCESSPOINT);
			InputStream is = HttpHelper.doXmlPost(FVApplication.MSV_AM_URL, reqXML, "application/x-www-form-urlencoded");
			UserInfoParser handler = new UserInfoParser();
			try {
				handler.parse(is);
			} finally {
				is.close();
			}
			// user exists only if the root was VaultResponse or MSVAppResponse; resp becomes null
			// if that reply had no strTOSStatus.
			if (handler.user != null)
				resp = handler.user.tosAccepted;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Logger.log("TOS Accepted:" + resp);
		return resp;
	}

	@Deprecated
	public static TermsInfo getTermsAndConditions()
			throws ClientProtocolException, IOException, SsoException,
			SAXException, ParserConfigurationException {
		String url = FVApplication.SERVICES_BASE_URI
				+ "auth/mediaservice.svc/com/users/dummy/ToS?TOSfmt=TEXT";
		InputStream is = HttpHelper.doGetReq(url);

		// streamToString reads the whole body and already closes the stream.
		String responseStr = streamToString(is);
		TermsInfo terms = new TermsInfo();

		// Each field is the text between the first opening tag and the first closing tag: for
		// "<StatusCode>0</StatusCode>" the start is indexOf plus the tag's 12 characters, giving
		// "0".
		terms.acceptedDate = responseStr.substring(responseStr
				.indexOf("<TOSAcceptedDate>")
				+ "<TOSAcceptedDate>".length(), responseStr
				.indexOf("</TOSAcceptedDate>"));

		terms.statusCode = responseStr.substring(responseStr
				.indexOf("<StatusCode>")
				+ "<StatusCode>".length(), responseStr.indexOf("</StatusCode>"));

		terms.statusMessage = responseStr
				.substring(responseStr.indexOf("<Message>")
						+ "<Message>".length(), responseStr
						.indexOf("</Message>"));

		terms.termsOfService = responseStr.substring(responseStr
				.indexOf("<TOSMessage>")
				+ "<TOSMessage>".length(), responseStr
				.indexOf("</TOSMessage>"));

		is.close();

		return terms;
	}

	private static String streamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings, so "\n" is added back; "\r\n" endings come out as
				// "\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// On a read error the text gathered so far is still returned.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	public static UserInfoParser setTOSAcceptedDate()
		throws ClientProtocolException, IOException, SsoException,
		SAXException, ParserConfigurationException {
		


		String reqXML = String.format(reqSETTOSXMLFmt, SsoService.getUserName(FVApplication.getAppContext()),
				HttpHelper.HEADER_HTTP_MM_APP_MEDIA, HttpHelper.HEADER_ACCESSPOINT);
		InputStream is = HttpHelper.doXmlPost(FVApplication.MSV_AM_URL, reqXML, "application/x-www-form-urlencoded");
		try {
			// The reply is only logged; the returned parser comes from a new getUserInfo call,
			// whose tosAccepted is set to "y" there.
			Logger.log(is);
		} finally {
			is.close();
		}
		return getUserInfo();
	}




}
