/*
 * Binds a GLSurfaceView to a wallpaper engine's surface. onCreate builds the view with a GL ES 2
 * context and the renderer. Visibility changes resume or pause the GL thread, and offset and touch
 * events go to the renderer. onDestroy ends the GL thread and shuts down the renderer's executor.
 * The view is created in onCreate, and the later callbacks all use it.
 */
package com.zalbevex.androidlib.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Wallpaper engine that runs a WallpaperRenderer on a GL ES 2 surface over the engine's surface
 * holder, and passes it the home screen's x offset, touches and visibility.
 */
public class GLWallpaperEngine extends WallpaperService.Engine {
    private final WallpaperService service;
    private final WallpaperRenderer renderer;
    private EngineSurfaceView surfaceView;

    public GLWallpaperEngine(WallpaperService service, WallpaperRenderer renderer) {
        // Engine is an inner class of WallpaperService, so its superclass constructor needs this
        // qualified call on the service.
        service.super();
        this.service = service;
        this.renderer = renderer;
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        // Without this the engine receives no onTouchEvent calls.
        setTouchEventsEnabled(true);
        surfaceView = new EngineSurfaceView(service);
        // The client version must be set before setRenderer, which starts the GL thread;
        // GLSurfaceView refuses to change the version afterwards.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(renderer);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            // resetTimer runs before the GL thread resumes drawing.
            renderer.resetTimer();
            surfaceView.onResume();
        } else {
            // The GL thread is paused first, and only then is the renderer told.
            surfaceView.onPause();
            renderer.onPause();
        }
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                 int xPixelOffset, int yPixelOffset) {
        super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        // Only the horizontal offset is passed on; it runs from 0 to 1 across the home screen
        // pages.
        renderer.onOffsetChanged(xOffset);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        renderer.onTouch(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The GL thread is ended before the renderer's executor is shut down.
        surfaceView.onDestroy();
        renderer.shutdownExecutor();
    }

    /**
     * Draws into the engine's surface: the GL thread follows the engine's surface holder instead
     * of a window of its own.
     */
    private class EngineSurfaceView extends GLSurfaceView {
        EngineSurfaceView(Context context) {
            super(context);
        }

        @Override
        public SurfaceHolder getHolder() {
            // getSurfaceHolder is the engine's method, reached from this inner class.
            // GLSurfaceView's internals call getHolder, so they attach to the wallpaper's surface.
            return getSurfaceHolder();
        }

        /**
         * Called from the engine's onDestroy, because this view is never attached to a window and
         * so is never detached from one.
         */
        void onDestroy() {
            // Ends the GL thread, as leaving a window would.
            super.onDetachedFromWindow();
        }
    }
}
