/*
 * Size-bounded map from keys to values. Every put stores a timestamped wrapper and then evicts the
 * entry with the earliest timestamp while the map is over its size. get reads the value straight
 * from the wrapper, so timestamps reflect when each key was last put, not when it was last read.
 */
package com.pelvatix.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache<K,V> {


	protected class CacheItem {		

		private V item;
		public K key;
		public long updated;

		public V getItem() {
			updated = System.currentTimeMillis();
			return item;
		}

		public CacheItem(K key, V value) {
			item = value;
			this.key = key;
			updated = System.currentTimeMillis();

		}


	}

	/**
	 * When a put goes over this count, one entry is evicted.
	 */
	private int maxsize = 0;

	private ConcurrentHashMap<K,CacheItem> cache = 
		new ConcurrentHashMap<K,CacheItem>();

	public MemoryCache(int size) {

		this.maxsize = size;

	}

	public V get(K key) {

		synchronized(cache) {
			if(!cache.containsKey(key)) // Bitmap not in cache?
				return null;
			else {
				// Reads the item field directly, not through getItem, so the timestamp is not
				// refreshed.
				return cache.get(key).item;
			}
		}

	}

	public void put(K key, V value) {

		synchronized(cache) {
			// Putting a key again replaces its wrapper and gives it a new timestamp.
			if(cache.containsKey(key)) // already have an item in cache
				cache.remove(key); 

			cache.put(key, new CacheItem(key, value));

			purge();
		}

	}

	public void clear() {

		synchronized(cache) {
			cache.clear();
		}

	}

	// drops the oldest entry once the cache grows past its size
	private void purge() {
		// One eviction is enough, because each put adds at most one key.
		if(cache.size() > maxsize) {
			CacheItem targetItem = null;

			Set<K> keys = cache.keySet();
			for(K k : keys) {
				CacheItem tempItem = cache.get(k);
				// On equal timestamps the entry met first in iteration is evicted.
				if(targetItem == null || tempItem.updated < targetItem.updated) {
					targetItem = tempItem;
				}
			}

			cache.remove(targetItem.key);
		}

	}
}
