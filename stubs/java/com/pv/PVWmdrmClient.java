// Stand-in for the PacketVideo WMDRM client API (backed on devices by the native
// libsolopvwmdrm_jni, not available here).
package com.pv;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.UUID;

/**
 * The WMDRM client as the PV DRM manager calls it: a session that hands out a licence-extension
 * interface. Challenges are made from the header; every licence is refused.
 */
public class PVWmdrmClient {

	private boolean connected;

	/** Opens a session; 0 means connected. */
	public int Connect(boolean exclusive) {
		connected = true;
		return 0;
	}

	/** Fills params.ifaceOut with the asked interface, or leaves it null for an unknown id. */
	public void queryInterface(queryInterfaceParams params) {
		params.ifaceOut = null;
		if (connected && PVWmdrmLicenseExtensionInterface.PV_WMDRM_LICENSE_EXTENSION_INTERFACE_UUID.equals(params.iid)) {
			params.ifaceOut = new PVWmdrmLicenseExtensionInterface();
		}
	}

	public void Close() {
		connected = false;
	}

	public static class queryInterfaceParams {

		public final UUID iid;
		public Object ifaceOut;

		public queryInterfaceParams(UUID iid) {
			this.iid = iid;
		}
	}

	public static class PVWmdrmLicenseExtensionInterface {

		public static final UUID PV_WMDRM_LICENSE_EXTENSION_INTERFACE_UUID = UUID.nameUUIDFromBytes("PVWmdrmLicenseExtensionInterface".getBytes());

		private boolean open;

		public int OpenLicenseExtension() {
			open = true;
			return 0;
		}

		/** Writes a base64 challenge made from the header; 0 means done. */
		public int GetLicenseChallenge(byte[] header, StringBuffer url, ByteArrayOutputStream challenge) {
			if (!open || header == null || header.length == 0) {
				return -1;
			}
			byte[] b64 = Base64.getEncoder().encode(header);
			challenge.write(b64, 0, b64.length);
			return 0;
		}

		/** No licence is accepted here: always refuses. */
		public int AddLicense(byte[] license) {
			return -1;
		}

		public void CloseLicenseExtension() {
			open = false;
		}
	}
}
