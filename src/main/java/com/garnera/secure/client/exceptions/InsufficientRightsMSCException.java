package com.garnera.secure.client.exceptions;

/**
 * Thrown when the rights server refuses rights for the content.
 */
public class InsufficientRightsMSCException extends Exception {

	public InsufficientRightsMSCException(String message) {
		super(message);
	}
}
