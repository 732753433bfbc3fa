// Stand-in for the AIDL interface of the Motorola "Janus" WMDRM device service (a system service
// on Motorola devices, not available here). Shaped as aidl writes it: the interface and its Stub;
// the service is bound in this process, so no Proxy over transact.
package com.motorola.android.wmdrm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWmdrmService extends IInterface {

	boolean isLicenseValid(String path) throws RemoteException;

	String extractDRMHeader(String path) throws RemoteException;

	/** 0 when the challenge for the header is ready for getLicenseChallenge. */
	int generateLicenseChallenge(String header) throws RemoteException;

	String getLicenseChallenge() throws RemoteException;

	/** 0 when the licence was stored. */
	int processLicenseResponse(String license) throws RemoteException;

	public static abstract class Stub extends Binder implements IWmdrmService {

		private static final String DESCRIPTOR = "com.motorola.android.wmdrm.IWmdrmService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local interface: the service is bound in this process. */
		public static IWmdrmService asInterface(IBinder obj) {
			return obj == null ? null : (IWmdrmService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
