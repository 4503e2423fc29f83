/*
 * Tests BillingHelper's shared licence checker and how it affects the settings screen. init and
 * release are counted: the first init keeps its context and builds the checker, and later inits
 * only raise the count. The checker lives until releases match inits, and releases with nothing
 * open are ignored. refusalsOfOneCheck sends one check through handleRequest and returns the
 * dontAllow reasons. Here each live check is refused with reason 561, and none arrives once the
 * checker is gone.
 */
package com.zalbevex.androidlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.zalbevex.androidlib.ViewIds;
import com.zalbevex.skullisland.WallSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private static final String KEY = "YOUR_LICENSE_PUBLIC_KEY";

    /** The settings screen as the full version runs it: its own package is the full version's. */
    public static class FullVersionSettings extends WallSettings {
        @Override
        protected String getFullVersionPackage() {
            return getPackageName();
        }
    }

    @Test
    public void fullVersionEndsLockedWhenTheLicenceIsRefused() {
        ActivityController<FullVersionSettings> controller =
                Robolectric.buildActivity(FullVersionSettings.class).setup();
        // Idles the main looper so the licence result posted during setup is handled before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
        FullVersionSettings settings = controller.get();

        assertEquals("License check failed, disabling premium features.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, settings.findViewById(ViewIds.button_unlock).getVisibility());
        @SuppressWarnings("deprecation")
        Preference sharks = settings.findPreference("sharks");
        assertFalse(sharks.isEnabled());
        // A refused licence locks premium: the unlock button shows, and the sharks preference is
        // disabled with the locked suffix on its title.
        assertTrue(sharks.getTitle().toString().endsWith(" (Locked in Free Version)"));
        controller.destroy();
    }

    @Test
    public void callersShareOneCheckerUntilTheLastRelease() {
        Context first = RuntimeEnvironment.getApplication();
        Context second = new ContextWrapper(first);
        BillingHelper.init(first, KEY);
        BillingHelper.init(second, KEY);
        // The second init keeps the first caller's context.
        assertSame(first, BillingHelper.context);

        BillingHelper.release();
        // One release of two leaves the checker working.
        assertEquals(Arrays.asList(561), refusalsOfOneCheck());
        BillingHelper.release();
        // After the last release the check gives no callback at all.
        assertEquals(Collections.emptyList(), refusalsOfOneCheck());

        // A later init builds a new checker on its own context.
        BillingHelper.init(second, KEY);
        assertSame(second, BillingHelper.context);
        assertEquals(Arrays.asList(561), refusalsOfOneCheck());
        BillingHelper.release();
    }

    @Test
    public void releasesBeyondTheInitsAreIgnored() {
        // Releases with no init open do not push the count below zero, so a single release ends
        // the one init that follows.
        BillingHelper.release();
        BillingHelper.release();
        BillingHelper.init(RuntimeEnvironment.getApplication(), KEY);
        assertEquals(Arrays.asList(561), refusalsOfOneCheck());
        BillingHelper.release();
        assertEquals(Collections.emptyList(), refusalsOfOneCheck());
    }

    private static List<Integer> refusalsOfOneCheck() {
        final List<Integer> refusals = new ArrayList<>();
        // allow or applicationError fails the test; only refusals are collected.
        BillingHelper.handleRequest(new LicenseCheckerCallback() {
            public void allow(int reason) {
                fail("allowed");
            }

            public void dontAllow(int reason) {
                refusals.add(reason);
            }

            public void applicationError(int errorCode) {
                fail("error " + errorCode);
            }
        });
        // The callback arrives on the main looper, so the looper is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return refusals;
    }
}
