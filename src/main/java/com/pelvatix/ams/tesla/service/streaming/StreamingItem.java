/*
 * Mutable data holder for one item to stream, passed to StreamingManager.playStream and read there
 * while fetching the URL and play position.
 */
package com.pelvatix.ams.tesla.service.streaming;

public class StreamingItem {
	/**
	 * mRentalType, mediaFormat and drmType keep these initial values because the constructor never
	 * sets them; callers change them directly when needed.
	 */
	public String mRentalType="WATCH_NOW";
	public String mediaFormat="HLS_SM_SD_WIFI";
	public String mProductId;
	public String mPurchaseId;
	public String mTransId;
	public String mMediaID;
	public String mPackageTypeID;
	public String contentID;
	public String deviceID;
	public int drmType =1;
	public boolean mIsSub;
	public String contentName;
	public String contentType;
	
public StreamingItem(String mContentName, String mProductID,String mPurchaseID, String mTxnID, String mMediaID, String mPackageTypeID, 
		        boolean mIsSub,String mContentID,String mDeviceID, String mContentType) {
	contentName=mContentName;
	mProductId = mProductID;
	mPurchaseId = mPurchaseID;
	mTransId = mTxnID;
	this.mMediaID = mMediaID;
	this.mPackageTypeID = mPackageTypeID;
	this.mIsSub = mIsSub;
	contentID = mContentID;
	deviceID = mDeviceID;
	contentType = mContentType;
}

}
