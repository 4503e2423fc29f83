/*
 * Issues random 64-bit nonces and remembers each one in a shared set until removeNonce consumes
 * it. Both methods lock the class, so callers on different threads see one consistent set.
 */
package com.zalbevex.androidlib.billing;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * The nonces of the requests whose purchase data is awaited; purchase data is taken only with a
 * nonce issued here, and only once.
 */
public class Security {
	private static final SecureRandom random = new SecureRandom();
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	public static synchronized long generateNonce() {
		long nonce = random.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	/**
	 * Returns whether the nonce was known.
	 */
	public static synchronized boolean removeNonce(long nonce) {
		// A second removal of the same nonce returns false.
		return knownNonces.remove(nonce);
	}
}
