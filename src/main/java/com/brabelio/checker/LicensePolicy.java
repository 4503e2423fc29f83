/*
 * Declares where licence response codes go, with RETRY among them.
 */
package com.brabelio.checker;

/** Takes the outcome of each licence check. */
interface LicensePolicy {
	int RETRY = 291;

	void processServerResponse(int responseCode);
}
