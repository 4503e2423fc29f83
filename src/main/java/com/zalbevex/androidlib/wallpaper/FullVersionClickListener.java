/*
 * Click handler for the settings screen's full-version button: it builds a store details URL from
 * the given package and starts a view intent for it through the activity.
 */
package com.zalbevex.androidlib.wallpaper;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the full version's store page, then logs the click as CLICK_BUY_FULL_VERSION.
 */
class FullVersionClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final String fullVersionPackage;

    FullVersionClickListener(SettingsActivity activity, String fullVersionPackage) {
        this.activity = activity;
        this.fullVersionPackage = fullVersionPackage;
    }

    @Override
    public void onClick(View v) {
        // The activity starts the view itself, so the store opens in the activity's own task.
        activity.startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + fullVersionPackage)));
        activity.logEvent("CLICK_BUY_FULL_VERSION");
    }
}
