package com.pelvatix.ams.tesla.ads;

/**
 * Interface for communicating with the main board.
 */
public interface UiListener {

    /**
     * Refresh the UI screen with the given content.
     */
    public void refreshUiScreen(String msgContent);

    /**
     * Make the gallery visible.
     */
    public void makeGalleryVisible();
    
}
