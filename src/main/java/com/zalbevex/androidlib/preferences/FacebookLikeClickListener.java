/*
 * Like button of the share preference. It opens the Facebook page, then logs CLICK_FACEBOOKLIKE
 * through the preference's usage listener if one is set.
 */
package com.zalbevex.androidlib.preferences;

import android.view.View;

class FacebookLikeClickListener implements View.OnClickListener {
	final SharePreference preference;
	
	FacebookLikeClickListener(SharePreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View view) {
		SharePreference.openFacebookPage(preference.getContext());
		preference.notifyListener("CLICK_FACEBOOKLIKE");
	}
}
