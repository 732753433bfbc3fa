package com.pelvatix.ams.tesla.sso;

import com.pelvatix.sso.AESUtils;

/**
 * Decrypts the credentials that the old app stored in msv.pref, keyed by the device id.
 */
public class PasswdEncrypter {

	private String key;

	public PasswdEncrypter(String key) {
		this.key = key;
	}

	/**
	 * An empty string when the value cannot be decrypted with this device's key.
	 */
	public String decrypt(String encrypted) {
		try {
			return AESUtils.decrypt(key, encrypted);
		} catch (Exception e) {
			return "";
		}
	}
}
