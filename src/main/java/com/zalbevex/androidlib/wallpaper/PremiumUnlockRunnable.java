/*
 * Posted to the activity's handler when the license check allows use; it unlocks premium features.
 */
package com.zalbevex.androidlib.wallpaper;

class PremiumUnlockRunnable implements Runnable {
    final LicenseCallback callback;

    PremiumUnlockRunnable(LicenseCallback callback) {
        this.callback = callback;
    }

    public void run() { callback.activity.setPremiumUnlocked(true); }
}
