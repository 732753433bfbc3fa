/*
 * Static helpers that create folders and files on disk, copy files, and check that external
 * storage is mounted, writable and has room.
 */
package com.pelvatix.mediamanager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtilities {

	public static void createFolder(String path) {
		new File(path).mkdirs();
	}

	public static File createFile(String path) {
		File file = new File(path);
		// Only the parent folders are made; the file itself is not created.
		file.getParentFile().mkdirs();
		return file;
	}

	public static void copy(String src, String dst) throws IOException {
		copy(new File(src), new File(dst));
	}

	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			// Any existing dst is overwritten. Both streams are closed even when a read or write
			// throws.
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * True when the folder exists, or can be made, and can be written.
	 */
	public static boolean isStorageAvailable(File dir) {
		// Short-circuiting means mkdirs runs only when the folder is missing.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
	}

	/**
	 * Downloads go to external storage, so its free space is what counts.
	 */
	public static boolean hasEnoughDiskSpace(Context context, long bytes) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		// The cast to long comes before the multiply, so 1,000,000 blocks of 4096 bytes give
		// 4,096,000,000 instead of overflowing an int.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() >= bytes;
	}
}
