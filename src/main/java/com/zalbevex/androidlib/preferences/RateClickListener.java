/*
 * Opens the app's own store details page from the preference's context, then reports CLICK_RATE to
 * the preference's listener.
 */
package com.zalbevex.androidlib.preferences;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RateClickListener implements View.OnClickListener {
	final SharePreference preference;
	
	RateClickListener(SharePreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View view) {
		// The listener is told only after startActivity returns; if no activity can handle the
		// intent, startActivity throws and the listener is never told.
		preference.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + preference.getContext().getPackageName())));
		preference.notifyListener("CLICK_RATE");
	}
}
