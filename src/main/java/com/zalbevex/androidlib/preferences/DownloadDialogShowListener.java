/*
 * Runs when the download dialog appears and makes the grid adapter redraw, so the tiles show
 * current package states and the current selection.
 */
package com.zalbevex.androidlib.preferences;

import android.content.DialogInterface;

class DownloadDialogShowListener implements DialogInterface.OnShowListener {
	final AnimationSelectPreference	preference;
	
	DownloadDialogShowListener(AnimationSelectPreference preference) {
		this.preference = preference;
	}
	@Override
	public void onShow(DialogInterface dialog) {
		preference.adapter.notifyDataSetChanged();
	}
}
