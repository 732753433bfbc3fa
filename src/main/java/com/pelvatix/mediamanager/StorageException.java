package com.pelvatix.mediamanager;

/**
 * A file of the media library could not be read or written.
 */
public class StorageException extends Exception {

	public StorageException(String message) {
		super(message);
	}

	public StorageException(Exception cause) {
		super(cause);
	}
}
