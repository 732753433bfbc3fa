/*
 * Static helpers that call a media web service to list albums, find album IDs, fetch thumbnails as
 * Bitmaps, page through an album's photos and upload images. Each call builds a URL from
 * FVApplication.SERVICES_BASE_URI, sends it through HttpHelper, and reads the XML reply with a SAX
 * parser whose public fields are then used. An upload takes two requests: a create-file post whose
 * reply carries the file ID, transaction ID and upload URL, then a binary post of the image to
 * that URL. The queue-based upload deletes the created file record when the second request fails.
 * mobileUploadsAlbumId is shared static state set as a side effect of listing albums.
 */
package com.pelvatix.mediamanager.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.Util;
import com.pelvatix.mediamanager.CacheManager;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.mediamanager.data.PhotoAlbum;
import com.pelvatix.mediamanager.data.PhotoItem;
import com.pelvatix.mediamanager.queue.QueueItem;
import com.pelvatix.sso.SsoException;
import com.pelvatix.sso.SsoService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.SAXException;

public class PhotoService 
{	
	/**
	 * Set by getPhotoAlbums and getPhotoAlbumID when a listed album is titled "Mobile Uploads";
	 * stays null until one of them finds such an album.
	 */
	public static String mobileUploadsAlbumId = null;
	
	/**
	 * sortOrder and sortBy are put into the query string exactly as passed, with no encoding.
	 */
	public static ArrayList<PhotoAlbum> getPhotoAlbums( String sortBy, String sortOrder ) throws ClientProtocolException, IOException, SsoException, SAXException, ParserConfigurationException
	{
		final String url = FVApplication.SERVICES_BASE_URI + 
				"auth/mediaservice.svc/com/users/" +
				"UserName/albums/type/ImageAlbum?fmt=xml&sortorder=" +
				sortOrder + "&SortBy=" + sortBy + "&dojo.preventCache=1264380228170";
				
		InputStream inputStream = HttpHelper.doGetReq(url);
		
		PhotoAlbumParser parser = new PhotoAlbumParser();
		// The stream is closed in finally, so it is released even when parsing throws.
		try
		{
			parser.parse(inputStream);
		}
		finally
		{
			inputStream.close();
		}
		ArrayList<PhotoAlbum> list = parser.list;
		
		// If several albums share the title, the last one listed sets mobileUploadsAlbumId.
		for( PhotoAlbum album : list )
		{
			if( album.title.equals( "Mobile Uploads" ) )
				mobileUploadsAlbumId = album.id;
		}
		
		return list;
	}
	
	/**
	 * Returns the ID of the first album whose title equals albumTitle, or null when none matches.
	 * The loop stops at that match, so mobileUploadsAlbumId is updated only from albums up to it.
	 * Example: albums [Trips, Mobile Uploads] with albumTitle "Trips" return the Trips ID and
	 * leave mobileUploadsAlbumId unchanged.
	 */
	public static String getPhotoAlbumID(String albumTitle) throws ClientProtocolException, IOException, SsoException, SAXException, ParserConfigurationException
	{
		final String url = FVApplication.SERVICES_BASE_URI + 
				"auth/mediaservice.svc/com/users/" +
				"UserName/albums/type/ImageAlbum?fmt=xml&" +
				"dojo.preventCache=1264380228170";
		
		InputStream inputStream = HttpHelper.doGetReq(url);
		

		PhotoAlbumParser parser = new PhotoAlbumParser();
		try
		{
			parser.parse(inputStream);
		}
		finally
		{
			inputStream.close();
		}
		ArrayList<PhotoAlbum> list = parser.list;
		
		for( PhotoAlbum album : list )
		{
			if( album.title.equals( "Mobile Uploads" ) )
				mobileUploadsAlbumId = album.id;

			if( album.title.equals( albumTitle) )
				return album.id;
		}

		return null;
	}
	
