/*
 * Set-wallpaper button of the share preference. It shows a long toast telling the user to pick
 * this app by name in the list, opens the live wallpaper chooser, and logs CLICK_SETWALLPAPER.
 */
package com.zalbevex.androidlib.preferences;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalbevex.androidlib.StringIds;

class SetWallpaperClickListener implements View.OnClickListener {
	final SharePreference preference;
	
	SetWallpaperClickListener(SharePreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View view) {
		Toast.makeText(preference.getContext(), "Choose '" + preference.getContext().getString(StringIds.app_name) + "' from the list to set it as your wallpaper.",
				Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		// Live wallpaper chooser action. A device without the chooser only logs the failure.
		intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		try {
			preference.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("SharePreference", "no live wallpaper chooser", e);
		}
		// Logging runs after the try block, so the click is recorded whether or not the chooser
		// opened.
		preference.notifyListener("CLICK_SETWALLPAPER");
	}
}
