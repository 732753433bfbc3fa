package com.pelvatix.util;

import java.io.InputStream;

/**
 * Fetches the bytes of an image for BitmapManager.
 */
public interface BitmapLoader {

	InputStream load(String url) throws Exception;
}
