package com.garnera.secure.client.exceptions;

/**
 * Thrown when the secure client cannot reach the registration or rights server.
 */
public class CommunicationFailureMSCException extends Exception {

	public CommunicationFailureMSCException(String message) {
		super(message);
	}
}
