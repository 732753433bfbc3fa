/*
 * Builds download URLs for album thumbnails by pulling a file name out of the thumbnail text with
 * a regex and appending it to a fixed service path.
 */
package com.pelvatix.mediamanager.data;

import com.pelvatix.ams.tesla.FVApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioAlbum extends BaseItem
{
	public static final String EXTRA_TITLE = "com.pelvatix.mediamanager.extra_title";
	public static final String EXTRA_ITEM_COUNT = "com.pelvatix.mediamanager.extra_item_count";

	public String strThumbnailURL;
	public int itemCount;
	public String title;

	private String baseUrl = FVApplication.SERVICES_BASE_URI + "Authenticated/Downloader/secure/media/download.dl?path=/vzmedia/Photo/";
	/**
	 * The non-capturing prefix requires the tag text, and group 1 takes every character up to the
	 * next '<', so "THUMBNAIL_SMALL>a.jpg<" yields "a.jpg".
	 */
	private static Pattern patSmallThumb = Pattern.compile("(?:THUMBNAIL_SMALL>)([^<]+)");
    private static Pattern patLargeThumb = Pattern.compile("(?:THUMBNAIL_LARGE>)([^<]+)");
    private Matcher m;
    
	private String match(Pattern pat)
	{
		// strThumbnailURL must be non-null here, since Pattern.matcher throws on null.
		m = pat.matcher(strThumbnailURL);
		return (m.find() ? baseUrl + m.group(1) : null);
	}

	/**
	 * This will check for the absence of an image and return null instead of the kaboom
	 */
    private String match2(Pattern pat)
    {
        m = pat.matcher(strThumbnailURL);
        
        String thumbUrl = null;
        
        if(m.find() )
        {
            // The file name "ina.jpg" is treated as no image, so normalThumbUrl returns null where
            // largeThumbUrl would still build a URL from the same text.
            if (m.group(1).equals("ina.jpg"))
            {
                //NOT AN IMAGE.
                thumbUrl = null;
            }
            else
            {
                thumbUrl =  baseUrl + m.group(1);
            }
        }
        else
        {
            thumbUrl =  null;
        }
        
        return thumbUrl;
    }

	public String smallThumbUrl()
	{ return match(patSmallThumb); }

	public String largeThumbUrl()
	{ return match(patLargeThumb); }

	public String normalThumbUrl()
	{ return match2(patLargeThumb); }
}
