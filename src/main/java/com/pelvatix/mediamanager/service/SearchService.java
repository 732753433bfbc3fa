/*
 * Searches media by filling FVApplication.MEDIA_SEARCH_URL with the album ID and the user ID. The
 * reply is sent through SearchParser, and its filtered AudioItem list is returned. The stream is
 * closed in finally, after the return value is taken or when parsing throws.
 */
package com.pelvatix.mediamanager.service;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.mediamanager.data.AudioItem;
import com.pelvatix.sso.SsoException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class SearchService 
{
	public static ArrayList<AudioItem> search( String albumId ) throws ClientProtocolException, IOException, SsoException, SAXException, ParserConfigurationException
	{
		// The format's placeholders receive the album ID first and the user ID second.
		final String url = String.format(FVApplication.MEDIA_SEARCH_URL, albumId, FVApplication.userInfo.userId);
		Logger.log(url);
				
		InputStream inputStream = HttpHelper.doGetReq(url);
		
		try
		{
			SearchParser parser = new SearchParser();
			parser.parse(inputStream);
			
			ArrayList<AudioItem> list = parser.list;
			
			return list;
		}
		finally
		{
			inputStream.close();
		}
	}
}
