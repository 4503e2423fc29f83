/*
 * Help dialog button handler: a click starts an ACTION_VIEW intent for the stored Uri through the
 * stored context, so Android picks the app that shows the page. The which argument is ignored, so
 * any button it is attached to acts the same.
 */
package com.zalbevex.androidlib.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Learn More button of the help dialog: opens the help page.
 */
class LearnMoreListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;
    final Uri uri;
    final Context context;

    LearnMoreListener(SettingsActivity activity, Uri uri, Context context) {
        this.activity = activity;
        this.uri = uri;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
