/*
 * Runs on the activity's handler after a license checking error: it shows the numeric code in a
 * long toast and locks premium features through setPremiumUnlocked(false).
 */
package com.zalbevex.androidlib.wallpaper;

import android.widget.Toast;

class LicenseErrorRunnable implements Runnable {
    final LicenseCallback callback;
    final int errorCode;

    LicenseErrorRunnable(LicenseCallback callback, int errorCode) {
        this.callback = callback;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        Toast.makeText(callback.activity.getApplicationContext(), String.format("License checking error: %d", errorCode), Toast.LENGTH_LONG).show();
        callback.activity.setPremiumUnlocked(false);
    }
}
