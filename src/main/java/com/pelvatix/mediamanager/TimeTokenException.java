/*
 * A checked exception type with no fields or constructors of its own.
 */
package com.pelvatix.mediamanager;

public class TimeTokenException extends Exception
{
	
}
