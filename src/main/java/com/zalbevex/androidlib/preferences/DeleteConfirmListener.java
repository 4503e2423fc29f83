/*
 * OK button of the delete dialog. It asks the preference's downloader to delete the theme's
 * package and leaves the selection and the grid dialog unchanged.
 */
package com.zalbevex.androidlib.preferences;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final String						themeName;
	final AnimationSelectPreference	preference;

	DeleteConfirmListener(AnimationSelectPreference preference, String theme) {
		this.preference = preference;
		themeName = theme;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		preference.themeManager.deletePackage(themeName);
	}
}
