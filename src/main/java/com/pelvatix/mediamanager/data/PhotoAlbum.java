/*
 * Plain data holder for a photo album's title, item count and update timestamp.
 */
package com.pelvatix.mediamanager.data;

public class PhotoAlbum extends BaseItem 
{
	
	public String updateTimeStamp;
	
	public String title;
	public int itemCount;
	

}
