/*
 * Shows the cannot-connect help dialog, built from its title and message string ids, when the
 * billing callback it was given completes.
 */
package com.zalbevex.androidlib.wallpaper;

import com.zalbevex.androidlib.StringIds;
import com.zalbevex.androidlib.billing.Callback;

class ConnectFailedListener implements Callback {
    final SettingsActivity activity;

    ConnectFailedListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.createHelpDialog(StringIds.cannot_connect_title, StringIds.cannot_connect_message).show();
    }
}
