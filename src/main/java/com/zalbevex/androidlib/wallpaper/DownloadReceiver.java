/*
 * Refreshes the settings screen's theme downloads each time a download-complete broadcast arrives,
 * and does nothing when the activity has no theme manager.
 */
package com.zalbevex.androidlib.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalbevex.androidlib.download.PackageDownloader;

/**
 * Registered for the DownloadManager's download-complete broadcast while the settings are shown;
 * it refreshes the theme picker's downloads, when the screen has a picker.
 */
class DownloadReceiver extends BroadcastReceiver {
    final SettingsActivity activity;

    DownloadReceiver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Looked up on each broadcast rather than when the receiver is built, so a theme manager
        // that is created later is still found.
        PackageDownloader downloader = activity.getThemeManager();
        if (downloader != null) {
            downloader.refreshDownloads(true);
        }
    }
}
