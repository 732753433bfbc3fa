/*
 * Downloads poster bitmaps for gallery ad items on a background thread: getInstance stores the
 * cache and listener in static fields shared by every instance, load copies the items and starts
 * the thread, and run sends each fetched item to the listener.
 */
package com.pelvatix.ams.tesla.ads;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This is a separate thread launched to download and update gallery items.
 */
public class PosterLoader extends Thread {

    private static PosterLoader instance;

    private ArrayList<MovieAdItem> pendingAds;
    private static AdGalleryListener listener = null;
    private static CacheManager cache = null;

    static PosterLoader getInstance(CacheManager _cache, AdGalleryListener gListener) {
        listener = gListener;
        cache = _cache;
        if (instance == null) { instance = new PosterLoader(); }
        return instance;
    }

    void load(ArrayList<MovieAdItem> adItems) {
        // Work on a copy of the given list.
        pendingAds = new ArrayList<>(adItems);
        // When this thread is not running, a fresh unstarted loader replaces the singleton for the
        // next getInstance call; start() below still runs on this object.
        if (!isAlive()) { instance = new PosterLoader(); }
        start();
    }

    @Override
    public void run() {
        for (int i = 0; pendingAds != null && i < pendingAds.size(); i++) {
            MovieAdItem item = pendingAds.get(i);
            // An IOException for one item is printed and the loop moves on, so one failed download
            // does not stop the rest.
            try {
                item.posterData = cache.getBitmap(item.getProductSmallImgUrl());
                listener.updatePosterImage(item);
            } catch (IOException e) { e.printStackTrace(); }
        }
        pendingAds.clear();
    }
}
