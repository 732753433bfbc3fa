/*
 * Defines one callback that receives a DownloadItem when its progress is reported.
 */
package com.pelvatix.ams.tesla.service.download;

public interface DownloadListener 
{
	void progressNotification(DownloadItem item);
}
