/*
 * Stores byte streams as files in the app cache directory, naming each file after a SHA digest of
 * its key. put writes a stream or byte array under a key, and get opens the file again, optionally
 * treating files older than a given time as absent. All reads, writes and uses of the digest hold
 * one static lock, so every FileCache instance shares it and the single MessageDigest is never
 * used by two threads at once.
 */
package com.pelvatix.ams.tesla.ads;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileCache {
	private static final Object lock = new Object();
	private MessageDigest md = null;
	private File cacheDir = null;
	
	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
		try {
			// If SHA is unavailable, md stays null and every later key lookup fails when it
			// hashes.
			md = MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	public String put(String key, InputStream input) throws IOException {
		synchronized(lock) {
			
			 File file = getFile(key);
			 OutputStream out = new FileOutputStream(file);
			 boolean done = false;
			 try {
				 byte[] buf = new byte[1024];
				 int len;
				 
				 // Copies until read reports the end of the input.
				 while ((len = input.read(buf)) > 0) {
					 out.write(buf, 0, len);
				 }
				 
				 out.close();
				 done = true;
			 } finally {
				 // If copying fails partway, the partial file is deleted, so a truncated entry is
				 // never left behind.
				 if (!done) {
					 try { out.close(); } catch (IOException e) {}
					 file.delete();
				 }
			 }
			 
			 return file.getAbsolutePath();
		}
	}
	public String put(String key, byte[] bytes) throws IOException {
		synchronized(lock) {			
			File file = getFile(key);
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		}
	}
	public InputStream get(String key) {
		return get(key, 0);
	}
	public InputStream get(String key, long newerThan) {
		synchronized(lock) {
			FileInputStream stream = null;
			
			File file = getFile(key);
			
			// A missing file reports lastModified 0, so with newerThan 0 it goes on to the open
			// below, which throws and gives null. A stale file also returns null, but it is only
			// deleted when the VM exits.
			if (file.lastModified() < newerThan) {
				file.deleteOnExit();
			} else {
				// return null if the file is not found, otherwise an inputstream
				try { stream = new FileInputStream(file); 
				} catch (FileNotFoundException e) {}
			}
			
			return stream;
		}
	}
	private File getFile(String key) {
		String hash = shaHash(key.getBytes());
		// BigInteger is signed and drops leading zeros, so the hex text may begin with '-' and
		// varies in length. Keys with the same digest share one file.
		return new File(cacheDir, 'x' + hash + ".cachefile");
	}
	private String shaHash(byte[] input) {		
		md.reset();
		md.update(input);
		byte[] digest = md.digest();
		BigInteger bigInt = new BigInteger(digest);
		return bigInt.toString(16);
	}
	
}
