/*
 * Runs the live wallpaper's renderer by hand under Robolectric and checks the scene it loads, how
 * its camera follows the home screen offset, and how it picks day or night from the preferences.
 * startWallpaper creates the service and engine as the host would and then makes the GL thread's
 * calls itself. Every frame therefore advances only when a test calls frames, and private renderer
 * state is read through reflection. Modes and night times are written to the default preferences
 * before the renderer reads them.
 */
package com.zalbevex.skullisland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalbevex.androidlib.opengl.GLObject;
import com.zalbevex.androidlib.util.ResourceManager;
import com.zalbevex.androidlib.wallpaper.GLWallpaperEngine;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private SharedPreferences prefs;
    /**
     * Set only by startWallpaper; tearDown destroys it only when a test started one.
     */
    private GLWallpaperEngine engine;
    private FlowRenderer renderer;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (engine != null) {
            engine.onDestroy();
        }
    }

    // The host binds the service and creates an engine; the test then plays the GL thread.
    private void startWallpaper(String mode) {
        // Committed before the service exists so the engine starts in that mode.
        prefs.edit().putString("daytimemode", mode).commit();
        WallService service = Robolectric.buildService(WallService.class).create().get();
        engine = (GLWallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        renderer = ReflectionHelpers.getField(engine, "renderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        // Two frames, since a requested scene is loaded a frame after the request, as
        // modeChangeWhileRunningSwitchesScene shows.
        frames(2);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(null);
        }
    }

    private IslandScene scene() {
        return ReflectionHelpers.getField(renderer, "scene");
    }

    private float offset() {
        return ReflectionHelpers.getField(renderer, "scrollOffset");
    }

    @Test
    public void wallpaperLoadsSceneAndCameraFollowsHomeScreen() {
        startWallpaper("day");
        assertEquals("scene", ReflectionHelpers.getField(renderer, "loadedScene"));
        // Element 12 of the column-major matrix is the camera's x translation. The same array is
        // read again after later frames, so the test relies on it being the live transform.
        float[] camera = scene().getActiveCamera().getTransform();
        float range = scene().getActiveCamera().getScrollRange();
        assertEquals(1.0f, range, 0);
        assertEquals(0f, camera[12], 0);

        // Offset 0.75 with a step of 0.25, the values a launcher with five screens passes for its
        // fourth.
        engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
        frames(3);
        float moving = camera[12];
        // Three frames in, the camera has moved but not yet reached its target, so it glides
        // rather than jumps.
        assertTrue(moving > 0 && moving < range * 0.25f);
        int n = 0;
        // At most 300 frames, so a scroll that never settles fails instead of hanging; more than
        // 30 frames must also have passed.
        while (n++ < 300 && (offset() != 0.75f || renderer.getFrameCount() <= 30)) {
            frames(1);
        }
        // With range 1 the camera rests at 1 × (0.75 − 0.5) = 0.25, so an offset of 0.5 centres it
        // at 0; three more frames must leave it there.
        assertEquals(range * (0.75f - 0.5f), camera[12], 0);
        frames(3);
        assertEquals(range * (0.75f - 0.5f), camera[12], 0);
        // Moving the camera adds to the travelled distance kept in the preferences.
        assertTrue(prefs.getFloat("stats_kmtravelled", 0) > 0);
        float[] position = new float[3];
        scene().getActiveCamera().copyPosition(position);
        assertEquals(14f, position[2], 0);
        GLFogShader fog = (GLFogShader) scene().getShader("fog");
        // The fog shader must be handed the camera's z, here 14.
        assertEquals(position[2], (float) ReflectionHelpers.getField(fog, "camPosZ"), 0);
    }

    private static String hm(int minutes) {
        // Minutes since midnight as H:MM, e.g. 65 gives 1:05.
        return minutes / 60 + ":" + String.format("%02d", minutes % 60);
    }

    private static int now() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    // Auto mode: day holds from the end of night up to, not including, the start of night.
    private String sceneFor(String mode, int startOffset, int endOffset) {
        // A renderer with no engine, fed the preference change directly; only the scene it
        // requests is read.
        FlowRenderer r = new FlowRenderer(RuntimeEnvironment.getApplication(), false, null);
        String result;
        int t;
        do {
            t = now();
            prefs.edit().putString("daytimemode", mode)
                    .putString("startofnight", hm(t + startOffset))
                    .putString("endofnight", hm(t + endOffset < 0 ? t + endOffset + 1440 : t + endOffset)).commit();
            r.onSharedPreferenceChanged(prefs, null);
            result = ReflectionHelpers.getField(r, "requestedScene");
        } while (t != now());
        return result;
    }

    @Test
    public void dayOrNightFollowsModeAndNightWindowEdges() {
        // Start at now+1 and end at now: night ended this minute and starts in the next, so it is
        // day. The next case starts night now and ends it a minute ago, so it is night.
        assertEquals("scene", sceneFor("auto", 1, 0));
        assertEquals("scene_night", sceneFor("auto", 0, -1));
        assertEquals("scene_night", sceneFor("auto", 2, 1));
        assertEquals("scene_night", sceneFor("auto", 0, 1));
        assertEquals("scene", sceneFor("auto", 1, 2));
        // Fixed modes ignore the window: each is given times that auto would read the other way.
        assertEquals("scene", sceneFor("day", 0, -1));
        assertEquals("scene_night", sceneFor("night", 1, 0));
    }

    @Test
    public void scrollArrivesWithoutOvershootAndTurnsBack() {
        startWallpaper("day");
        // Calls the renderer's own offset handler, bypassing the engine.
        renderer.onOffsetChanged(0.9f);
        int n = 0;
        while (n++ < 300 && offset() < 0.6f) {
            frames(1);
        }
        // The offset at the moment of turning, taken while still short of 0.9.
        float turn = offset();
        assertTrue(turn < 0.9f);
        renderer.onOffsetChanged(0.3f);
        float min = 1f;
        n = 0;
        while (n++ < 300 && offset() != 0.3f) {
            frames(1);
            // After the turn the offset must never pass the turning point, and it must land on 0.3
            // without dipping below it, with its speed at zero.
            assertTrue(offset() <= turn);
            min = Math.min(min, offset());
        }
        assertEquals(0.3f, offset(), 0);
        assertEquals(0.3f, min, 0);
        assertEquals(0f, (float) ReflectionHelpers.getField(renderer, "scrollSpeed"), 0);
    }

    @Test
    public void sharksSwitchLayersAsTheyTurn() throws Exception {
        // The scene is built without the wallpaper, so the resource manager must be initialised
        // first.
        ResourceManager.init(RuntimeEnvironment.getApplication());
        IslandScene scene = new IslandScene("scene");
        scene.onResize(1080, 1920);
        RenderSettings settings = new RenderSettings();
        settings.sharksEnabled = true;
        scene.setSettings(settings);
        Set<Integer> layers = new HashSet<>();
        Set<Integer> mirrored = new HashSet<>();
        // Six steps of advanceTime(6), gathering every layer a shark is drawn on; direct and
        // mirrored sharks must each use two layers as they turn.
        for (int i = 0; i < 6; i++) {
            scene.advanceTime(6);
            scene.updateFrame();
            for (GLObject shark : scene.sharks) {
                layers.add(shark.getLayer());
            }
            for (GLObject shark : scene.mirroredSharks) {
                mirrored.add(shark.getLayer());
            }
        }
        assertEquals(Set.of(12, 14), layers);
        assertEquals(Set.of(1, 2), mirrored);

        settings.sharksEnabled = false;
        scene.setSettings(settings);
        // Cloned so the comparison is against the old values rather than the live array.
        float[] before = scene.sharks[3].getTransform().clone();
        scene.advanceTime(6);
        scene.updateFrame();
        // With sharks disabled, element 10 of the shark's matrix stays as it was and the shark is
        // hidden.
        assertEquals(before[10], scene.sharks[3].getTransform()[10], 0);
        assertFalse(scene.sharks[3].isVisible());
    }

    @Test
    public void modeChangeWhileRunningSwitchesScene() {
        startWallpaper("day");
        IslandScene day = scene();
        // Only the preference changes. The first frame must still have the day scene loaded, and
        // the second loads the night scene as a new object.
        prefs.edit().putString("daytimemode", "night").commit();
        frames(1);
        assertEquals("scene", ReflectionHelpers.getField(renderer, "loadedScene"));
        frames(1);
        assertEquals("scene_night", ReflectionHelpers.getField(renderer, "loadedScene"));
        assertNotSame(day, scene());
        RenderSettings settings = ReflectionHelpers.getField(renderer, "settings");
        assertTrue(settings.night);
        assertEquals(RenderSettings.NIGHT, settings.currentMode);
    }
}
