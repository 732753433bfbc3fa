/*
 * Process-wide static cache of arbitrary objects, with a 15-minute expiry and a global
 * last-cleared time. Callers pass their own last refresh time to shouldRefresh, which reports
 * whether that data is stale. clear also empties the album lists of the audio, video and photo
 * states held in the application.
 */
package com.pelvatix.mediamanager;

import com.pelvatix.ams.tesla.FVApplication;

import java.util.HashMap;

public class CacheManager {
	
	/**
	 * 15 × 60 × 1000 = 900000 ms.
	 */
	public static final long CONTENT_EXPIRE_MILLSEC = 15 * 60 * 1000;
	public static long LAST_CLEARED = 0;
	
	public static HashMap<String, CacheHolder> CACHED_DATA = new HashMap<String, CacheHolder>(100);
	/**
	 * Used only to create the non-static inner CacheHolder.
	 */
	public static CacheManager INSTANCE = new CacheManager();

	private class CacheHolder {
		public long timeStamp = 0L;
		public Object cachedData;
		public CacheHolder(long time, Object data) {
			this.timeStamp = time;
			cachedData = data;
		}
	}
	
	public static void clear(){
		CACHED_DATA.clear();
		// Stamping the time makes shouldRefresh return true for anything loaded before this call.
		LAST_CLEARED = System.currentTimeMillis();
		FVApplication.audio.albums.clear();
		FVApplication.video.albums.clear();
		FVApplication.photo.albums.clear();
	}

	public static void inValidate(){
		LAST_CLEARED = System.currentTimeMillis();
	}
	
	public static Boolean shouldRefresh(long lastRefreshed){
		Boolean refresh = false;
		// Refresh is needed if the caller never refreshed (0), if its data is over 15 minutes old,
		// or if a clear or invalidate came later. For example, data refreshed at time t and
		// invalidated at t+1 gives true.
		if(lastRefreshed==0 ||  (System.currentTimeMillis() -  lastRefreshed) > CONTENT_EXPIRE_MILLSEC || LAST_CLEARED>lastRefreshed){
			refresh = true;
		}
		return refresh;
	}
	
	/**
	 * Writes are synchronized, but get reads the map without a lock.
	 */
	public static synchronized void put(String key, Object dataObject) {
		CacheHolder ch = INSTANCE.new CacheHolder(System.currentTimeMillis(), dataObject);
		CACHED_DATA.put(key, ch);
	}
	
	
	public static <T> T get(String key) {
		T t = null;
		CacheHolder ch = CACHED_DATA.get(key);
		if (ch != null) {
			long cacheTime = System.currentTimeMillis() - ch.timeStamp;
			if (cacheTime < CONTENT_EXPIRE_MILLSEC) {
				// Unchecked cast; the caller is expected to know the stored type
				t = (T) ch.cachedData;
				
				Logger.log("Cache hit for " + key);
			} else {
				// Expired entries are removed only when read; entries never read again stay in the
				// map.
				CACHED_DATA.remove(key);
			}
		}
		return t;
	}

}
