/*
 * Set on the icon and the tile of themes with status 1 or 2. A tap shows the downloading dialog,
 * whose OK button selects the theme.
 */
package com.zalbevex.androidlib.preferences;

import android.view.View;

class DownloadingThemeClickListener implements View.OnClickListener {
	final ThemeGridAdapter	adapter;
	final String themeName;
	
	DownloadingThemeClickListener(ThemeGridAdapter adapter, String theme) {
		this.adapter = adapter;
		themeName = theme;
	}
	@Override
	public void onClick(View view) {
		adapter.preference.showDownloadingDialog( themeName);
	}
}
