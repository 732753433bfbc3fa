/*
 * Wraps CacheManager so a poster is looked up by the string form of its Uri.
 */
package com.pelvatix.ams.tesla.msv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pelvatix.ams.tesla.ads.CacheManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Finds the widget's poster images through the posters' memory and file cache.
 */
public class ImageLocator {

	private CacheManager cache;

	public ImageLocator(Context context) {
		try {
			cache = new CacheManager(context);
		} catch (NoSuchAlgorithmException e) {
			// CacheManager's checked NoSuchAlgorithmException is rethrown unchecked, so
			// constructing a locator fails at once instead of leaving cache null.
			throw new IllegalStateException(e);
		}
	}

	public Bitmap getImage(Uri uri) throws IOException {
		return cache.getBitmap(uri.toString());
	}
}
