/*
 * Cancel button of the delete dialog. It cancels only that dialog, so the package is kept and the
 * theme grid stays open.
 */
package com.zalbevex.androidlib.preferences;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final AnimationSelectPreference preference;

	CancelClickListener(AnimationSelectPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}
}
