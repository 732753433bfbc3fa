/*
 * Plain data holder for a terms-of-service text with its status and acceptance date.
 */
package com.pelvatix.mediamanager.data;

public class TermsInfo 
{
	public String acceptedDate;
	public String statusCode;
	public String statusMessage;
	public String termsOfService;
}
