// Stand-in for the SecureMedia client SDK (native, not available here): its exception type.
package com.securemedia.android;

/**
 * The error the SecureMedia client reports; the message says what failed.
 */
public class SecureMediaException extends Exception {

	public SecureMediaException(String message) {
		super(message);
	}
}
