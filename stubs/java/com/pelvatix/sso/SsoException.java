package com.pelvatix.sso;

/**
 * Stand-in for the sign-in library's exception (outside code, not available here).
 */
public class SsoException extends Exception {

	public int errorCode;

	public SsoException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
}
