package com.garnera.secure.client.exceptions;

/**
 * Thrown when a secure client operation (registration, licence creation) fails.
 */
public class FailureMSCException extends Exception {

	public FailureMSCException(String message) {
		super(message);
	}
}
