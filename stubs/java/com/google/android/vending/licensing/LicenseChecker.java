// Stand-in for the licensing library's LicenseChecker (not served by any registry here). Its
// licence server stand-in always refuses with NOT_LICENSED; no key is made or checked, as the
// stand-in server signs nothing.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;

public class LicenseChecker {
	private final Policy policy;
	private final Handler handler;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		this.policy = policy;
		handler = new Handler(context.getMainLooper());
	}

	/** The server answers later, on the main thread, through the policy to the callback. */
	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				int response = askLicenseServer();
				policy.processServerResponse(response);
				if (policy.allowAccess()) {
					callback.allow(response);
				} else {
					callback.dontAllow(response);
				}
			}
		});
	}

	/** Pending checks are dropped: their callbacks never run. */
	public synchronized void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}

	// The licence server's stand-in: it always refuses.
	private static int askLicenseServer() {
		return Policy.NOT_LICENSED;
	}
}
