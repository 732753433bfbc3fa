// Stand-in for the SecureMedia client SDK (native, not available here).
package com.securemedia.android;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The SecureMedia client as the secure client calls it. It keeps the registration in memory and
 * talks to no server: every rights or key request is refused, and only the time query answers.
 * The device is never reported as rooted.
 */
public class Client {

	private static final String HEX = "0123456789abcdef";

	private String serialNumber = "";

	/** Accepts any options; 0 means ready. */
	public int Init(String options) throws SecureMediaException {
		return 0;
	}

	public boolean DeviceRooted() {
		return false;
	}

	public int Register(String deviceId, String regUrl, String regCode, boolean checkReg) throws SecureMediaException {
		if (deviceId == null || deviceId.length() == 0) {
			throw new SecureMediaException("Invalid registration: no device id");
		}
		serialNumber = deviceId;
		return 0;
	}

	public void Unregister() throws SecureMediaException {
		serialNumber = "";
	}

	public boolean HasRegistration() {
		return serialNumber.length() > 0;
	}

	/** The registered device id, "" when not registered. */
	public String SN() throws SecureMediaException {
		return serialNumber;
	}

	/**
	 * Answers an RPKSMSRESP reply. The time query gives RC 0 and the current time; every other
	 * service (rights, keys) is refused with a non-zero RC.
	 */
	public String RequestService(String query) throws SecureMediaException {
		if (query != null && query.toLowerCase(Locale.ROOT).contains("scmd=timequery")) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return "<RPKSMSRESP><RC>0</RC><MSG>OK</MSG><CURRENTTIME>" + f.format(new Date())
					+ "+00:00</CURRENTTIME></RPKSMSRESP>";
		}
		return "<RPKSMSRESP><RC>1</RC><MSG>no rights for this content</MSG></RPKSMSRESP>";
	}

	/**
	 * Base64 text to bytes. The text ends at the first NUL, as a C string does (callers pass
	 * zero-padded buffers); null or invalid text gives an empty array.
	 */
	public byte[] TextDecode(String text) {
		if (text == null) {
			return new byte[0];
		}
		int nul = text.indexOf('\0');
		if (nul >= 0) {
			text = text.substring(0, nul);
		}
		try {
			return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	/** A short hex key id: the first (up to) 4 bytes of the protected control word. */
	public String ProtectedControlWordKid(byte[] pcw) throws SecureMediaException {
		if (pcw == null || pcw.length == 0) {
			throw new SecureMediaException("empty protected control word");
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Math.min(4, pcw.length); i++) {
			sb.append(HEX.charAt((pcw[i] >> 4) & 0xf)).append(HEX.charAt(pcw[i] & 0xf));
		}
		return sb.toString();
	}

	/** The content key is never given: there are no rights here. */
	public byte[] ProcessProtectedControlWord(byte[] pcw) throws SecureMediaException {
		throw new SecureMediaException("no rights");
	}

	public void SynchronizeRights() throws SecureMediaException {
	}

	/** No local key web API runs here. */
	public int WebApiPort() {
		return 0;
	}
}
