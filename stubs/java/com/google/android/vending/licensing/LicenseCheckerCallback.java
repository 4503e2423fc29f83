// Stand-in for the licensing library's LicenseCheckerCallback (not served by any registry here):
// how a licence check reports its outcome.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
