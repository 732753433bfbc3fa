package com.pelvatix.mediamanager.data;

public class BaseItem 
{
	public static final String EXTRA_ID = "com.pelvatix.mediamanager.extra_id";

	//Common to photo, video or audio object
	//Thumbnail url which has an thumbnail for photo/audio/video.
	public String thumbUrl;

	//Unqiue Id for a photo/video.
	public String id; 
	
	public String encodings;
	
   /**
    * Returns false for null or empty thumbUrl and never returns null, despite the boxed Boolean.
    */
   public Boolean isThumbValid()
   {
        if (thumbUrl == null || thumbUrl.length() <= 0)
        {
            return false;
        }
        else
        {
            return true;
        }
   }
  
}
