/*
 * Unpacks the licensing service's result transaction into a call to handleResult, which subclasses
 * supply.
 */
package com.brabelio.checker;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The local end of LicenseResultCallback: the service's one-way call arrives here as a
 * transaction (response code, signed data, signature) and is handed to handleResult.
 */
abstract class LicenseResultHandler extends Binder implements LicenseResultCallback {
	/**
	 * The caller must write this same descriptor, because enforceInterface rejects a parcel that
	 * was written for another interface.
	 */
	private static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == FIRST_CALL_TRANSACTION) {
			data.enforceInterface(DESCRIPTOR);
			// The arguments are read in the order the caller wrote them: the int code, then the
			// data, then the signature. No reply is written.
			handleResult(data.readInt(), data.readString(), data.readString());
			return true;
		}
		// Any other transaction code falls through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
