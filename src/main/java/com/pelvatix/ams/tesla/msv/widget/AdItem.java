/*
 * Plain mutable holder for an image URL and an action URL.
 */
package com.pelvatix.ams.tesla.msv.widget;

public class AdItem {
	public String baseUrl;
	public String actionUrl;

	public AdItem() {
	}
}
