package com.garnera.secure.client.exceptions;

/**
 * Thrown when a rights server reply is not well-formed XML. The message may be null.
 */
public class IllegalXMLFormatRMQueryResponse extends Exception {

	public IllegalXMLFormatRMQueryResponse(String message) {
		super(message);
	}
}
