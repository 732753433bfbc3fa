package com.garnera.secure.client.exceptions;

/**
 * Thrown when a security check fails, e.g. the local clock is out of step with the server.
 */
public class SecurityThreatMSCException extends Exception {

	public SecurityThreatMSCException(String message) {
		super(message);
	}
}
