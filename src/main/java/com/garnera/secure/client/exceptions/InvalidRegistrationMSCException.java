package com.garnera.secure.client.exceptions;

/**
 * Thrown when the device is not registered with the secure client.
 */
public class InvalidRegistrationMSCException extends Exception {

	public InvalidRegistrationMSCException(String message) {
		super(message);
	}
}
