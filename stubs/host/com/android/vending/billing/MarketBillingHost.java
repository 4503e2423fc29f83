// Plays the Android system's part for the market billing stand-in under Robolectric: binds the
// stand-in for the market's billing intent, and starts the app's services with the intents sent to
// them (Robolectric only records startService), as the system would.
package com.android.vending.billing;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

public final class MarketBillingHost {
	private MarketBillingHost() {
	}

	/** Makes binding the market's billing intent in the app connect to market. */
	public static <T extends IBinder> T bind(Application app, T market) {
		Intent intent = new Intent(MarketBillingStandIn.BIND_ACTION).setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", market.getClass().getName()), market);
		return market;
	}

	/**
	 * Runs the main looper and starts the app's services with the intents sent to them, until
	 * nothing has happened for half a second, giving background work the time to post its results.
	 */
	@SuppressWarnings("unchecked")
	public static void settle(Application app) throws Exception {
		ShadowApplication system = shadowOf(app);
		for (int quiet = 0, round = 1; quiet < 50; round++) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			ShadowLooper.idleMainLooper();
			Intent intent;
			while ((intent = system.getNextStartedService()) != null) {
				ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
				if (info != null) {
					Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
					// Unlike Android, which runs onCreate once and hands later intents to the
					// running service, each intent here gets a newly created service instance,
					// with the round as its start id.
					Robolectric.buildService(service, intent).create().startCommand(0, round);
					busy = true;
				}
			}
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(10);
		}
	}
}
