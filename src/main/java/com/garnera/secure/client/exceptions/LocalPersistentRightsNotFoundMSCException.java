package com.garnera.secure.client.exceptions;

/**
 * Thrown when the locally stored rights of a content file cannot be read.
 */
public class LocalPersistentRightsNotFoundMSCException extends Exception {

	public LocalPersistentRightsNotFoundMSCException(String message) {
		super(message);
	}
}
