/*
 * Integer media-kind codes; AudioService sends AUDIO as the ftype query value.
 */
package com.pelvatix.mediamanager.service;

public class MediaType {
    public final static int PHOTO = 2;
    public final static int AUDIO = 3;
    public final static int VIDEO = 4;
    public final static int ALL = 6;
}
