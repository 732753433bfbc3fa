package com.garnera.secure.client.exceptions;

/**
 * Thrown when the device is found to be rooted; the secure client then refuses to work.
 */
public class DetectedRootedDeviceMSCException extends Exception {

	public DetectedRootedDeviceMSCException(String message) {
		super(message);
	}
}
