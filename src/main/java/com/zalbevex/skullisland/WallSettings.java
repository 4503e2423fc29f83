/*
 * Settings screen for the wallpaper that decides, when its views are built, whether to show a rate
 * nag or a buy-full-version nag based on logged usage counts. It also supplies its layout,
 * preference keys, renderer and usage logger to the base settings activity. Both nag dialogs get
 * their dismiss listeners after being shown, and the counts come from the same database that is
 * returned as the logger.
 */
package com.zalbevex.skullisland;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zalbevex.androidlib.usage.UsageDatabase;
import com.zalbevex.androidlib.wallpaper.SettingsActivity;
import com.zalbevex.androidlib.wallpaper.WallpaperRenderer;

public class WallSettings extends SettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private String[] preferenceKeys = {};


    private SharedPreferences preferences;
    boolean rated = false, buyNagAccepted = false;

    @Override
    protected boolean isCompatible(int oldVersion, int newVersion) {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void addPreferences() {
        super.addPreferences();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Registers for changes on the default preferences; the callback below takes no action.
        preferences.registerOnSharedPreferenceChangeListener(this);
        initLocalState();
    }


    private void initLocalState() {

    }

    private void showBuyNag() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        // The body is the inflated promo layout rather than a text message.
        builder.setView(getLayoutInflater().inflate(LayoutResources.fullversion_promo, null));
        builder.setPositiveButton("Buy", new BuyNagAcceptListener(this));
        builder.setNegativeButton("Close", null);
        AlertDialog dialog = builder.show();
        // The listener is set on the dialog returned by show, so it also runs after either button
        // closes the dialog.
        dialog.setOnDismissListener(new BuyNagDismissListener(this));
    }

    private void showRateNag() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("Liking Skull Island?\n\nGive it 5 Stars and help us make more awesome apps!");
        builder.setPositiveButton("Do It Now!", new RateNagAcceptListener(this));
        builder.setNegativeButton("Maybe Later", null);
        AlertDialog dialog = builder.show();
        dialog.setOnDismissListener(new RateNagDismissListener(this));
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        boolean showRate;
        boolean showBuy;
        // Counts earlier SETTINGS_OPENED actions; this number decides which nag appears below.
        int opened = SkullApp.getDatabase().countActions("SETTINGS_OPENED");
        // a nag is offered until it was clicked, accepted or ignored three times
        boolean clickedRate = SkullApp.getDatabase().countActions("CLICK_RATE") != 0,
                rateAccepted = SkullApp.getDatabase().countActions("RATE_NAG_ACCEPTED") != 0,
                rateIgnored = SkullApp.getDatabase().countActions("RATE_NAG_IGNORED") >= 3;
        showRate = !clickedRate && !rateAccepted && !rateIgnored;
        if (isFullVersionInstalled()) {
            // With the full version, only the rate nag can appear, on every fifth opening: counts
            // 4, 9, 14 and so on.
            if (opened % 5 == 4 && showRate) {
                showRateNag();
            }
        } else {
            boolean clickedBuy = SkullApp.getDatabase().countActions("CLICK_BUY_FULL_VERSION") != 0,
                    buyAccepted = SkullApp.getDatabase().countActions("BUY_NAG_ACCEPTED") != 0,
                    buyIgnored = SkullApp.getDatabase().countActions("BUY_NAG_IGNORED") >= 3;
            showBuy = !clickedBuy && !buyAccepted && !buyIgnored;
            // Odd counts, or a buy nag that is no longer wanted, prefer the rate nag and fall back
            // to buy; even counts show only the buy nag. With both nags allowed, count 3 shows
            // rate and count 4 shows buy; with buy exhausted, count 4 shows rate.
            if (opened % 2 == 1 || !showBuy) {
                if (showRate) {
                    showRateNag();
                } else if (showBuy) showBuyNag();
            } else {
                if (showBuy) {
                    showBuyNag();
                }
            }
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    protected int getLayoutResource() {
        return LayoutResources.wallpaperpreferences;
    }

    @Override
    protected int getPreferencesResource() {
        return XmlResources.settings;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean shouldShowNews() {
        return false;
    }

    @Override
    protected WallpaperRenderer createRenderer() {
        // Passes true and the theme manager, where the service passes false and a downloader.
        return new FlowRenderer(getApplicationContext(), true, getThemeManager());
    }

    @Override
    protected int getUnlockType() {
        return 2;
    }

    @Override
    protected String getFullVersionPackage() {
        return "com.zalbevex.skullislandfull";
    }

    @Override
    protected String getPublicKey2() {
        return "YOUR_LICENSE_PUBLIC_KEY";
    }

    @Override
    protected boolean hasPreview() {
        return false;
    }

    @Override
    protected String[] getPreferenceKeys() {
        // Returns a new array of the six preference keys on each call.
        return new String[]{"daytimemode", "flamingeyesday", "flamingeyesnight", "startofnight", "endofnight", "sharks"};
    }

    @Override
    protected UsageDatabase getLogger() {
        // Returns the shared database that setupViews also counts actions from.
        return SkullApp.getDatabase();
    }

}
