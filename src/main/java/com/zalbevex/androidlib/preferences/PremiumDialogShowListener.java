/*
 * Runs when the premium dialog appears and has the grid adapter redraw its tiles from the current
 * package states and selection.
 */
package com.zalbevex.androidlib.preferences;

import android.content.DialogInterface;

class PremiumDialogShowListener implements DialogInterface.OnShowListener {
	final AnimationSelectPreference	preference;

	PremiumDialogShowListener(AnimationSelectPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		preference.adapter.notifyDataSetChanged();
	}
}
