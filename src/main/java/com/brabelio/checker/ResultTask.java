/*
 * Carries one response code onto the checker's handler. There, run() stops the pending timeout
 * before the policy sees the code.
 */
package com.brabelio.checker;

/** Runs a service's answer on the checker's handler: stops the timeout, then tells the policy. */
class ResultTask implements Runnable {
	private final LicenseTimeoutListener listener;
	private final int responseCode;

	ResultTask(LicenseTimeoutListener listener, int responseCode, String data, String signature) {
		this.listener = listener;
		this.responseCode = responseCode;
	}

	@Override
	public void run() {
		listener.stopTimeout();
		listener.policy.processServerResponse(responseCode);
	}
}
