/*
 * Receives the license check outcome and posts a matching Runnable to the activity's handler, so
 * the premium state changes on the thread that created the handler in onCreate. allow unlocks,
 * dontAllow passes its reason on, and applicationError passes its error code on.
 */
package com.zalbevex.androidlib.wallpaper;

import com.google.android.vending.licensing.LicenseCheckerCallback;

class LicenseCallback implements LicenseCheckerCallback {
    final SettingsActivity activity;

    LicenseCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void allow(int policyReason) {
        activity.handler.post(new PremiumUnlockRunnable(this));
    }

    @Override
    public void dontAllow(int policyReason) {
        activity.handler.post(new LicenseFailureRunnable(this, policyReason));
    }

    @Override
    public void applicationError(int errorCode) {
        activity.handler.post(new LicenseErrorRunnable(this, errorCode));
    }
}
