package com.pelvatix.ams.tesla.utils;

/**
 * A store request failed; the code is reported to the caller's handler in place of the HTTP
 * result.
 */
public class MSVException extends Exception {

	private int errorCode;

	public MSVException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
