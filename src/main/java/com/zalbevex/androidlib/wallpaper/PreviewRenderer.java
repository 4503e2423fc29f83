/*
 * Lets the settings preview's GLSurfaceView draw with one WallpaperRenderer, taken once from
 * SettingsActivity.createRenderer() when this is built. The three GL callbacks pass straight
 * through, and setLocked, resume and pause map to the renderer's setLocked, resetTimer and
 * onPause.
 */
package com.zalbevex.androidlib.wallpaper;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the settings preview: draws through the wallpaper renderer the activity creates.
 */
class PreviewRenderer implements GLSurfaceView.Renderer {
    final WallpaperRenderer renderer;

    PreviewRenderer(SettingsActivity activity) {
        renderer = activity.createRenderer();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        renderer.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        renderer.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        renderer.onDrawFrame(gl);
    }

    void setLocked(boolean locked) {
        renderer.setLocked(locked);
    }

    /**
     * Resuming only resets the renderer's timer; no GL state is rebuilt here.
     */
    void resume() {
        renderer.resetTimer();
    }

    void pause() {
        renderer.onPause();
    }
}
