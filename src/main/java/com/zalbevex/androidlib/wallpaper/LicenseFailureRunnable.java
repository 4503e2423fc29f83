/*
 * Runs on the activity's handler when the license check denies access, and chooses the outcome
 * from the reason code it was given.
 */
package com.zalbevex.androidlib.wallpaper;

import android.widget.Toast;

class LicenseFailureRunnable implements Runnable {
    final LicenseCallback callback;
    final int resultCode;

    LicenseFailureRunnable(LicenseCallback callback, int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // Only reason 291 keeps premium unlocked, with a retry-later toast; every other reason
        // locks premium features.
        if(resultCode == 291) {
            Toast.makeText(callback.activity.getApplicationContext(), "License check failed, retrying later.", Toast.LENGTH_LONG).show();
            callback.activity.setPremiumUnlocked(true);
        } else {
            Toast.makeText(callback.activity.getApplicationContext(), "License check failed, disabling premium features.", Toast.LENGTH_LONG).show();
            callback.activity.setPremiumUnlocked(false);
        }
    }
}
