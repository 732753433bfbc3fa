package com.garnera.secure.client.exceptions;

/**
 * Thrown when the rights server grants no access to the content. appResp is the server's APPRESP
 * value ("code-text"), whose leading number the callers report as the error code.
 */
public class NoAccessRightsMSCException extends Exception {

	private final String appResp;

	public NoAccessRightsMSCException(String message, String appResp) {
		super(message);
		this.appResp = appResp;
	}

	public String getAppResp() {
		return appResp;
	}
}
