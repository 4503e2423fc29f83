/*
 * Posted to run when no answer arrives in time: it logs the timeout and reports RETRY to the same
 * policy that ResultTask would inform.
 */
package com.brabelio.checker;

import android.util.Log;

/** Runs when the service has not answered in time: the policy is told to retry later. */
class TimeoutTask implements Runnable {
	private final LicenseTimeoutListener listener;

	TimeoutTask(LicenseTimeoutListener listener, LicenseCheckerHost checker) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Log.i("LicenseChecker", "Check timed out.");
		listener.policy.processServerResponse(LicensePolicy.RETRY);
	}
}
