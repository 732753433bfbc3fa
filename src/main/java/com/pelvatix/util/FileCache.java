/*
 * Caches streamed data as files in the app's cache directory. Each file's name comes from the hash
 * of a string key. put copies a stream into the key's file and deletes a partial file if the copy
 * fails. get opens the file only if it exists and was modified no earlier than a given time. clear
 * deletes every file in the cache directory.
 */
package com.pelvatix.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simple file cache which stores data in the application's cache directory.
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		// Find the dir to save cached files
		this.cacheDir = context.getCacheDir();
	}

	/**
	 * Copies in 1024-byte chunks until read returns 0 or less, and returns the file's absolute
	 * path. The input stream is not closed here.
	 */
	public String put (String key, InputStream input) throws IOException {
		File file = getFilePath(key);
		OutputStream out = new FileOutputStream(file);
		boolean ok = false;
		
		try {
			byte[] buf = new byte[1024];
			int len;
			
			while((len=input.read(buf))>0) {
				out.write(buf, 0, len);
			}
			ok = true;
		} finally {
			try {
				out.close();
			} finally {
				if (!ok)
					file.delete();
			}
		}
		
		return file.getAbsolutePath();
	}
	
	public InputStream get(String key) {
		return get(key, 0);
	}
	
	public synchronized InputStream get(String key, long newerThan) {
		FileInputStream input = null;

		File file = getFilePath(key);
		
		// A newerThan of 0, as the one-argument get passes, accepts a cached file of any age. The
		// caller must close the returned stream, which is null when nothing matches.
		if (file.exists() && file.lastModified() >= newerThan) {
			try {
				input = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// not cached
			}
		}
		
		return input;
	}
	
	public synchronized void clear() {
		File[] files = cacheDir.listFiles();
		for (File f : files)
			f.delete();
	}

	static public synchronized void clear(Context context) {
		File dir = context.getCacheDir();
		
		File[] files = dir.listFiles();
		for (File f : files)
			f.delete();
	}
	
	public File getFilePath(String key) {
		// Two keys with equal hash codes share one file. For example, a hash of -5 gives
		// "5.cachefile", and so does a hash of 5.
		return new File(cacheDir, "" + Math.abs(key.hashCode()) + ".cachefile");
	}

	public synchronized boolean remove(String key) {
		boolean ret = false;
		File f = getFilePath(key);

		ret = f.delete();

		return ret;
	}
}
