package com.garnera.secure.client.exceptions;

/**
 * Thrown when the content is not in a secure-client protected format (no protected blob found).
 */
public class ContentFormatNotSupportedMSCException extends Exception {

	public ContentFormatNotSupportedMSCException(String message) {
		super(message);
	}
}
