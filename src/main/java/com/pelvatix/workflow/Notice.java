/*
 * Holds one parsed notice: its build number, body URL and bypass flag.
 */
package com.pelvatix.workflow;

public class Notice
{
	public int build;
	public String bodyurl;
	public boolean maybypass;
}