	/**
	 * Returns null on any failure, because exceptions are printed and swallowed, and also when
	 * BitmapFactory cannot decode the bytes.
	 */
	public static Bitmap getAlbumArt( String thumbUrl )
	{
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpGet method = new HttpGet( thumbUrl );
		
		// Attaches the cookie store from SsoService so the image request carries the stored
		// session cookies.
		CookieStore cookieStore = SsoService.getCookieStore(FVApplication.getAppContext());
		mHttpClient.setCookieStore( cookieStore );
		
		Bitmap b = null;
		try 
		{
			HttpResponse mLastResponse = mHttpClient.execute(method);
			InputStream content = mLastResponse.getEntity().getContent();
			try
			{
				b = BitmapFactory.decodeStream(content);
			}
			finally
			{
				content.close();
			}
		} 
		catch( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			// A new client is created on every call, so its connection manager is shut down here
			// whether or not the request succeeded.
			mHttpClient.getConnectionManager().shutdown();
		}
		return b;
	}
	
	
	/**
	 * The full request URL is the cache key, so each album, page number and page size is cached
	 * separately. forceRefresh skips the lookup, but the freshly parsed list is still stored and
	 * replaces any cached entry.
	 */
	public static ArrayList<PhotoItem> getPhotoItems( String albumId, int pageNo, int pageSize, Boolean forceRefresh ) throws ClientProtocolException, IOException, SsoException, SAXException, ParserConfigurationException
	{
		ArrayList<PhotoItem> list = null, cachedList;
		String exampleUrl = FVApplication.SERVICES_BASE_URI + 
				"auth/mediaservice.svc/com/users/%s/albums/%s?fmt=xml" +
				"&ftype=%d&bGetAlbums=false&sortorder=desc&SortBy=UploadDate&pageNo=%d&pageSize=%d&nonull=true&Enc=1";
		
		// Example: albumId "A1", pageNo 1, pageSize 20 give
		// "...albums/A1?fmt=xml&ftype=2&...&pageNo=1&pageSize=20&nonull=true&Enc=1"; ftype is
		// always 2.
		final String url = String.format(exampleUrl, SsoService.getUserName(FVApplication.getAppContext()).trim(), albumId, 2, pageNo, pageSize );
		
		if( !forceRefresh )
			cachedList = (ArrayList<PhotoItem>) CacheManager.get(url);
		else
			cachedList = null;
		
		if( cachedList!=null )
			list = cachedList;
		else
		{
			InputStream inputStream = HttpHelper.doGetReq(url);
		
			PhotoItemParser parser = new PhotoItemParser();
			try
			{
				parser.parse(inputStream);
			}
			finally
			{
				inputStream.close();
			}
			list = parser.list;
			
			CacheManager.put(url, list);
		}
		return list;
	}
	
	/**
	 * Posts a fixed album description named "Mobile Uploads" and returns the first album in the
	 * reply. A reply with no albums makes get(0) throw IndexOutOfBoundsException.
	 */
	public static PhotoAlbum createMobileUploadsAlbum() throws ClientProtocolException, IOException, SsoException, SAXException, ParserConfigurationException
	{
		String shell = "<AlbumInfo><AlbumInfoDetails><strAlbumID></strAlbumID>" +
					   "<strAlbumName>Mobile Uploads</strAlbumName>" +
					   "<strAlbumDescription>Mobile Uploads</strAlbumDescription>" +
					   "<strAlbumType>2</strAlbumType>" +
					   "<strAlbumImageURL/>" +
					   "<intAlbumSequence>1</intAlbumSequence>" +
					   "<strSourceLocation>%s</strSourceLocation>" +
					   "<strSourceName>%s</strSourceName>" +
					   "</AlbumInfoDetails></AlbumInfo>";
		
		InputStream stream = HttpHelper.doXmlPost( 
				FVApplication.SERVICES_BASE_URI + "auth/MediaService.svc/com/users/Vz/albums?fmt=xml&overwrite=false", 
				String.format(shell, "123-123-1234", "Android::MediaBrowser::" ) );
		
		PhotoAlbumParser aparser = new PhotoAlbumParser();
		try
		{
			aparser.parse(stream);
		}
		finally
		{
			stream.close();
		}
		return aparser.list.get(0);
	}
	
