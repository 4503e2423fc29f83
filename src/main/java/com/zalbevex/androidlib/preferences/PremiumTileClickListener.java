/*
 * Set on installed bundled tiles while the preference is not purchased. It replaces theme
 * selection with the premium dialog for that theme.
 */
package com.zalbevex.androidlib.preferences;

import android.view.View;

class PremiumTileClickListener implements View.OnClickListener {
	final ThemeGridAdapter adapter;
	final String themeName;
	
	PremiumTileClickListener(ThemeGridAdapter adapter, String theme) {
		this.adapter = adapter;
		themeName = theme;
	}
	@Override
	public void onClick(View v) {
		adapter.preference.showPremiumDialog(themeName);
	}
}
