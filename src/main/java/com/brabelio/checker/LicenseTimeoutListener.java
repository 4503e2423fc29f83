/*
 * Bounds a license check by time. Construction immediately posts a timeout task on the checker's
 * handler to run after 10000 ms. Results arriving through handleResult are reposted as ResultTask
 * runs on that same handler, and stopTimeout cancels the pending timeout.
 */
package com.brabelio.checker;

import android.util.Log;

class LicenseTimeoutListener extends LicenseResultHandler 
{
	final LicenseCheckerHost checker;
	final LicensePolicy policy;
	private Runnable timeoutTask;

	public LicenseTimeoutListener(LicenseCheckerHost licenseChecker, LicensePolicy licensePolicy) {
		checker = licenseChecker;
		policy = licensePolicy;
		timeoutTask = new TimeoutTask(this, checker);

		startTimeout();
	}
	
	
	@Override
	public void handleResult(int responseCode, String data, String signature){
		checker.handler.post(new ResultTask(this, responseCode, data, signature));
	}
	

	private void startTimeout() {
		Log.i("LicenseChecker", "Start monitoring timeout.");
		checker.handler.postDelayed(timeoutTask, 10000);
	}

	

	final void stopTimeout() {
		Log.i("LicenseChecker", "Clearing timeout.");
		checker.handler.removeCallbacks(timeoutTask);
	}

}
