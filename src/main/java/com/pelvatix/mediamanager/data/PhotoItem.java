/*
 * Holds one photo's metadata and serialises a fixed subset of it into a FileMetaData XML fragment
 * through toXml.
 */
package com.pelvatix.mediamanager.data;

public class PhotoItem extends BaseItem 
{

	public static final String EXTRA_CACHED_PATH = "com.pelvatix.mediamanager.photo.extra_cached_path";
	public static final String MIME_TYPE = "image/jpeg";
	public static final String EXTRA_FILE_NAME = "com.pelvatix.mediamanager.photo.extra_file_name";

	
	
	public String mediaType; // VERIZON OBJECT TYPE
	public String mediaCreateDate;
	public String horizontalResolution;
	public String verticalResolution;
	public String mediaFileName;
	public String mediaExtension;
	public String sourceAccessPoint;
	public String fileSize;
	public String sourceName;
	public String rating;
	public String sourceLocation;
	public String status;

	public String mediaPath;
	public Boolean inViewQueue;
	public String mediaTitle;
	public Boolean cacheComplete;
	
	public String thumbnailLargePath;
	public String thumbnailSmallPath;
	public String locationLatitude;
	public String locationLongitude;
	public String mediaUrl;
	
	/**
	 * Values are XML-escaped, and null fields come out as the text "null". The argument
	 * order must match the order of the placeholders.
	 */
	public String toXml() 
	{
		// The album type element is always 2; the nine %s slots take id, file name, extension,
		// access point, size, media type, location, rating and source name in that order.
		String xml = "<FileMetaData><FileMetaDataDetails><strAlbumType>2</strAlbumType><strMediaFileID>%s</strMediaFileID><strMediaFileName>%s</strMediaFileName><strMediaExtension>%s</strMediaExtension><strSourceAccessPoint>%s</strSourceAccessPoint><strFileSize>%s</strFileSize><strMediaType>%s</strMediaType><strSourceLocation>%s</strSourceLocation><strRating>%s</strRating><strSourceName>%s</strSourceName></FileMetaDataDetails></FileMetaData>";
		
		// Fields such as the resolutions, mediaPath and the location coordinates are not written.
		xml = String.format(xml, esc(this.id), esc(this.mediaFileName), esc(this.mediaExtension), esc(this.sourceAccessPoint), esc(this.fileSize), esc(this.mediaType), esc(this.sourceLocation), esc(this.rating), esc(this.sourceName));
		
		return xml;
	}

	private static String esc(Object value)
	{
		// Ampersands are replaced first so the entities made by the later replacements are not
		// escaped again; "a<b&c" becomes "a&lt;b&amp;c". Quotes are left unchanged.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
