/*
 * Starts the premium purchase and then logs the click event, both through the settings activity it
 * holds.
 */
package com.zalbevex.androidlib.wallpaper;

import android.view.View;

class PremiumClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    PremiumClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.purchasePremium();
        activity.logEvent("CLICK_PREMIUM_PURCHASE");
    }
}
