/*
 * Stand-in for the phone: the host's part only. Under Robolectric it does what Android would do
 * with this app (create the application, bind the live wallpaper service, give its engine a
 * surface and drive the GL thread's calls, open the settings screen) and prints what the app
 * shows. GL calls reach no driver here. README's start command runs it.
 * System properties: host.daytimemode (day, night or auto), host.offsets (comma separated, 0 to 1),
 * host.screenshot (the PNG path).
 */
package com.zalbevex.host;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingHost;
import com.android.vending.billing.MarketBillingStandIn;
import com.zalbevex.androidlib.ViewIds;
import com.zalbevex.androidlib.opengl.GLObject;
import com.zalbevex.androidlib.wallpaper.GLWallpaperEngine;
import com.zalbevex.skullisland.IslandScene;
import com.zalbevex.skullisland.SkullApp;
import com.zalbevex.skullisland.WallService;
import com.zalbevex.skullisland.WallSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class PhoneHost {

    @Test
    public void start() throws Exception {
        SkullApp app = (SkullApp) RuntimeEnvironment.getApplication();
        System.out.println("app: " + app.getClass().getSimpleName() + " created, usage database "
                + (SkullApp.getDatabase() != null ? "open" : "missing"));
        // The market's billing service is its stand-in, answering as for a user who has not paid.
        MarketBillingHost.bind(app, new MarketBillingStandIn(app));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putString("daytimemode", System.getProperty("host.daytimemode", "day")).commit();

        runWallpaper(preferences);
        openSettings();
    }

    private void runWallpaper(SharedPreferences preferences) {
        WallService service = Robolectric.buildService(WallService.class).create().get();
        GLWallpaperEngine engine = (GLWallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // The GL thread's calls, made here in its place.
        com.zalbevex.skullisland.FlowRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
        // Null GL and config objects are passed, unlike GLSurfaceView, which hands the renderer
        // real ones. Frames also run back to back on this thread rather than on a GL thread.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        System.out.println("wallpaper: engine on a 1080x1920 surface, daytimemode "
                + preferences.getString("daytimemode", null));
        frames(renderer, 2);
        IslandScene scene = ReflectionHelpers.getField(renderer, "scene");
        System.out.println("wallpaper: scene loaded: " + ReflectionHelpers.getField(renderer, "loadedScene"));
        for (String step : System.getProperty("host.offsets", "0,0.25,0.5,0.75,1").split(",")) {
            float offset = Float.parseFloat(step.trim());
            // A fixed step of 0.25, as a launcher with five screens passes, where a real launcher
            // passes its own.
            engine.onOffsetsChanged(offset, 0, 0.25f, 0, 0, 0);
            frames(renderer, 60);
            System.out.printf("wallpaper: offset %.2f -> camera x %.3f%n", offset,
                    scene.getActiveCamera().getTransform()[12]);
        }
        System.out.println("wallpaper: sharks visible " + visible(scene, "shark") + ", eyes visible "
                + visible(scene, "eye_left") + "/" + visible(scene, "eye_right"));
        System.out.printf("wallpaper: stats_kmtravelled %.4f after %d frames%n",
                preferences.getFloat("stats_kmtravelled", 0), renderer.getFrameCount());
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }

    private static void frames(com.zalbevex.skullisland.FlowRenderer renderer, int count) {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
        }
    }

    private static boolean visible(IslandScene scene, String name) {
        GLObject object = scene.getObject(name);
        return object != null && object.isVisible();
    }

    private void openSettings() throws Exception {
        ActivityController<WallSettings> controller = Robolectric.buildActivity(WallSettings.class).setup();
        WallSettings settings = controller.get();
        ShadowLooper.idleMainLooper();
        System.out.println("settings: " + settings.getClass().getSimpleName() + " resumed");
        for (String key : new String[] {"anim_pending", "fps", "sharks", "daytimemode", "startofnight",
                "endofnight", "scrollrange", "cammotion", "flamingeyesday", "flamingeyesnight"}) {
            Preference preference = settings.findPreference(key);
            if (preference != null) {
                System.out.println("settings: [" + (preference.isEnabled() ? "enabled " : "disabled")
                        + "] " + preference.getTitle());
            }
        }
        TextView unlock = settings.findViewById(ViewIds.button_unlock);
        System.out.println("settings: unlock button \"" + unlock.getText() + "\""
                + (unlock.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        android.app.Dialog nag = ShadowDialog.getLatestDialog();
        String nagName = "none";
        if (nag instanceof AlertDialog && nag.isShowing()) {
            nagName = "Buy".contentEquals(((AlertDialog) nag).getButton(AlertDialog.BUTTON_POSITIVE).getText())
                    ? "buy nag" : "rate nag";
            System.out.println("settings: nag showing: " + nagName);
            // The nag is dismissed directly rather than through one of its buttons, as a user
            // would close it.
            nag.dismiss();
            ShadowLooper.idleMainLooper();
        } else {
            System.out.println("settings: nag showing: none");
        }
        System.out.println("settings: logged SETTINGS_OPENED " + SkullApp.getDatabase().countActions("SETTINGS_OPENED")
                + ", FIRST_VISIT " + SkullApp.getDatabase().countActions("FIRST_VISIT"));

        View root = settings.getWindow().getDecorView();
        ListView list = settings.findViewById(android.R.id.list);
        int width = 1080, height = 1920;
        // With no real window, the decor view is measured, laid out and drawn here by hand at a
        // fixed 1080x1920, whatever size the configured qualifiers give.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("host.screenshot", "target/settings.png")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("settings: screenshot " + file + " (" + (list == null ? 0 : list.getCount()) + " list rows)");
        controller.pause().stop().destroy();
        System.out.println("settings: closed, logged SETTINGS_CLOSED "
                + SkullApp.getDatabase().countActions("SETTINGS_CLOSED"));
    }
}
