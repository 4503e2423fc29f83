/*
 * Live wallpaper service that builds a package downloader from app resources when created. For
 * each engine request it wraps a new FlowRenderer, which receives that downloader, in a GL engine.
 */
package com.zalbevex.skullisland;

import android.content.Context;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import com.zalbevex.androidlib.billing.Listener;
import com.zalbevex.androidlib.download.PackageDownloader;
import com.zalbevex.androidlib.util.ResourceManager;
import com.zalbevex.androidlib.wallpaper.BaseWallpaperService;
import com.zalbevex.androidlib.wallpaper.GLWallpaperEngine;

public class WallService extends BaseWallpaperService {
    private PackageDownloader downloader;
    Listener listener = new WallServiceItemListener(this);

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Each engine gets its own renderer, and all of them share the one downloader; the flag is
        // false here, while the settings screen passes true.
        FlowRenderer renderer = new FlowRenderer(getApplicationContext(), false, downloader);
        return new GLWallpaperEngine(this, renderer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context appContext = getApplicationContext();
        // The name, package URL and animation lists come from string and array resources; the
        // downloader is built here because the service's onCreate runs before any engine is
        // requested.
        downloader = new PackageDownloader(appContext.getResources().getString(StringResources.app_name), appContext, appContext.getString(StringResources.package_url),
                appContext.getResources().getStringArray(ArrayResources.animvalues),
                appContext.getResources().getIntArray(ArrayResources.anim_included),
                appContext.getResources().getIntArray(ArrayResources.anim_premium)
        );
        // The shaders read their sources through ResourceManager, so it is initialised here with
        // the application context.
        ResourceManager.init(getApplicationContext());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("WormService", "onUnbind");
        return super.onUnbind(intent);
    }
}
