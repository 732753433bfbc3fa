/*
 * Fetches a new time token for the current user. The reply is parsed with TimeTokenParser and
 * wrapped as a TimeToken whose expiration is set one minute before the service's expiry. The
 * stream is closed in finally, even when parsing fails.
 */
package com.pelvatix.mediamanager.service;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.mediamanager.data.TimeToken;
import com.pelvatix.sso.SsoException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class TimeTokenService 
{
	public static TimeToken refreshToken() throws ClientProtocolException, IOException, SsoException, SAXException, ParserConfigurationException
	{
		final String url = FVApplication.SERVICES_BASE_URI + String.format(FVApplication.TIME_TOKEN_SERVICE_FRAGMENT, FVApplication.userInfo.userId );
				
		InputStream inputStream = HttpHelper.doGetReq(url);
		
		TimeTokenParser parser = new TimeTokenParser();
		try
		{
			parser.parse(inputStream);
		}
		finally
		{
			inputStream.close();
		}
			
		// Example: ExpiryMinute 30 gives getExpirationTime(29); a missing ExpiryMinute leaves 0
		// and gives getExpirationTime(-1).
		return new TimeToken( parser.timeToken, parser.expiryMinutes, FVApplication.getExpirationTime( parser.expiryMinutes - 1 ) );
	}
}
