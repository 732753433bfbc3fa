package com.pelvatix.ams.tesla.msv.widget;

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

/**
 * Files live in the app's cache directory, named from a SHA digest of the key, so any key maps to
 * a short name.
 */
public class FileCache {
	private File cacheDir;
	/**
	 * The lock is static, so writes and reads are serialized across all FileCache instances, not
	 * just within one.
	 */
	private static final Object lock = new Object();
	private MessageDigest md = null;

	public FileCache(Context context) {
		// use the private file system to store our cache files
		cacheDir = context.getCacheDir();
		try {
			md = MessageDigest.getInstance("SHA"); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public boolean exists(String key) {
		File f = getFile(key);
		return (f.exists());
	}

	/**
	 * Save an input stream contents in the cache using the given key
	 * @param key
	 * @param stream
	 * @return the filename used by the cache
	 * @throws IOException
	 */
	public String put(String key, InputStream stream) throws IOException {
		synchronized (lock) {
			File f = getFile(key);
			OutputStream out = new FileOutputStream(f);

			byte[] buffer = new byte[1024];
			int count;
			// Copies until the end of the stream. The caller still owns the input stream and must
			// close it.
			try {
				while ((count = stream.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			} catch (IOException e) {
				try {
					out.close();
				} finally {
					f.delete();
				}
				throw e;
			}

			out.close();
			return f.getAbsolutePath();
		}
	}
	
	/**
	 * Save a byte[] in the cache using the given key
	 * @param key
	 * @param data
	 * @return the filename used by the cache
	 * @throws IOException
	 */
	public String put(String key, byte[] data) throws IOException {
		synchronized (lock) {
			File f = getFile(key);
			FileOutputStream out = new FileOutputStream(f);

			try {
				out.write(data);
			} finally {
				out.close();
			}
			
			return f.getAbsolutePath();
		}
	}

	/**
	 * Get the file associated with the given key
	 * @param key
	 * @return an input stream of the file's contents
	 */
	public InputStream get(String key) {
		// A limit of 0 accepts any existing file. A missing file reports lastModified 0, fails to
		// open and returns null.
		return get(key, 0L);
	}
	
	/**
	 * Get key's file if newer than specified time
	 * @param key
	 * @param newerThan, time that the cached file must not be older than
	 * for it to be fresh 
	 * @return an input stream of the file's contents, or null if stale or missing
	 */
	public InputStream get(String key, long newerThan) {
		FileInputStream stream = null;
		synchronized (lock) {
			File f = getFile(key);
			// A file older than newerThan is treated as stale and returns null.
			if( f.lastModified() < newerThan ) {
				f.deleteOnExit(); // stale: remove the old version when the VM exits
			}
			else {
				try {
					stream = new FileInputStream(f);
				} catch (FileNotFoundException e) {
				}
			}
			return stream;
		}
	}

	/**
	 * Utility method to create a filename from the key using a SHA-1 hash
	 * @param key
	 * @return a File object representing the cache file
	 */
	private File getFile(String key) {
		String filename = shaHash(key.getBytes());
		return new File(cacheDir, "x" + filename + ".cachefile"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private String shaHash(byte[] key) {
		// sha1 has high collision resistance and gives a short, fixed-length
		// name however long the key is
		md.reset();
		md.update(key);
		byte[] digest = md.digest();
		// The digest is read as a signed number, so names vary in length and may begin with '-'.
		// The "x" prefix keeps that sign off the front of the file name.
		BigInteger bi = new BigInteger(digest); 
		return bi.toString(16);
	}
}
