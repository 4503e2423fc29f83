package com.zalbevex.androidlib.wallpaper;

import android.service.wallpaper.WallpaperService;

/**
 * Base of the library's live wallpaper services. Each subclass hands out its own engines.
 */
public abstract class BaseWallpaperService extends WallpaperService {
}
