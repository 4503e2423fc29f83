/*
 * Callback that FlowRenderer invokes after its one-time GL setup completes.
 */
package com.zalbevex.skullisland;

public interface RenderReadyListener {
	void onReady();
}
