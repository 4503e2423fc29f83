/*
 * Set on both the icon and the whole tile of status-0 themes, so tapping either one opens the
 * download dialog for that theme.
 */
package com.zalbevex.androidlib.preferences;

import android.view.View;

class DownloadButtonListener implements View.OnClickListener {
	final ThemeGridAdapter	adapter;
	final String themeName;
	
	DownloadButtonListener(ThemeGridAdapter adapter, String theme) {
		this.adapter = adapter;
		themeName = theme;
	}
	
	@Override
	public void onClick(View view) {
		adapter.preference.showDownloadDialog(themeName);
	}
}
