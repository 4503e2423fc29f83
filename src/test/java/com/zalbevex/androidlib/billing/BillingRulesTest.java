/*
 * Exercises the billing rules through PurchaseHandler, PurchaseManager and PurchaseDatabase, with
 * MarketBillingHost.settle called after each step that sends requests and before asserting. One
 * test checks that only PURCHASED orders count. One checks that transactions are restored only
 * until the billing preference db_initialized is set. One checks that the handler is a counted
 * singleton that unbinds only on its last destroy. The @Before reset clears the static state these
 * classes keep between instances.
 */
package com.zalbevex.androidlib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;

import com.android.vending.billing.MarketBillingHost;
import com.android.vending.billing.MarketBillingStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Forgets billing state a settings screen left open by another test class would carry over. */
	@Before
	public void forgetOpenBilling() {
		// The singleton and its open count sit in static fields, so they are reset by reflection.
		// Left set, getInstance would hand back a handler from an earlier test.
		ReflectionHelpers.setStaticField(PurchaseHandler.class, "instance", null);
		ReflectionHelpers.setStaticField(PurchaseHandler.class, "instanceCount", 0);
		BillingService.marketService = null;
		PurchaseManager.observer = null;
	}

	@Test
	public void onlyPurchasedOrdersUnlock() throws Exception {
		PurchaseHandler handler = PurchaseHandler.getInstance(app);
		handler.addListener(() -> { });
		PurchaseManager.runRequestInBackground(app, PurchaseState.CANCELED, "premium", "order1", 1L, null);
		PurchaseManager.runRequestInBackground(app, PurchaseState.REFUNDED, "premium", "order2", 1L, null);
		// Neither the CANCELED nor the REFUNDED order makes premium purchased.
		MarketBillingHost.settle(app);
		assertFalse(handler.isPurchased("premium"));

		PurchaseDatabase db = new PurchaseDatabase(app);
		// The same order id returns 1 as PURCHASED, then 0 as REFUNDED at a later time. The
		// purchased-items query is then empty, so the refund overrides the earlier purchase.
		assertEquals(1, db.updatePurchase("order3", "premium", PurchaseState.PURCHASED, 2L, null));
		assertEquals(0, db.updatePurchase("order3", "premium", PurchaseState.REFUNDED, 3L, null));
		Cursor purchased = db.queryAllPurchasedItems();
		assertEquals(0, purchased.getCount());
		purchased.close();
		db.close();
		handler.destroy();
	}

	@Test
	public void restoresOnlyUntilInitialized() throws Exception {
		final List<String> methods = new ArrayList<String>();
		MarketBillingHost.bind(app, new MarketBillingStandIn(app) {
			@Override
			public synchronized Bundle sendBillingRequest(Bundle request) {
				// Records each request's BILLING_REQUEST name in send order, before the super call
				// answers it.
				methods.add(request.getString("BILLING_REQUEST"));
				return super.sendBillingRequest(request);
			}
		});
		PurchaseHandler handler = PurchaseHandler.getInstance(app);
		MarketBillingHost.settle(app);
		assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS"), methods);
		// The first run restores transactions and sets db_initialized in the billing preferences.
		// The second handler, opened with that flag set, only checks support.
		assertTrue(app.getSharedPreferences("billing", 0).getBoolean("db_initialized", false));
		handler.destroy();
		// Settled before methods is cleared, so anything the destroy sends lands in the first
		// round and not the second.
		MarketBillingHost.settle(app);

		methods.clear();
		handler = PurchaseHandler.getInstance(app);
		MarketBillingHost.settle(app);
		assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED"), methods);
		handler.destroy();
	}

	@Test
	public void lastListenerClearsObserverAndLastDestroyUnbinds() throws Exception {
		PurchaseHandler first = PurchaseHandler.getInstance(app);
		PurchaseHandler second = PurchaseHandler.getInstance(app);
		// While a handler is open, getInstance returns the same object and raises its count.
		assertSame(first, second);
		Listener a = () -> { }, b = () -> { };
		first.addListener(a);
		first.addListener(b);
		first.removeListener(a);
		// The observer survives removing a while b remains, and is cleared with the last listener.
		assertNotNull(PurchaseManager.observer);
		first.removeListener(b);
		assertNull(PurchaseManager.observer);
		MarketBillingHost.settle(app);

		first.destroy();
		// The first destroy only lowers the count, so nothing is unbound. The second unbinds the
		// one connection, and the next getInstance builds a fresh handler.
		assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
		second.destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		PurchaseHandler third = PurchaseHandler.getInstance(app);
		assertNotSame(first, third);
		third.destroy();
	}
}
