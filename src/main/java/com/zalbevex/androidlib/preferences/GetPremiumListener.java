/*
 * Get Premium button of the premium dialog. It downloads and selects the theme, then launches the
 * purchase. The context must be a SettingsActivity; any other context makes the cast throw before
 * the grid dialog closes.
 */
package com.zalbevex.androidlib.preferences;

import android.content.DialogInterface;

import com.zalbevex.androidlib.wallpaper.SettingsActivity;

class GetPremiumListener implements DialogInterface.OnClickListener {
	final String						themeName;
	final AnimationSelectPreference	preference;

	GetPremiumListener(AnimationSelectPreference preference, String theme) {
		this.preference = preference;
		themeName = theme;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		preference.getThemeManager().downloadPackage(themeName);
		preference.persistString(themeName);
		((SettingsActivity) preference.getContext()).purchasePremium();
		preference.getDialog().dismiss();
	}
}
