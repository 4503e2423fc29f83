/*
 * Get Premium button of the download dialog. It starts the download, selects the theme, then
 * starts the purchase. The cast requires the preference's context to be a SettingsActivity; any
 * other context throws before the grid dialog is dismissed.
 */
package com.zalbevex.androidlib.preferences;

import android.content.DialogInterface;

import com.zalbevex.androidlib.wallpaper.SettingsActivity;

class DownloadPremiumListener implements DialogInterface.OnClickListener {
	final String						themeName;
	final AnimationSelectPreference	preference;

	DownloadPremiumListener(AnimationSelectPreference preference, String theme) {
		this.preference = preference;
		themeName = theme;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		preference.getThemeManager().downloadPackage(themeName);
		preference.persistString(themeName);
		((SettingsActivity) preference.getContext()).purchasePremium();
		preference.getDialog().dismiss();
	}
}
