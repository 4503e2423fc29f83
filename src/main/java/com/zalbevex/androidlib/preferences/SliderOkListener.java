/*
 * OK on the slider dialog. It persists the current value if allowed, passes the seek bar's
 * progress to the change listener, and dismisses the dialog.
 */
package com.zalbevex.androidlib.preferences;

import android.view.View;

class SliderOkListener implements View.OnClickListener {
	final SliderPreference	preference;
	
	SliderOkListener(SliderPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View v) {
		if (preference.shouldPersist()) {
			preference.persistInt(preference.value);
		}
		preference.callChangeListener(preference.seekBar.getProgress());
		preference.getDialog().dismiss();
	}
}
