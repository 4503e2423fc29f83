/*
 * Handles OK on the downloading dialog. It stores the theme as the selection and dismisses the
 * whole preference dialog, not just the small dialog.
 */
package com.zalbevex.androidlib.preferences;

import android.content.DialogInterface;

class ApplyThemeListener implements DialogInterface.OnClickListener {
	final String						themeName;
	final AnimationSelectPreference	preference;

	ApplyThemeListener(AnimationSelectPreference preference, String theme) {
		this.preference = preference;
		themeName = theme;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		preference.persistString(themeName);
		preference.getDialog().dismiss();
	}
}
