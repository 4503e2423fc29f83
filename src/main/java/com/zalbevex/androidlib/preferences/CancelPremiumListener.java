/*
 * Cancel button of the premium dialog. It cancels only that dialog, with no download, no purchase
 * and no change to the stored theme.
 */
package com.zalbevex.androidlib.preferences;

import android.content.DialogInterface;

class CancelPremiumListener implements DialogInterface.OnClickListener {
	final AnimationSelectPreference	preference;

	CancelPremiumListener(AnimationSelectPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
