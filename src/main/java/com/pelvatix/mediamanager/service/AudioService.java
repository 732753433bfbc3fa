/*
 * Fetches audio albums and tracks from the media service. Album and item lists are requested as
 * XML through HttpHelper and parsed by this package's SAX parsers, and item pages are cached by
 * their request URL. Track bodies and album art are fetched with the sign-on cookie store
 * attached. Every parsed stream is closed in a finally block, even when parsing fails.
 */
package com.pelvatix.mediamanager.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.mediamanager.CacheManager;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.mediamanager.UrlBuilder;
import com.pelvatix.mediamanager.data.AudioAlbum;
import com.pelvatix.mediamanager.data.AudioItem;
import com.pelvatix.mediamanager.queue.QueueItem;
import com.pelvatix.sso.SsoException;
import com.pelvatix.sso.SsoService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.SAXException;

public class AudioService {

	public static ArrayList<AudioAlbum> getAudioAlbums(String sortBy,
			String sortOrder) throws ClientProtocolException, IOException,
			SsoException, SAXException, ParserConfigurationException {
		// Album lists are not cached, so each call makes a new request.
		InputStream stream = HttpHelper.doGetReq(FVApplication.SERVICES_BASE_URI +
				"auth/mediaservice.svc/com/users/UserName/albums/type/AudioAlbum?fmt=xml"
				+ "&sortorder=" + sortOrder + "&SortBy=" + sortBy
				+ "&dojo.preventCache=1264380228170");

		AudioAlbumParser parser = new AudioAlbumParser();
		try {
			parser.parse(stream);
		} finally {
			stream.close();
		}
		return parser.list;
	}

	public static ArrayList<AudioItem> getAudioItems(String albumId,
			int pageNo, int pageSize, String sortBy, String sortOrder,
			Boolean forceRefresh) throws ClientProtocolException, IOException, SsoException, SAXException, ParserConfigurationException {
		ArrayList<AudioItem> list = null;
		String itemsUrl = getItemsUrl(MediaType.AUDIO, albumId, pageNo, pageSize, sortBy,
						sortOrder);
		
		// The full URL is the cache key, so each album, page, size and sort combination is cached
		// separately. forceRefresh skips only the lookup, and the fresh result still replaces the
		// cached entry.
		if (!forceRefresh)
			list = (ArrayList<AudioItem>) CacheManager.get(itemsUrl);
		
		if (list == null) {
			InputStream stream = HttpHelper.doGetReq(itemsUrl);
			AudioItemParser parser = new AudioItemParser();
			try {
				parser.parse(stream);
			} finally {
				stream.close();
			}
			list = parser.list;
			CacheManager.put(itemsUrl, list);
		}

		return list;
	}

	/**
	 * Get a music track.
	 */
	public static HttpEntity getTrack(String url)
			throws ClientProtocolException, IOException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		httpclient.setCookieStore(SsoService.getCookieStore(FVApplication
				.getAppContext()));
		// The entity is returned unread, so the caller owns its content stream and must consume or
		// close it.
		HttpResponse response = httpclient.execute(httpget);

		return response.getEntity();
	}

	public static boolean downloadTrack(QueueItem item, FileOutputStream fos, HttpHelper.ProgressUpdateListener listener) throws ClientProtocolException, IOException, SsoException  {
        boolean isDownloadSuccessful = true;
        try {
        	HttpHelper.downloadMedia(fos, UrlBuilder.getUrlAsync(item.url), listener);
        } catch (SsoException ex) {
        	throw ex;
        } catch (Exception ex) {
        	ex.printStackTrace();
        	isDownloadSuccessful = false;
        }
        
        return isDownloadSuccessful;
	}
	
	public static Bitmap getAlbumArt(String url){
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		client.setCookieStore(SsoService.getCookieStore(FVApplication.getAppContext()));
		// Stays null on any failure, and BitmapFactory also returns null for data it cannot
		// decode.
		Bitmap result = null;
		try {
			HttpResponse response = client.execute(get);
			InputStream content = response.getEntity().getContent();
			try {
				result = BitmapFactory.decodeStream(content);
			} finally {
				content.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases the client's connection whether or not
			// the request worked.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	private static String getItemsUrl(int mediaType,
			String albumId, int pageNo, int pageSize,
			String sortBy, String sortOrder) {
		Logger.log("start getting album items pageNo #" + pageNo);
		String format = FVApplication.SERVICES_BASE_URI + "auth/mediaservice.svc/com/users/UserName/albums/%s?bGetAlbums=false" +

				"&fmt=xml&ftype=%d" + "&sortorder=" + sortOrder + "&SortBy="
						+ sortBy + "&pageNo=%d&pageSize=%d"

						+ "&nonull=true" + "&Enc=1"
						+ "&dojo.preventCache=1264392598150";

		// For example, albumId "A1", MediaType.AUDIO, page 2 and size 20 fill the format as
		// "albums/A1?bGetAlbums=false&fmt=xml&ftype=3&...&pageNo=2&pageSize=20...".
		return String.format(format, albumId, mediaType, pageNo, pageSize, sortBy, sortOrder);
	}
}
