/*
 * Callback that receives an ad item whose poster image should be redrawn.
 */
package com.pelvatix.ams.tesla.ads;

public interface AdGalleryListener {

	void updatePosterImage(final MovieAdItem adItem);
}
