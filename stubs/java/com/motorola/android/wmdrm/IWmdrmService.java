// Stand-in for the AIDL interface of the Motorola "Janus" WMDRM device service (a system service
// on Motorola devices, not available here). Shaped as aidl writes it: the interface, its Stub and
// a Proxy over transact.
package com.motorola.android.wmdrm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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
		static final int TRANSACTION_isLicenseValid = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_extractDRMHeader = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_generateLicenseChallenge = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getLicenseChallenge = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_processLicenseResponse = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local interface when the binder lives in this process, otherwise a proxy. */
		public static IWmdrmService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IWmdrmService) {
				return (IWmdrmService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_isLicenseValid || code > TRANSACTION_processLicenseResponse) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			String arg = code == TRANSACTION_getLicenseChallenge ? null : data.readString();
			reply.writeNoException();
			switch (code) {
			case TRANSACTION_isLicenseValid:
				reply.writeInt(isLicenseValid(arg) ? 1 : 0);
				break;
			case TRANSACTION_extractDRMHeader:
				reply.writeString(extractDRMHeader(arg));
				break;
			case TRANSACTION_generateLicenseChallenge:
				reply.writeInt(generateLicenseChallenge(arg));
				break;
			case TRANSACTION_getLicenseChallenge:
				reply.writeString(getLicenseChallenge());
				break;
			default:
				reply.writeInt(processLicenseResponse(arg));
				break;
			}
			return true;
		}

		private static class Proxy implements IWmdrmService {

			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/** Sends one call with an optional String argument; the caller reads and recycles the reply. */
			private Parcel call(int code, String arg, boolean hasArg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (hasArg) {
						data.writeString(arg);
					}
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			@Override
			public boolean isLicenseValid(String path) throws RemoteException {
				Parcel r = call(TRANSACTION_isLicenseValid, path, true);
				boolean v = r.readInt() != 0;
				r.recycle();
				return v;
			}

			@Override
			public String extractDRMHeader(String path) throws RemoteException {
				Parcel r = call(TRANSACTION_extractDRMHeader, path, true);
				String v = r.readString();
				r.recycle();
				return v;
			}

			@Override
			public int generateLicenseChallenge(String header) throws RemoteException {
				Parcel r = call(TRANSACTION_generateLicenseChallenge, header, true);
				int v = r.readInt();
				r.recycle();
				return v;
			}

			@Override
			public String getLicenseChallenge() throws RemoteException {
				Parcel r = call(TRANSACTION_getLicenseChallenge, null, false);
				String v = r.readString();
				r.recycle();
				return v;
			}

			@Override
			public int processLicenseResponse(String license) throws RemoteException {
				Parcel r = call(TRANSACTION_processLicenseResponse, license, true);
				int v = r.readInt();
				r.recycle();
				return v;
			}
		}
	}
}
