/*
 * Creates one usage database per process on start, closes it on terminate, and exposes it through
 * a static getter used by the settings screen.
 */
package com.zalbevex.skullisland;

import android.app.Application;

import com.zalbevex.androidlib.usage.UsageDatabase;

public class SkullApp extends Application {
    private static UsageDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        if (database == null) {
            database = new UsageDatabase(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (database != null) {
            database.close();
        }
    }


    /**
     * Null until onCreate has run.
     */
    public static UsageDatabase getDatabase() {
        return database;
    }
}
