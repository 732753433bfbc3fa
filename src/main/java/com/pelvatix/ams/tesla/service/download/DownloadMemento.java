/*
 * Holds a snapshot of one download's state as a Serializable value so it can be written out and
 * later used to rebuild the download. The constructor copies each argument into the matching
 * protected field with one exception: a null subscription type becomes NONE, so m_subscriptionType
 * is never null after construction.
 */
package com.pelvatix.ams.tesla.service.download;

import com.pelvatix.ams.tesla.msv.data.Product;

import java.io.Serializable;

public class DownloadMemento implements Serializable
{
	/**
	 * The fixed serial version ID keeps previously serialized mementos readable as long as the
	 * field layout stays compatible, so changing fields carelessly can break reading saved state.
	 */
	private static final long serialVersionUID = 3402052859388014866L;
	protected String m_url;
	protected String m_displayName;
	protected String m_destPath;
	protected String m_destFilename;
	protected String m_tmpPath;
	/**
	 * Set from the constructor's displayFilesize argument and kept apart from m_filesize.
	 */
	protected long m_downloadFilesize;
	protected long m_filesize;
	/**
	 * Progress captured at snapshot time, alongside m_complete, which records whether the download
	 * had finished.
	 */
	protected long m_bytesDownloaded;
	protected String m_userID;
	protected String m_domain;
	protected String m_productID;
	protected String m_assetID;
	protected String m_mediaID;
	protected String m_packageID;
	protected String m_licenseType;
	protected boolean m_subscription;
	protected String m_contentID;
	protected Product.SubscriptionChannels m_subscriptionType;
	protected boolean m_complete;
	protected boolean m_tokenDownload;
	protected int m_drmType;
	protected long m_timeStamp;
	
	/**
	 * Constructs a memento for saving download state.
	 */
	public DownloadMemento(String url, String displayName,String destPath, String destFilename,
			String tmpPath, long displayFilesize, long filesize,
			long bytesDownloaded,String userID,
			String domain, String productID, String assetID,
			String mediaID, String packageID, String licenseType,
			boolean isSub, String contentID, Product.SubscriptionChannels subType,
			boolean complete, boolean tokenDownload, int drmType,
			long timeStamp)
	{
		m_url = url;
		m_displayName = displayName;
		m_destPath = destPath;
		m_destFilename = destFilename;
		m_tmpPath = tmpPath;
		m_downloadFilesize = displayFilesize;
		m_filesize = filesize;
		m_bytesDownloaded = bytesDownloaded;
		m_userID = userID;
		m_domain = domain;
		m_productID = productID;
		m_assetID = assetID;
		m_mediaID = mediaID;
		m_packageID = packageID;
		m_licenseType = licenseType;
		m_subscription = isSub;
		m_contentID = contentID;
		if (subType == null) {
		    m_subscriptionType = Product.SubscriptionChannels.NONE;
		} else m_subscriptionType = subType;
		m_complete = complete;
		m_tokenDownload = tokenDownload;
		m_drmType = drmType;
		m_timeStamp = timeStamp;		
	}
}
