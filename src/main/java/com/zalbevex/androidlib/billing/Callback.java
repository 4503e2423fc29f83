/*
 * Declares a single no-argument, void callback method, onComplete, for implementers to provide.
 */
package com.zalbevex.androidlib.billing;

public interface Callback {
	void onComplete();
}
