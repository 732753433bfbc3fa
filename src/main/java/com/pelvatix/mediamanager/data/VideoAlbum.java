/*
 * Plain data holder for a video album's title, item count and album id, with intent extra names
 * for title and count.
 */
package com.pelvatix.mediamanager.data;

public class VideoAlbum extends BaseItem 	
{
	
	
	public static final String EXTRA_TITLE = "com.pelvatix.mediamanager.extra_title";
	public static final String EXTRA_ITEM_COUNT = "com.pelvatix.mediamanager.extra_item_count";
	
	public String title;
	public int itemCount;

	public String albumId;

}
