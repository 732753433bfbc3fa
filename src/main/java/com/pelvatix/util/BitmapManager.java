package com.pelvatix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews on worker threads. Bitmaps are kept in a memory cache and their
 * bytes in a file cache; a cached file older than maxAge is fetched again. A view shows the last
 * URL it was given, even when an earlier load finishes later.
 */
public class BitmapManager {

	private static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000L;
	private static BitmapManager instance;

	private final MemoryCache<String, Bitmap> memory = new MemoryCache<String, Bitmap>(50);
	private final FileCache files;
	private final ExecutorService executor;
	private final long maxAge;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BitmapManager(Context context) {
		this(context, 2, DEFAULT_MAX_AGE);
	}

	public BitmapManager(Context context, int threads, long maxAge) {
		files = new FileCache(context.getApplicationContext());
		executor = Executors.newFixedThreadPool(threads);
		this.maxAge = maxAge;
	}

	/**
	 * The shared instance; a new one is made after the last one was shut down.
	 */
	public static synchronized BitmapManager getInstance(Context context, int threads) {
		if (instance == null || instance.executor.isShutdown())
			instance = new BitmapManager(context, threads, DEFAULT_MAX_AGE);
		return instance;
	}

	public void setBitmap(final ImageView view, final BitmapLoader loader, final String url) {
		view.setTag(url);
		if (url == null)
			return;
		Bitmap cached = memory.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (executor.isShutdown())
			return;
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(loader, url);
				if (bitmap == null)
					return;
				memory.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(view.getTag()))
							view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/**
	 * The image's bytes from the file cache, or fetched and cached. The cache file is read and
	 * written under its lock, so a load never sees a file another load is still writing.
	 */
	private Bitmap load(BitmapLoader loader, String url) {
		try {
			byte[] bytes;
			synchronized (files) {
				bytes = read(files.get(url, System.currentTimeMillis() - maxAge));
			}
			if (bytes == null) {
				bytes = read(loader.load(url));
				if (bytes == null)
					return null;
				synchronized (files) {
					files.put(url, new ByteArrayInputStream(bytes));
				}
			}
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public void shutdownNow() {
		executor.shutdownNow();
	}
}
