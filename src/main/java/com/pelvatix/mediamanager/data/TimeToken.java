/*
 * Pairs a token value with an expiry date; the constructor stores ttl as expiryMinute.
 */
package com.pelvatix.mediamanager.data;

import java.util.Date;

public class TimeToken 
{

	public String value;
	
	public Date expiryDate;

	public int expiryMinute;

	public TimeToken(String value, int ttl, Date expiryDate)
	{
		this.value = value;
		this.expiryMinute = ttl;
		this.expiryDate = expiryDate;
	}
}