	/**
	 * An empty or missing user name fails at once with SsoException, before any request is sent.
	 * The create reply supplies the file name, file ID and transaction ID used in the upload URL.
	 * The upload reply is parsed and nothing is returned.
	 */
	public static void uploadImage( final String filename, final InputStream insFile ) throws ClientProtocolException, IOException, SsoException, SAXException, ParserConfigurationException
	{
		if( SsoService.getUserName(FVApplication.getAppContext())==null || SsoService.getUserName(FVApplication.getAppContext()).equals("") )
			throw new SsoException(SsoService.SSO_ERROR, "");
		
		final String CREATE_FILE_SERVLET = FVApplication.SERVICES_BASE_URI + "auth/MediaService.svc/com/users/%s/upload";
		String createImageUri = String.format( CREATE_FILE_SERVLET, SsoService.getUserName(FVApplication.getAppContext()).trim() );
		Logger.log("creating image with %s", createImageUri );
		
		// One timestamp, in the default DateFormat style, fills all four date fields of the
		// request.
		final String dateString = DateFormat.getInstance().format(new Date());
		
		String createImageXmlFormat = 
		"<CreateFileReqContent>" +
			"<FileData>" +
				"<FileMetaData>" +
					"<FileMetaDataDetails>" + 
						"<strMediaFileID/>" +
						"<strMediaGUIDFileName/>" +
						"<strSourceAccessPoint>WB001</strSourceAccessPoint>" +
						"<strMediaFileName>%s</strMediaFileName>" +
						"<strMediaExtension>png</strMediaExtension>" + 
						"<strMediaType>IMG</strMediaType>" + 
						"<strFileSize>%d</strFileSize>" +
						"<dtmMediaCreateDate>%s</dtmMediaCreateDate>" + 
						"<dtmCreateDate>%s</dtmCreateDate>" +
						"<dtmUpdateDate>%s</dtmUpdateDate>" +
						"<dtmClientUpdateDate>%s</dtmClientUpdateDate>" +
						"<strMediaTitle></strMediaTitle>" +
						"<strSourceLocation>%s</strSourceLocation>" +
						"<strTransactionID>%s</strTransactionID>" + 
					"</FileMetaDataDetails>" +
				"</FileMetaData>" +
			"</FileData>" +
		"</CreateFileReqContent>";
		
		// The size comes from insFile.available(), read before the upload consumes the stream. It
		// is whatever the stream reports it can supply without blocking.
		String createImageXml = String.format( createImageXmlFormat,
			escapeXml(filename),
			insFile.available(),
			dateString,
			dateString,
			dateString,
			dateString,
			"Android",
			UUID.randomUUID().toString()
		);
		Logger.log( createImageXml );
		// create the file
		InputStream createImageStream = HttpHelper.doXmlPost(createImageUri, createImageXml);
		CreateItemParser cParser = new CreateItemParser(); 
		try
		{
			cParser.parse(createImageStream);
		}
		finally
		{
			createImageStream.close();
		}
		
		// upload the file
		String defaultUrl = FVApplication.SERVICES_BASE_URI + "/auth/MMOLUpload/VaultUploadHandler.ashx";
		// Falls back to the fixed upload handler when the create reply gives no upload URL, or an
		// empty one.
		String baseUploadUrl = (cParser.uploadUrl==null || cParser.uploadUrl.equals(""))?defaultUrl:cParser.uploadUrl;
						
		
		String exampleUrl = baseUploadUrl + "?fmt=xml&filename=%s&fileext=jpg&" +
				"filetype=2&uid=%s&ap=MP007&isnewfile=true&fileid=%s&tid=%s";
		
		final String url = String.format(exampleUrl, cParser.fileName, 
				SsoService.getUserName(FVApplication.getAppContext()).trim(), 
				cParser.fileID, cParser.transId );
		
		Logger.log("sending image to %s", url );
		InputStream uploadImageStream = HttpHelper.doBinaryPost(url, insFile );
		
		PhotoItemParser parser = new PhotoItemParser();
		try
		{
			parser.parse(uploadImageStream);
		}
		finally
		{
			uploadImageStream.close();
		}
	}
	
