/*
 * Client-side binder proxy that sends a license check to the remote licensing service as a single
 * one-way transaction.
 */
package com.brabelio.checker;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class LicensingServiceProxy implements LicensingService {
	private IBinder binder;

	LicensingServiceProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}
	
	@Override
	public void checkLicense(long nonce, String packageName, LicenseResultCallback callback) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.android.vending.licensing.ILicensingService");
			data.writeLong(nonce);
			data.writeString(packageName);
			data.writeStrongBinder(callback!=null?callback.asBinder():null);
			// FLAG_ONEWAY with a null reply parcel returns without waiting, so any answer comes
			// back only through the callback binder.
			binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			// Recycled in finally, so the parcel is released even when transact throws.
			data.recycle();
		}
	}
}
