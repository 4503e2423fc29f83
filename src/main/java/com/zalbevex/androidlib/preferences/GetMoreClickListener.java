/*
 * Opens a store search for the app's package name minus its last segment, then reports
 * CLICK_GETMORE to the preference's listener.
 */
package com.zalbevex.androidlib.preferences;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class GetMoreClickListener implements View.OnClickListener {
	final SharePreference preference;
	
	GetMoreClickListener(SharePreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View view) {
		// The store's search for the publisher's other apps, by the app's package prefix.
		String packageName = preference.getContext().getPackageName();
		// Requires a dot in the package name, since lastIndexOf gives -1 without one and substring
		// then throws. For example, com.example.app searches for com.example.
		preference.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/search?q=" + packageName.substring(0, packageName.lastIndexOf('.')))));
		preference.notifyListener("CLICK_GETMORE");
	}
}
