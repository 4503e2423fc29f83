/*
 * Fetches one JSON news item from a URL on a background thread, then shows it at most once as an
 * alert dialog on the UI thread. fetchNews parses the text and loads the cached icon. showNews
 * skips items that failed to load, were already shown or arrived too slowly, then saves the shown
 * id in default shared preferences.
 */
package com.zalbevex.androidlib.wallpaper;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class NewsTask extends AsyncTask<String, Void, JSONObject> {
    final SettingsActivity activity;
    private Bitmap icon;
    /**
     * Set when fetchNews starts, so the age checked in showNews covers the download, parsing, icon
     * load and the wait for onPostExecute.
     */
    private long startNanos;
    final boolean showDialog;


    NewsTask(SettingsActivity activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return fetchNews(strings);
    }

    @Override
    protected void onPostExecute(JSONObject news) {
        showNews(news);
    }

    protected JSONObject fetchNews(String... strings) {
        startNanos = System.nanoTime();
        JSONObject news;
        try {
            String newsUrl = strings[0];
            String text = SettingsActivity.fetchUrl(newsUrl);
            news = new JSONObject(text);
            // A missing icon key throws JSONException, which drops the whole item, not only its
            // icon.
            icon = activity.loadCachedBitmap(newsUrl + "/" + news.getString("icon"));
        } catch (JSONException | IOException e) {
            news = null;
        }
        return news;
    }

    protected void showNews(JSONObject news) {
        if (news == null || !showDialog) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final int lastNewsItemId = prefs.getInt("settings_lastnewsid", 0);
        int newsItemId = news.optInt("id");
        // Ids only move forward: with a stored id of 3, item 4 is shown and item 3 is skipped.
        // optInt gives 0 for a missing id, so such an item is skipped against the default of 0.
        if (newsItemId <= lastNewsItemId) {
            Log.d("WallpaperSettings", "news item already displayed, skipping");
            return;
        }
        // Only show news that arrived within one second of the request
        long elapsedNanos = System.nanoTime() - startNanos;
        if (elapsedNanos > 1e9) {
            Log.d("WallpaperSettings", "news took too long to load, not showing");
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(news.getString("title"));
            if (icon != null) {
                builder.setIcon(new BitmapDrawable(icon));
            }
            builder.setMessage(news.getString("text"));
            String linkPackage = news.optString("linkpackage");
            if (!linkPackage.equals("")) {
                builder.setPositiveButton("Go to Play Store", new NewsClickListener(this, linkPackage));
            }
            builder.setNegativeButton("No Thanks", null);
            builder.show();
            // Saved only after the dialog is shown, so an item lacking a title or text is not
            // recorded and is tried again next time.
            prefs.edit().putInt("settings_lastnewsid", newsItemId).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
