/*
 * Declares a single no-argument, void callback method, onUpdate, for implementers to provide.
 */
package com.zalbevex.androidlib.billing;

public interface Listener {
	void onUpdate();
}
