package com.garnera.secure.client.exceptions;

/**
 * Thrown when the rights for playing the content are missing or refused.
 */
public class InsufficientPlaybackRightsMSCException extends Exception {

	public InsufficientPlaybackRightsMSCException(String message) {
		super(message);
	}
}
