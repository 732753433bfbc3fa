/*
 * Keeps an ordered list of video items with a cursor into it; nextItem and prevItem move the
 * cursor and wrap at either end, so stepping past the last item returns the first.
 */
package com.pelvatix.mediamanager;

import com.pelvatix.mediamanager.data.VideoAlbum;
import com.pelvatix.mediamanager.data.VideoItem;

import java.util.ArrayList;

public class VideoState 
{

	
	public boolean shuffle = false;
	public boolean repeat = true;
	
	public final ArrayList<VideoAlbum> albums;
	public final ArrayList<VideoItem> items;
	
	public int index = 0;

	
	
	public VideoState()
	{
		albums = new ArrayList<VideoAlbum>();
		items = new ArrayList<VideoItem>();
		
	}
	
	
	
	/**
	 * With three items and index 2, index becomes 3, equals size, resets to 0 and returns the
	 * first item; on an empty list get throws.
	 */
	public VideoItem nextItem()
	{
		index++;
		if(index == items.size())
		{
			index = 0;
		}			
		return items.get(index);
	}

	
	public VideoItem prevItem()
	{
		index--;
		if(index == -1)
		{
			index = items.size()-1;
		}			
		return items.get(index);
	}

	public VideoItem currItem()
	{
		return items.get(index);
	}

	public void enqueue(VideoItem e)
	{
		items.add(e);
	}
	
 
	
}
