/*
 * Declares a download handler class that has no fields or methods.
 */
package com.pelvatix.ams.tesla.service.download;

public class DownloadItemHandler 
{

}
