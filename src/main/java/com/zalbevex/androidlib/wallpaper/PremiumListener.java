/*
 * Billing listener that is added in onResume and removed in onPause. On every update it asks the
 * purchase handler whether the item premium is owned and, if so, logs the purchase and unlocks
 * premium.
 */
package com.zalbevex.androidlib.wallpaper;

import android.util.Log;

import com.zalbevex.androidlib.billing.Listener;

class PremiumListener implements Listener {
    final SettingsActivity activity;

    PremiumListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate() {
        Log.d("WallpaperSettings","onItemAdded");
        if(activity.billingManager.isPurchased("premium")) {
        	activity.logEvent("PREMIUM_PURCHASED");
            activity.setPremiumUnlocked(true);
        }
    }
}
