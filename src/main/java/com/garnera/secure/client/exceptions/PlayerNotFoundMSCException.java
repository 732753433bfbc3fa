package com.garnera.secure.client.exceptions;

/**
 * Thrown when no player is available for the content.
 */
public class PlayerNotFoundMSCException extends Exception {

	public PlayerNotFoundMSCException(String message) {
		super(message);
	}
}