	/**
	 * Returns true only when both the create and upload replies report status "0". The item's
	 * status fields hold the latest step's code and message, so after a failed create they hold
	 * the create reply's values. When the upload fails, the created file record is deleted, and
	 * the delete result is ignored.
	 */
	public static boolean uploadImage( final QueueItem item, final InputStream insFile, HttpHelper.ProgressUpdateListener progressListener ) throws ClientProtocolException, IOException, SsoException, SAXException, ParserConfigurationException
	{
		if( SsoService.getUserName(FVApplication.getAppContext())==null || SsoService.getUserName(FVApplication.getAppContext()).equals("") )
			throw new SsoException(SsoService.SSO_ERROR, "");
		
		boolean ret = false;
		// create the file
		CreateItemParser parser = createItem( item.itemTitle, insFile );
		
		item.serviceSatusCode = parser.statusCode;
		item.serviceStatusMessage = parser.message;
		
		// "0".equals also copes with a null status code, which counts as failure.
		if( "0".equals(parser.statusCode) )
		{
			// upload the file
			ResponseItemParser rParser = uploadItem( insFile, parser.userId, parser.fileName, parser.fileID, parser.transId, parser.param, parser.uploadUrl, progressListener );
			item.serviceSatusCode = rParser.statusCode;
			item.serviceStatusMessage = rParser.message;
			
			if( "0".equals(rParser.statusCode) )
				ret = true;
			else
				deleteItem(parser.fileID, parser.userId); // cleanup
		}
		
		return ret;
	}

	/**
	 * Same request as the create step of the other uploadImage, but with access point MP007 and
	 * extension jpg. Any failure other than SsoException is printed and shows up as statusCode
	 * "1", so callers check the status instead of catching.
	 */
	private static CreateItemParser createItem( final String fileName, final InputStream insFile ) throws SsoException
	{
		CreateItemParser cParser = new CreateItemParser();
		
		try
		{
			final String CREATE_FILE_SERVLET = FVApplication.SERVICES_BASE_URI + "auth/MediaService.svc/com/users/%s/upload";
			String createImageUri = String.format( CREATE_FILE_SERVLET, SsoService.getUserName(FVApplication.getAppContext()).trim() );
			Logger.log("creating image with %s", createImageUri );
			
			final String dateString = DateFormat.getInstance().format(new Date());
			
			String createImageXmlFormat = 
			"<CreateFileReqContent>" +
				"<FileData>" +
					"<FileMetaData>" +
						"<FileMetaDataDetails>" + 
							"<strMediaFileID/>" +
							"<strMediaGUIDFileName/>" +
							"<strSourceAccessPoint>MP007</strSourceAccessPoint>" +
							"<strMediaFileName>%s</strMediaFileName>" +
							"<strMediaExtension>jpg</strMediaExtension>" + 
							"<strMediaType>IMG</strMediaType>" + 
							"<strFileSize>%d</strFileSize>" +
							"<dtmMediaCreateDate>%s</dtmMediaCreateDate>" + 
							"<dtmCreateDate>%s</dtmCreateDate>" +
							"<dtmUpdateDate>%s</dtmUpdateDate>" +
							"<dtmClientUpdateDate>%s</dtmClientUpdateDate>" +
							"<strMediaTitle></strMediaTitle>" +
							"<strSourceLocation>%s</strSourceLocation>" +
							"<strTransactionID>%s</strTransactionID>" + 
						"</FileMetaDataDetails>" +
					"</FileMetaData>" +
				"</FileData>" +
			"</CreateFileReqContent>";
			
			String createImageXml = String.format( createImageXmlFormat,
				escapeXml(fileName),
				insFile.available(),
				dateString,
				dateString,
				dateString,
				dateString,
				"Android",
				UUID.randomUUID().toString()
			);
			// create the file
			InputStream createImageStream = HttpHelper.doXmlPost(createImageUri, createImageXml);
			// The whole reply is read into a string and turned back into bytes with the platform
			// default charset before parsing.
			String resStr = Util.readStreamString(createImageStream);
			ByteArrayInputStream instr = new ByteArrayInputStream( resStr.getBytes() );
			cParser.parse(instr);
		}
		catch( SsoException ex )
		{
			// Sign-in failures are rethrown so they reach the caller instead of being turned into
			// status "1"; this catch must stay before the general one.
			throw ex;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			cParser.statusCode = "1";
		}
		
		return cParser;
	}
	
