/*
 * Positive button of the download dialog, used for both Download and Free Trial. It starts the
 * package download, makes the theme the selection, and closes the grid dialog as well.
 */
package com.zalbevex.androidlib.preferences;

import android.content.DialogInterface;

class DownloadListener implements DialogInterface.OnClickListener {
	final AnimationSelectPreference	preference;
	final String themeName;
	
	DownloadListener(AnimationSelectPreference preference, String theme) {
		this.preference = preference;
		this.themeName = theme;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		preference.getThemeManager().downloadPackage(themeName);
		preference.persistString(themeName);
		preference.getDialog().dismiss();
	}
}
