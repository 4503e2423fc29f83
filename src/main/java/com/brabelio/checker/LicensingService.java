/*
 * Declares the remote call that starts a licence check: the nonce and the package go out, and the
 * answer comes back through the given callback.
 */
package com.brabelio.checker;

import android.os.IInterface;
import android.os.RemoteException;

/** The licensing service: checks a package's licence and answers through the callback. */
interface LicensingService extends IInterface {
	void checkLicense(long nonce, String packageName, LicenseResultCallback callback) throws RemoteException;
}