	/**
	 * Builds the upload URL from the create reply's values, adding param as cxt, and posts the
	 * image bytes with progress updates. On failure other than SsoException, statusCode is "1".
	 */
	private static ResponseItemParser uploadItem( final InputStream insFile, final String userId, final String fileName, final String fileId, final String transId, final String param, final String uploadUrl, HttpHelper.ProgressUpdateListener progressListener ) throws SsoException
	{
		ResponseItemParser rParser = new ResponseItemParser();
		
		try
		{
			String defaultUrl = FVApplication.SERVICES_BASE_URI + "auth/MMOLUpload/VaultUploadHandler.ashx";
			String baseUploadUrl = (uploadUrl==null || uploadUrl.equals(""))?defaultUrl:uploadUrl;
							
			
			String exampleUrl = baseUploadUrl + "?fmt=xml&filename=%s&fileext=jpg&" +
					"filetype=2&uid=%s&ap=MP007&isnewfile=true&fileid=%s&tid=%s&cxt=%s";
			
			final String url = String.format(exampleUrl, fileName, 
					userId, 
					fileId, transId, param );
			
			Logger.log("sending image to %s", url );
			InputStream uploadImageStream = HttpHelper.doBinaryPost(url, insFile, progressListener );
			
			String resStr = Util.readStreamString(uploadImageStream);
			ByteArrayInputStream instr = new ByteArrayInputStream( resStr.getBytes() );
			rParser.parse(instr);		
		}
		catch( SsoException ex )
		{
			throw ex;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			rParser.statusCode = "1";
		}
		
		return rParser;
	}
	
	/**
	 * Posts an XML body that names fileId to the delete endpoint for userId. Failures other than
	 * SsoException come back as statusCode "1".
	 */
	private static ResponseItemParser deleteItem( final String fileId, final String userId ) throws SsoException
	{
		ResponseItemParser dParser = new ResponseItemParser();
		
		try
		{
			String deleteFileXml = "<FileMetaData><FileMetaDataDetails><strMediaFileID>%s</strMediaFileID></FileMetaDataDetails></FileMetaData>";
			final String DELETE_FILE_SERVLET = FVApplication.SERVICES_BASE_URI + "auth/MediaService.svc/com/users/%s/files/delete";
			String deleteImageUri = String.format( DELETE_FILE_SERVLET, userId );
			Logger.log("deleting image %s", deleteImageUri );
			InputStream deleteFileStream = HttpHelper.doXmlPost(deleteImageUri, String.format( deleteFileXml, fileId ));
			
			String resStr = Util.readStreamString(deleteFileStream);
			ByteArrayInputStream instr = new ByteArrayInputStream( resStr.getBytes() );
			dParser.parse(instr);
		}
		catch( SsoException ex )
		{
			throw ex;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			dParser.statusCode = "1";
		}
		
		return dParser;
	}
	
	// escapes markup characters so that a file name cannot alter the request XML
	private static String escapeXml( final String text )
	{
		// A null name stays null, which String.format then writes into the XML as the text "null".
		return text==null ? null : TextUtils.htmlEncode(text);
	}
}
