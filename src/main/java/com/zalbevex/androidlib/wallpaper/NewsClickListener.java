/*
 * Store button handler for a news item: a click builds the store details Uri by appending
 * linkPackage as the id value. It views that Uri through the activity of the NewsTask that created
 * the listener, whichever button was pressed.
 */
package com.zalbevex.androidlib.wallpaper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Store button of a news item: opens the linked package's store page.
 */
class NewsClickListener implements DialogInterface.OnClickListener {
    final NewsTask task;
    final String linkPackage;

    NewsClickListener(NewsTask task, String linkPackage) {
        this.task = task;
        this.linkPackage = linkPackage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity.startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + linkPackage)));
    }
}
