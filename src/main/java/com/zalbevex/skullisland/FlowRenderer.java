/*
 * Renders a GL live-wallpaper island scene in two passes each frame. Layers 0–2 go into a
 * reduced-size offscreen framebuffer, whose texture the scene's water shaders are given, and then
 * layers 10–14 are drawn to the screen. Preference changes are copied into one shared
 * RenderSettings object that the current scene receives, and the daytime mode or the clock picks
 * the day or night scene. Scene switches are deferred: requestScene only records the name, and
 * onDrawFrame clears to black for one frame before loading it. The offset passed to
 * onOffsetChanged sets a scroll target that updateScroll eases toward with bounded speed and
 * acceleration.
 */
package com.zalbevex.skullisland;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;

import com.zalbevex.androidlib.download.PackageDownloader;
import com.zalbevex.androidlib.math.RangeMapper;
import com.zalbevex.androidlib.opengl.FrameBuffer;
import com.zalbevex.androidlib.opengl.GLPlaneRenderer;
import com.zalbevex.androidlib.opengl.GLShader;
import com.zalbevex.androidlib.opengl.Texture;
import com.zalbevex.androidlib.wallpaper.WallpaperRenderer;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FlowRenderer extends WallpaperRenderer implements SharedPreferences.OnSharedPreferenceChangeListener, GLSurfaceView.Renderer {
        Random random = new Random();
        Random altRandom = new Random();

        /**
         * Guards the one-time GL setup in onSurfaceChanged; later surface changes only resize.
         */
        private boolean initialized;
        /**
         * True when the GPU reports at least one vertex texture image unit; it is handed to the
         * water shader each time a scene loads.
         */
        private boolean useVertexTexture;

        // Scrolling
        private float scrollOffset = 0.5f;
        /**
         * Written by onOffsetChanged; scrollOffset eases toward it, and both start at 0.5.
         */
        private float scrollTarget = 0.5f;
        /**
         * Signed velocity carried between frames; it is zeroed whenever a step lands exactly on
         * the target.
         */
        float scrollSpeed;

        /**
         * onDrawFrame loads a scene only when requestedScene differs from loadedScene, so
         * re-requesting the current scene never reloads it.
         */
        private String requestedScene = null;
        private String loadedScene = null;

        private IslandScene scene;

        private Context context;

        private Resources resources;
        private SharedPreferences preferences;
        private RenderReadyListener readyListener;
        /**
         * In preview mode the distance statistic is not accumulated or saved.
         */
        private final boolean isPreview;

        private FrameBuffer offscreenPass;
        private Texture offscreenTexture;
        /**
         * Offscreen pass size, set by updateResolution from the current surface size.
         */
        private int offscreenWidth;
        private int offscreenHeight;
        private GLPlaneRenderer postProcessor;
        /**
         * One instance, mutated in place by preference changes and attached to each scene by
         * loadScene.
         */
        private RenderSettings settings = new RenderSettings();
        float startOffset = 0;
        /**
         * Limits applied by updateScroll; deceleration is 1.5 times maxAcceleration.
         */
        float maxScrollSpeed = 1000f;
        float maxAcceleration = 1.0f;
        /**
         * Set by requestScene and cleared after the one black frame that precedes a load.
         */
        private boolean sceneChangePending = false;
        double totalTime = 0;


        FlowRenderer(Context context, boolean preview, PackageDownloader downloader) {
                super(context);

                this.context = context;
                resources = context.getResources();
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Registered here and unregistered in shutdownExecutor.
                preferences.registerOnSharedPreferenceChangeListener(this);

                Log.d("FlowRenderer", "Renderer instanced");

                isPreview = preview;

                setUncapped(false);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                super.onSurfaceCreated(gl, config);

        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
                if (isRecording()) {
                }

                Log.d("FlowRenderer", "onSurfaceChanged");

                // One-time setup on the first surface; the readyListener below therefore fires at
                // most once.
                if (!initialized) {
                        int[] value = new int[1];
                        GLES20.glGetIntegerv(GLES20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS, value, 0);
                        useVertexTexture = value[0] != 0;
                        offscreenPass = new FrameBuffer(true);
                        postProcessor = new GLPlaneRenderer(context.getResources(), true, new GLShader("test", scene));
                        // A null key makes every preference branch run, which loads all settings
                        // and requests the first scene through updateDaytimeScene.
                        onSharedPreferenceChanged(preferences, null);

                        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                        // Enable blending for transparency
                        GLES20.glEnable(GLES20.GL_BLEND);
                        // ONE with ONE_MINUS_SRC_ALPHA is the blend for premultiplied-alpha
                        // colours.
                        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                        initialized = true;

                        if (readyListener != null) {
                                readyListener.onReady();
                        }
                }

                // Each surface change resizes the viewport, the scene and the post processor, then
                // rebuilds the offscreen framebuffer at the new reduced size.
                setViewport(0, 0, width, height);
                if (scene != null) {
                        scene.onResize(width, height);
                }
                postProcessor.setSize(width, height);
                // Must run before create(), which uses the new offscreen size.
                updateResolution();
                offscreenPass.create(offscreenWidth, offscreenHeight);
                // Re-evaluates day or night against the current clock; if the same scene is
                // chosen, nothing reloads.
                updateDaytimeScene();

                // The Texture object is created once and reused; only its id follows the
                // framebuffer's current texture.
                if (offscreenTexture == null) {
                        offscreenTexture = new Texture("buffer");
                }

                offscreenTexture.setId(offscreenPass.getTextureId());
        }


        /**
         * Offscreen target is half the width and a quarter of the height, e.g. 1080x1920 gives
         * 540x480.
         */
        private void updateResolution() {
                offscreenWidth = (int)(getWidth() * 0.5f);
                offscreenHeight = (int)(getHeight() * 0.25f);

                Log.i("FlowRenderer", "setting resolution to " + offscreenWidth + " " + offscreenHeight);
        }

        /**
         * Disposes the old scene before building the new one. An IOException is rethrown
         * unchecked, so a failed load aborts the frame. The new scene is sized to the surface and
         * given the shared settings.
         */
        private void loadScene(String sceneName) {

                if (scene != null) {
                        scene.dispose();
                        scene = null;
                }

                try {
                        scene = new IslandScene(sceneName);
                } catch (IOException e) {
                        throw new RuntimeException(e);
                }

                scene.onResize(getWidth(), getHeight());
                scene.setSettings(settings);
        }

        /**
         * Moves scrollOffset one frame toward scrollTarget. It accelerates toward the target,
         * blends toward braking as the stopping time nears the time left, clamps the speed, and
         * never steps past the target.
         */
        private void updateScroll() {
                float deltaTime = (float) getSmoothedDelta();
                float offsetError = scrollTarget - scrollOffset;

                // Errors this small count as arrived, so no speed or offset changes.
                if (Math.abs(offsetError) > 0.00000001f) {

                        float newAcceleration;
                        float absSpeed = Math.abs(scrollSpeed);
                        float stopTime = absSpeed / maxAcceleration;
                        // The time left to reach the target at the current speed.
                        // It is infinite or NaN at zero speed, so it is only used when the speed
                        // is nonzero.
                        float timeToTarget = Math.abs(offsetError / absSpeed);
                        float accelSign = offsetError > 0 ? 1 : -1;

                        // At near-zero speed the time-to-target ratio is meaningless, so the
                        // scroll takes full acceleration toward the target.
                        if (absSpeed > 0.00001f) {
                                float accelProportion = stopTime / timeToTarget;
                                accelProportion = RangeMapper.mapRange(accelProportion, 0, 2, 0, 1);

                                if (accelProportion >= 0) {
                                        float acceleration = accelSign * maxAcceleration;
                                        float deceleration = -1.5f * maxAcceleration;

                                        // With proportion p this is sign*max*(1 - 2.5p): full push
                                        // at p=0, zero at p=0.4 and braking of 1.5*max at p=1.
                                        newAcceleration = acceleration * (1 - accelProportion) + accelProportion * accelSign * deceleration;

                                        float speedChangeThisFrame = newAcceleration * deltaTime;
                                        // If this frame's change would flip the speed away from
                                        // the target, the acceleration is replaced by the one that
                                        // brings the speed exactly to zero, so braking stops
                                        // rather than reverses.
                                        if (offsetError > 0 && scrollSpeed < -speedChangeThisFrame || offsetError < 0 && scrollSpeed > -speedChangeThisFrame) {
                                                newAcceleration = -scrollSpeed / deltaTime;
                                        }

                                } else {
                                        // A negative proportion gets full acceleration toward the
                                        // target.
                                        newAcceleration = accelSign * maxAcceleration;
                                }
                        }
                        else {
                                newAcceleration = maxAcceleration * accelSign;
                        }
                        scrollSpeed += newAcceleration * deltaTime;

                        float absScrollSpeed = Math.abs(scrollSpeed);
                        // Scales the magnitude down and keeps the sign, e.g. -1500 with a limit of
                        // 1000 becomes -1000.
                        if (absScrollSpeed > maxScrollSpeed) {
                                scrollSpeed = scrollSpeed * maxScrollSpeed / absScrollSpeed;
                        }

                        float offsetDelta = scrollSpeed * deltaTime;
                        // A step that would pass the target is cut to land on it exactly, and the
                        // speed is reset.
                        if (offsetError > 0) {
                                if (offsetDelta > offsetError) {
                                        offsetDelta = offsetError;
                                        scrollSpeed = 0;
                                }
                        }
                        else {
                                if (offsetDelta < offsetError) {
                                        offsetDelta = offsetError;
                                        scrollSpeed = 0;
                                }
                        }

                        scrollOffset += offsetDelta;
                }
        }

        // Queues a scene to be loaded on a following frame
        public void requestScene(String sceneName) {
                // The pending flag makes onDrawFrame spend one frame clearing the screen before
                // the load.
                requestedScene = sceneName;
                sceneChangePending = true;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
                super.onDrawFrame(gl);

                // Runs only when a different scene has been requested; the first branch clears and
                // returns, and the next frame loads.
                if (requestedScene != null && !requestedScene.equals(loadedScene)) {
                        if (sceneChangePending) {
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                                GLES20.glViewport(0, 0, getWidth(), getHeight());

                                // Black background
                                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

                                // Redraw background color
                                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                                // Wait a frame to load scene to give a chance to clear screen
                                sceneChangePending = false;
                                return;
                        }

                        loadedScene = requestedScene;
                        // Night rendering is chosen only for the name "scene_night".
                        settings.night = requestedScene.equals("scene_night");

                        loadScene(requestedScene);
                        // A null result means the scene has no such shader. The water shader takes
                        // the offscreen texture in slot 1 and the flat water shader in slot 0.
                        GLWaterShader waterShader = (GLWaterShader) scene.getShader("water");
                        if (waterShader != null) {
                                waterShader.setUseVertexTexture(useVertexTexture);
                                waterShader.setTexture(1, offscreenTexture);
                        }

                        GLWaterFlatShader flatWaterShader = (GLWaterFlatShader) scene.getShader("water_flat");
                        if (flatWaterShader != null) {
                                flatWaterShader.setTexture(0, offscreenTexture);
                        }
                }


                // Animate the scroll with deceleration

                updateScroll();
                // The scroll is applied before time advances and the frame is updated.
                scene.setScroll(scrollOffset);
                scene.advanceTime(getDeltaTime());
                scene.updateFrame();

                // Accumulate distance
                if (!isPreview && getFrameCount() % 30 == 0) {
                        float kmSinceLastSave = (float) scene.consumeTime();
                        float kmTravelled = preferences.getFloat("stats_kmtravelled", 0) + kmSinceLastSave;
                        preferences.edit().putFloat("stats_kmtravelled", kmTravelled).apply();
                }

                // First pass: layers 0–2 render into the offscreen target at its reduced viewport.
                // Its camera has a narrower vertical band (-1.5 to -0.5) than the screen pass.
                offscreenPass.bind();

                GLES20.glViewport(0, 0, offscreenWidth, offscreenHeight);

                // Black background
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

                // Redraw background color
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                scene.getActiveCamera().setBounds(new float[]{-1f, 1f, -1.5f, -0.5f});
                // refresh follows each bounds change, before the layers are drawn.
                scene.refresh();

                scene.updateLayer(0);
                scene.updateLayer(1);
                scene.updateLayer(2);


                // Second pass goes back to the default framebuffer at full size. The clear colour
                // is still the black set above, and the camera is reset to full bounds.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glViewport(0, 0, getWidth(), getHeight());

                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                scene.getActiveCamera().setBounds(new float[]{-1f, 1f, -1f, 1f});
                scene.refresh();

                scene.updateLayer(10);
                scene.updateLayer(11);
                scene.updateLayer(12);
                scene.updateLayer(13);
                scene.updateLayer(14);

                super.onFrame();
        }

        @Override
        public void onOffsetChanged(float offset) {
                // Only the target changes here; updateScroll eases toward it over later frames.
                scrollTarget = offset;
        }

        @Override
        public void onTouch(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            }
        }

        /**
         * A fixed day or night mode wins; in automatic mode the clock is compared against
         * nightStart and nightEnd in minutes since midnight.
         */
        public void updateDaytimeScene(){
                if (settings.daytimeMode == RenderSettings.DAY) {
                        settings.currentMode = RenderSettings.DAY;
                }
                else if (settings.daytimeMode == RenderSettings.NIGHT) {
                        settings.currentMode = RenderSettings.NIGHT;
                }
                else {
                    int hrs = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int mins = Calendar.getInstance().get(Calendar.MINUTE);
                    // E.g. 22:15 gives 22*60+15 = 1335.
                    int currentTime = (hrs * 60) + mins;

                    // Night holds for times in [nightStart, nightEnd), across midnight when the start
                    // is not before the end. With night 1200 to 360, a time of 720 is day; with
                    // night 60 to 300, a time of 720 is day too.
                    if (settings.nightStart < settings.nightEnd
                            ? currentTime < settings.nightStart || currentTime >= settings.nightEnd
                            : currentTime < settings.nightStart && currentTime >= settings.nightEnd) {
                        settings.currentMode = RenderSettings.DAY;
                    } else {
                        settings.currentMode = RenderSettings.NIGHT;
                    }
                }

                // requestScene always sets the pending flag, but a load happens only if this
                // differs from the loaded scene.
                if (settings.currentMode == RenderSettings.DAY) {
                        requestScene("scene");
                }
                else {
                        requestScene("scene_night");
                }
        }

        /**
         * Parses "HH:MM" into minutes since midnight, e.g. "21:30" gives 1290. A value without a
         * colon throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
         * NumberFormatException.
         */
        private int parseMinutes(String value) {
                String[] vals = value.split("\\:");
                return (Integer.valueOf(vals[0])) * 60 + Integer.valueOf(vals[1]);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

                if (key == null || key.equals("fps")) {
                        // fps is stored as a string and parsed here, so a non-numeric value
                        // throws.
                        setFrameRate(Integer.valueOf(prefs.getString("fps", resources.getString(StringResources.default_fps))));
                }

                if (key == null || key.equals("sharks")) {
                        String defaultValue = resources.getString(StringResources.default_sharks);
                        // The resource default is a string, so "true" is the only value that
                        // enables sharks by default.
                        settings.sharksEnabled = prefs.getBoolean("sharks", (defaultValue.equals("true")));
                }

                // Changing the night bounds only updates settings; the scene follows at the next
                // updateDaytimeScene call.
                if (key == null || key.equals("startofnight")) {
                        String value = prefs.getString("startofnight", resources.getString(StringResources.default_startofnight));
                        settings.nightStart = parseMinutes(value);
                }

                if (key == null || key.equals("endofnight")) {
                        String value = prefs.getString("endofnight", resources.getString(StringResources.default_endofnight));
                        settings.nightEnd = parseMinutes(value);
                }

                if (key == null || key.equals("daytimemode")) {
                        String value = prefs.getString("daytimemode", resources.getString(StringResources.default_daytimemode));
                        if (value.equals("day")) {
                                settings.daytimeMode = RenderSettings.DAY;
                        }
                        else if (value.equals("night")) {
                                settings.daytimeMode = RenderSettings.NIGHT;
                        }
                        else {
                                settings.daytimeMode = RenderSettings.AUTO;
                        }
                        // A mode change re-requests the scene at once.
                        updateDaytimeScene();
                }

                // Stored as a string percentage, e.g. "50" becomes 0.5.
                if (key == null || key.equals("scrollrange")) {
                        String defaultValue = resources.getString(StringResources.default_scrollrange);
                        // Maps (0-100?) to (0-1)
                        settings.scrollRange = Float.valueOf(prefs.getString("scrollrange", defaultValue)) * 0.01f;
                }

                if (key == null || key.equals("cammotion")) {
                        int defaultCamMotion = resources.getInteger(IntegerResources.default_cammotion);
                        // Stored as an int and scaled the same way, e.g. 75 becomes 0.75.
                        settings.cameraMotion = prefs.getInt("cammotion", defaultCamMotion) * 0.01f;
                }

                if (key == null || key.equals("flamingeyesday")) {
                        String defaultValue = resources.getString(StringResources.default_flamingeyesday);
                        settings.flamingEyesDay = prefs.getBoolean("flamingeyesday", defaultValue.equals("true"));
                }

                if (key == null || key.equals("flamingeyesnight")) {
                        String defaultValue = resources.getString(StringResources.default_flamingeyesnight);
                        settings.flamingEyesNight = prefs.getBoolean("flamingeyesnight", defaultValue.equals("true"));
                }

                // The scene is not yet loaded during first-time setup. loadScene applies the
                // settings once it is. Read once, as the GL thread may be replacing it.
                IslandScene current = scene;
                if (current != null) {
                        current.setSettings(settings);
                }
        }

        @Override
        public void shutdownExecutor() {
                super.shutdownExecutor();
                // Registered in the constructor, so unregistered even when GL was never set up.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
}
