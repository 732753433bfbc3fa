package com.pelvatix.ams.tesla.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvatix.util.HttpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

public class CacheManager {

	//fields
	private FileCache filecache;
	private com.pelvatix.util.MemoryCache<String, Bitmap> bmpcache = new com.pelvatix.util.MemoryCache<String, Bitmap>(50);
	
	/**
	 * Constructor
	 * @param context current context
	 * @throws NoSuchAlgorithmException
	 */
	public CacheManager(Context context) throws NoSuchAlgorithmException {		
		filecache = new FileCache(context);
	}
	
	/**
	 * get the bitmap of the movie
	 * @param url movie url
	 * @return bitmap
	 * @throws IOException
	 */
	public Bitmap getBitmap(String url) throws IOException {		
		// Lookup order is memory, then the file cache, then an HTTP GET.
		Bitmap memoryData = bmpcache.get(url);
		
		//not in the memory?
		if (memoryData == null) {
			InputStream stream = null;
			
			// get the file from the file cache
			try { stream = filecache.get(url); 
			} catch(Exception e) {} 
			
			// if the file is not in the file cache, do an http GET of the resource
			if (stream == null) {
				stream = HttpHelper.doGetReq(url);
				
				// The response is written to disk first and then re-read from the file, so the
				// decoded bitmap always comes from the cached file.
				filecache.put(url, stream); // put the input stream into the filecache				
			}
			stream.close();
			
			// try to add the bitmap to the memory cache
			try { 
				InputStream file = filecache.get(url);
				Bitmap b = BitmapFactory.decodeStream(file);
				bmpcache.put(url, b); 
				file.close();
			} catch(Exception e) {}			

			//read back whatever the memory cache now holds
			memoryData = bmpcache.get(url);
		}
		
		return memoryData; // return the memoryData object, no matter what it is
	}

	/**
	 *get the file
	 * @param url preview url
	 * @return input stream
	 * @throws IOException
	 */
	public InputStream getFile(String url) throws IOException {		
		InputStream stream = null;
		
		// get the file from the file cache
		try { stream = filecache.get(url); 
		} catch(Exception e) {} 
		
		// if the file is not in the file cache, do an http GET of the resource
		if (stream == null) {
			stream = HttpHelper.doGetReq(url);
			
			// On a miss, the network stream is closed after copying and a fresh file stream is
			// returned. On a hit the file stream is returned as is. Either way the caller owns the
			// stream and must close it.
			filecache.put(url, stream); // put the input stream into the filecache
			stream.close();
			stream = filecache.get(url);
		}
		
		return stream; // return the stream object, no matter what it is
	}
	
}
