/*
 * Drives the settings screen under Robolectric and checks it against the usage log kept in
 * SkullApp's database: which preferences the free version locks, which nag dialog each opening
 * shows, what pressing dialog and row buttons starts and records, and how the slider stores its
 * value. Screens are opened through open, and tearDown later destroys the screen through the
 * controller that open keeps. The nag tests seed the log with earlier actions and openings through
 * log and nagOnOpening, because the tests expect the nag chosen to follow those counts. Every test
 * ends by closing the database and clearing the app's static reference to it.
 */
package com.zalbevex.skullisland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalbevex.androidlib.billing.BillingService;
import com.zalbevex.androidlib.preferences.SliderPreference;
import com.zalbevex.androidlib.usage.UsageDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallSettingsTest {
    /**
     * Prefix of a store page link; tests append the package they expect the link to name.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";

    /** The full version: its package is the one it names as the full version's. */
    static class FullVersionSettings extends WallSettings {
        @Override
        protected String getFullVersionPackage() {
            return getPackageName();
        }
    }

    /**
     * The screen last opened, if any; a test that finishes the lifecycle itself sets this back to
     * null.
     */
    private ActivityController<? extends WallSettings> controller;

    @After
    public void tearDown() {
        // Null when the test opened no screen or already destroyed it, so the lifecycle is never
        // driven twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The app keeps one database per process; each test gets a fresh application and database.
        SkullApp.getDatabase().close();
        // Robolectric can reuse one sandbox and its static fields across tests, so without this
        // the next test could reach the database just closed.
        ReflectionHelpers.setStaticField(SkullApp.class, "database", null);
    }

    private WallSettings open(Class<? extends WallSettings> type) {
        // Runs onCreate, onStart and onResume in order; the idle then runs whatever the screen
        // posted to the main looper meanwhile, so the test sees the state after that work.
        controller = Robolectric.buildActivity(type).create().start().resume();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UsageDatabase db() {
        return SkullApp.getDatabase();
    }

    /**
     * Adds times entries for action; a count of zero or less adds none, which nagOnOpening relies
     * on when the log already holds enough openings.
     */
    private static void log(String action, int times) {
        for (int i = 0; i < times; i++) {
            db().logAction(action);
        }
    }

    /** The positive button's text of the nag the open screen shows, or null when none shows. */
    private String nag() {
        // The latest dialog may be dismissed already, so only one still showing counts as a nag;
        // nagOnOpening resets the record between screens so an earlier screen's dialog is not
        // picked up.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null
                : String.valueOf(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    private static void press(int button) {
        // Clicks the button on the latest dialog, then runs what the click posted to the main
        // looper before the test checks its effects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Closes the screen showing, if any, and opens it again after the given openings in all. */
    private String nagOnOpening(Class<? extends WallSettings> type, int opened) {
        if (controller != null) {
            controller.pause().stop().destroy();
            // Clears the dialog record so the previous screen's nag is not mistaken for this
            // one's.
            ShadowAlertDialog.reset();
        }
        // Tops the log up to opened entries, and open then logs one more. With opened 3 and an
        // empty log, three entries go in and the screen opens with 3 already logged. A log already
        // past opened gets none and keeps its extra entries.
        log("SETTINGS_OPENED", opened - db().countActions("SETTINGS_OPENED"));
        open(type);
        return nag();
    }

    @Test
    public void freeVersionOpensLockedAndUnlockButtonOpensFullVersionPage() {
        WallSettings settings = open(WallSettings.class);

        // Each of these keys must be both titled as locked and disabled, while fps stays usable in
        // the free version.
        for (String key : new String[]{"daytimemode", "flamingeyesday", "flamingeyesnight", "startofnight", "endofnight", "sharks"}) {
            Preference pref = settings.findPreference(key);
            assertTrue(key, String.valueOf(pref.getTitle()).endsWith(" (Locked in Free Version)"));
            assertFalse(key, pref.isEnabled());
        }
        assertTrue(settings.findPreference("fps").isEnabled());
        TextView unlock = settings.findViewById(IdResources.button_unlock);
        assertEquals("Buy Full Version", unlock.getText().toString());
        assertEquals(View.VISIBLE, unlock.getVisibility());
        // A single opening records both a first visit and an opening.
        assertEquals(1, db().countActions("FIRST_VISIT"));
        assertEquals(1, db().countActions("SETTINGS_OPENED"));

        unlock.performClick();
        // The click must start a view intent for the full version's store page and log the
        // purchase click.
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.zalbevex.skullislandfull", store.getDataString());
        assertEquals(1, db().countActions("CLICK_BUY_FULL_VERSION"));

        // Pausing alone already logs the close, before stop or destroy run.
        controller.pause();
        assertEquals(1, db().countActions("SETTINGS_CLOSED"));
        controller.stop().destroy();
        // Already destroyed here, so tearDown must not drive it again.
        controller = null;
    }

    @Test
    public void freeVersionPrefersRateNagOnOddOpeningsAndBuyNagOnEven() {
        // The screen opens with 3 openings logged and shows the rate nag (positive button Do It
        // Now!). The second call finds 4 logged (the 3 plus that opening), adds none and gets the
        // buy nag.
        assertEquals("Do It Now!", nagOnOpening(WallSettings.class, 3));
        assertEquals("Buy", nagOnOpening(WallSettings.class, 4));
    }

    @Test
    public void freeVersionFallsBackToBuyNagOnceRatedAndShowsNoneOnceBothAreDone() {
        // Having rated already, one logged opening, which would otherwise pick the rate nag, gives
        // the buy nag instead. Three ignored buy nags then leave no nag at all.
        log("CLICK_RATE", 1);
        assertEquals("Buy", nagOnOpening(WallSettings.class, 1));
        log("BUY_NAG_IGNORED", 3);
        assertNull(nagOnOpening(WallSettings.class, 3));
    }

    @Test
    public void freeVersionShowsRateNagOnEvenOpeningsOnceBuyNagIsExhausted() {
        // Three ignored buy nags exhaust it: with 2 openings logged, an even count that would pick
        // the buy nag, the rate nag shows.
        log("BUY_NAG_IGNORED", 3);
        assertEquals("Do It Now!", nagOnOpening(WallSettings.class, 2));
    }

    @Test
    public void fullVersionShowsOnlyRateNagOnEveryFifthOpening() {
        // The full version shows no nag with 2 openings logged, but does show the rate nag with 4
        // logged, on the opening that makes five.
        assertNull(nagOnOpening(FullVersionSettings.class, 2));
        assertEquals("Do It Now!", nagOnOpening(FullVersionSettings.class, 4));
    }

    @Test
    public void buyNagAcceptOpensFullVersionPageAndIsNotIgnored() {
        // With no opening logged beforehand the free version shows the buy nag, whose positive
        // button leads to the full version's store page.
        WallSettings settings = open(WallSettings.class);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE + "com.zalbevex.skullislandfull", shadowOf(settings).getNextStartedActivity().getDataString());
        assertEquals(1, db().countActions("BUY_NAG_ACCEPTED"));
        assertEquals(0, db().countActions("BUY_NAG_IGNORED"));
    }

    @Test
    public void buyNagCloseIsIgnored() {
        open(WallSettings.class);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, db().countActions("BUY_NAG_ACCEPTED"));
        assertEquals(1, db().countActions("BUY_NAG_IGNORED"));
    }

    @Test
    public void rateNagAcceptOpensAppPageAndIsNotIgnored() {
        // One logged opening first, so this screen shows the rate nag instead of the buy nag.
        log("SETTINGS_OPENED", 1);
        WallSettings settings = open(WallSettings.class);
        press(DialogInterface.BUTTON_POSITIVE);
        // Rating links to the store page of this app's own package.
        assertEquals(STORE + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        assertEquals(1, db().countActions("RATE_NAG_ACCEPTED"));
        assertEquals(0, db().countActions("RATE_NAG_IGNORED"));
    }

    @Test
    public void rateNagMaybeLaterIsIgnored() {
        log("SETTINGS_OPENED", 1);
        open(WallSettings.class);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, db().countActions("RATE_NAG_ACCEPTED"));
        assertEquals(1, db().countActions("RATE_NAG_IGNORED"));
    }

    private static SeekBar seekBar(View view) {
        // Depth-first search of the view tree for the first SeekBar; a leaf that is not one ends
        // the loop at once and yields null.
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int cameraMotionAfterMovingTo(WallSettings settings, int progress, int button) {
        SliderPreference slider = (SliderPreference) settings.findPreference("cammotion");
        // Opens the slider's dialog with no saved state. The value is read back right after
        // setProgress and before any button is pressed, since the slider must store each move at
        // once; -1 marks a missing value.
        slider.showDialog(null);
        AlertDialog dialog = (AlertDialog) slider.getDialog();
        seekBar(dialog.getWindow().getDecorView()).setProgress(progress);
        assertEquals(progress, PreferenceManager.getDefaultSharedPreferences(settings).getInt("cammotion", -1));
        assertEquals(View.VISIBLE, dialog.getButton(button).getVisibility());
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        return PreferenceManager.getDefaultSharedPreferences(settings).getInt("cammotion", -1);
    }

    @Test
    public void sliderPersistsAsItMovesAndCancelRestoresTheOpeningValue() {
        WallSettings settings = open(WallSettings.class);
        // Moving to 80 and confirming keeps 80. Reopening, moving to 20 (stored at once) and
        // cancelling puts back 80, the value when the dialog opened.
        assertEquals(80, cameraMotionAfterMovingTo(settings, 80, DialogInterface.BUTTON_POSITIVE));
        assertEquals(80, cameraMotionAfterMovingTo(settings, 20, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void appKeepsOneUsageDatabaseForItsScreensUntilTerminated() {
        // The database exists before any screen opens, and the screen must log into that same
        // instance.
        UsageDatabase database = db();
        open(WallSettings.class);
        assertSame(database, db());
        assertEquals(1, database.countActions("SETTINGS_OPENED"));
        // Taken before termination, since its closing is what the test checks.
        SQLiteDatabase sqlite = database.getReadableDatabase();
        RuntimeEnvironment.getApplication().onTerminate();
        assertFalse(sqlite.isOpen());
    }

    @Test
    public void shareRowOpensEachPageAndLogsItsClick() {
        WallSettings settings = open(WallSettings.class);
        // Builds the row's view by hand, as the list would when showing it, so its buttons can be
        // clicked.
        View row = settings.findPreference("sharepref").getView(null, settings.getListView());
        int[] buttons = {IdResources.like, IdResources.get_more, IdResources.rate, IdResources.set_wallpaper};
        // Parallel to buttons; null marks the wallpaper button, whose intent names no page and is
        // checked by its action instead.
        String[] pages = {"https://www.facebook.com/", "https://play.google.com/store/", STORE + settings.getPackageName(), null};
        for (int i = 0; i < buttons.length; i++) {
            row.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(settings).getNextStartedActivity();
            if (pages[i] != null) {
                assertTrue(opened.getDataString(), opened.getDataString().startsWith(pages[i]));
            } else {
                assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", opened.getAction());
            }
        }
        // One of the clicks must leave a toast naming the app in single quotes.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("'" + settings.getString(StringResources.app_name) + "'"));
        for (String click : new String[]{"CLICK_FACEBOOKLIKE", "CLICK_GETMORE", "CLICK_RATE", "CLICK_SETWALLPAPER"}) {
            assertEquals(click, 1, db().countActions(click));
        }
        // A device with no live wallpaper chooser: the click neither crashes nor goes unlogged.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric's startActivity throws for an intent no activity
        // resolves; the click must still add a second log entry.
        row.findViewById(IdResources.set_wallpaper).performClick();
        assertEquals(2, db().countActions("CLICK_SETWALLPAPER"));
    }

    @Test
    public void cannotConnectHelpLearnMoreOpensHelpPage() {
        // Clearing the static marketService and making the billing bind action fail leaves
        // purchasePremium unable to connect, so it must show the cannot-connect dialog.
        ReflectionHelpers.setStaticField(BillingService.class, "marketService", null);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
        WallSettings settings = open(WallSettings.class);
        settings.purchasePremium();
        idle();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(StringResources.cannot_connect_title), shadowOf(help).getTitle().toString());
        // The negative button is the learn-more choice, which must open the help page.
        help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("http://localhost:8080/help/", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
