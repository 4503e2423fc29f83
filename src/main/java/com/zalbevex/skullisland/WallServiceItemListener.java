/*
 * Billing listener for WallService; onUpdate only writes a log line and changes no state.
 */
package com.zalbevex.skullisland;

import android.util.Log;

import com.zalbevex.androidlib.billing.Listener;

class WallServiceItemListener implements Listener {
	final WallService service;

	WallServiceItemListener (WallService wallService) {
		service = wallService;
	}

	@Override
	public void onUpdate () {
		Log.i("WormService", "onItemAdded");

	}
}
