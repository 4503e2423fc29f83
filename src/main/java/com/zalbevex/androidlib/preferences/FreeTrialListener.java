/*
 * Free Trial button of the premium dialog. It starts downloading the theme's package, stores the
 * theme as the selection and closes the grid dialog, with no purchase step.
 */
package com.zalbevex.androidlib.preferences;

import android.content.DialogInterface;

class FreeTrialListener implements DialogInterface.OnClickListener {
	final String						themeName;
	final AnimationSelectPreference	preference;

	FreeTrialListener(AnimationSelectPreference preference, String theme) {
		this.preference = preference;
		themeName = theme;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		preference.getThemeManager().downloadPackage(themeName);
		preference.persistString(themeName);
		preference.getDialog().dismiss();
	}
}
