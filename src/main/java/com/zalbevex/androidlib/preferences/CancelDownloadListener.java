/*
 * Cancel button of the download dialog. It cancels only that dialog, so nothing is downloaded or
 * persisted and the grid stays open.
 */
package com.zalbevex.androidlib.preferences;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {
	final AnimationSelectPreference	preference;
	
	CancelDownloadListener(AnimationSelectPreference preference) {
		this.preference = preference;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
