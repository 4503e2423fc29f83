/*
 * Drives the premium purchase end to end through the WallSettings screen. After Get Premium the
 * screen stays locked until the market marks the premium item paid for this package. Then it
 * unlocks, logs one PREMIUM_PURCHASED action, and stays unlocked in a newly created screen. Each
 * billing step is followed by MarketBillingHost.settle before asserting.
 */
package com.zalbevex.androidlib.billing;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.android.vending.billing.MarketBillingHost;
import com.android.vending.billing.MarketBillingStandIn;
import com.zalbevex.androidlib.ViewIds;
import com.zalbevex.skullisland.SkullApp;
import com.zalbevex.skullisland.WallSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseTest {

	@Before
	public void forgetOpenBilling() {
		// Reuses BillingRulesTest's reset of the static billing state.
		new BillingRulesTest().forgetOpenBilling();
	}

	@Test
	public void premiumStaysLockedUntilPaidThenUnlocksForGood() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MarketBillingStandIn market = MarketBillingHost.bind(app, new MarketBillingStandIn(app));
		ActivityController<WallSettings> controller = Robolectric.buildActivity(WallSettings.class).setup();
		MarketBillingHost.settle(app);

		controller.get().purchasePremium(); // Get Premium
		MarketBillingHost.settle(app);
		assertLocked(controller.get(), true);

		market.markPaid(app.getPackageName(), "premium");
		MarketBillingHost.settle(app);
		assertLocked(controller.get(), false);
		assertEquals(1, SkullApp.getDatabase().countActions("PREMIUM_PURCHASED"));
		controller.pause().stop().destroy();

		controller = Robolectric.buildActivity(WallSettings.class).setup();
		MarketBillingHost.settle(app);
		// A fresh activity reads the purchase back, so the unlock outlives the screen that made
		// it.
		assertLocked(controller.get(), false);
		controller.pause().stop().destroy();
	}

	@SuppressWarnings("deprecation")
	private static void assertLocked(WallSettings settings, boolean locked) {
		assertEquals(locked ? View.VISIBLE : View.GONE, settings.findViewById(ViewIds.button_unlock).getVisibility());
		assertEquals(!locked, settings.findPreference("sharks").isEnabled());
		assertEquals(locked, settings.findPreference("sharks").getTitle().toString().contains("Locked"));
	}
}
