/*
 * Declares the binder interface that carries one licence check's response code, signed data and
 * signature back to the app.
 */
package com.brabelio.checker;

import android.os.IInterface;
import android.os.RemoteException;

/** Where the licensing service sends the result of one check. */
interface LicenseResultCallback extends IInterface {
	void handleResult(int responseCode, String data, String signature) throws RemoteException;
}
