/*
 * Keeps the one Handler that both the result task and the timeout task of a licence check are
 * posted to.
 */
package com.brabelio.checker;

import android.os.Handler;

/** Holds the handler on which a check's result and its timeout both run. */
class LicenseCheckerHost {
	final Handler handler;

	LicenseCheckerHost(Handler handler) {
		this.handler = handler;
	}
}
