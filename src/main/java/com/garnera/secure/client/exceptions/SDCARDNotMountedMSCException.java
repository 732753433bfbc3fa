package com.garnera.secure.client.exceptions;

/**
 * Thrown when external storage is not mounted or not writable.
 */
public class SDCARDNotMountedMSCException extends Exception {

	public SDCARDNotMountedMSCException(String message) {
		super(message);
	}
}
