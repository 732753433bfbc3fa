package com.pelvatix.ams.tesla.msv.data;

/**
 * One licence record of the user's catalogue, as the server reports it per device.
 */
public class LicenseDetail {

	private String deviceId;
	private String productId;
	private String mediaId;
	private boolean stored;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setStored(boolean stored) {
		this.stored = stored;
	}
}
