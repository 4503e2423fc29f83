/*
 * Set on the delete icon of tiles whose package status is 3. A tap opens the confirmation dialog
 * instead of deleting at once.
 */
package com.zalbevex.androidlib.preferences;

import android.view.View;

class DeleteThemeClickListener implements View.OnClickListener {
	final ThemeGridAdapter	adapter;
	final String themeName;
	
	DeleteThemeClickListener(ThemeGridAdapter adapter, String theme) {
		this.adapter = adapter;
		themeName = theme;
	}
	
	@Override
	public void onClick(View view) {
		adapter.preference.showDeleteDialog(themeName);
	}
}
