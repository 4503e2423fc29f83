/*
 * Cancel on the slider dialog. It restores the value held when the dialog opened, persists it if
 * allowed, reports the seek bar's progress to the change listener, and closes the dialog.
 */
package com.zalbevex.androidlib.preferences;

import android.view.View;

class SliderCancelListener implements View.OnClickListener {
	final SliderPreference	preference;
	
	SliderCancelListener(SliderPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View v) {
		preference.value = preference.originalValue;
		if (preference.shouldPersist()) {
			preference.persistInt(preference.value);
		}
		preference.callChangeListener(preference.seekBar.getProgress());
		preference.getDialog().dismiss();
	}
}
