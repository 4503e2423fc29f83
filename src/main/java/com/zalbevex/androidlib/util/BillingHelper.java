/*
 * Reference-counted wrapper around a single LicenseChecker shared by the whole process. The first
 * init stores the context and builds the checker through initService, and later calls only raise
 * the count. Each release lowers the count, and the release that reaches zero destroys the
 * checker. handleRequest forwards a check only while a checker exists and otherwise drops it
 * silently.
 */
package com.zalbevex.androidlib.util;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class BillingHelper {
	private static LicenseChecker billingService;
	private static int refCount = 0;
	public static Context context;

	// Generate 20 random bytes, and put them here.
	private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };

	public static synchronized void init(Context newContext, String publicKey) {
		if (billingService == null) {
			// The context is replaced only when a new checker is built, so later init calls keep
			// the first context.
			context = newContext;
			initService(publicKey);
		}
		refCount += 1;
	}

	public static synchronized void release() {
		if (refCount > 0) {
			refCount -= 1;
			// Only the last matching release tears the checker down; a release with the count
			// already at zero does nothing.
			if (refCount == 0) {
				billingService.onDestroy();
				billingService = null;
			}
		}
	}

	public static synchronized void handleRequest(LicenseCheckerCallback request) {
		if (billingService != null) {
			billingService.checkAccess(request);
		}
	}

	protected static synchronized void initService(String publicKey) {
		String deviceId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		ServerManagedPolicy policy = new ServerManagedPolicy(context,
				new AESObfuscator(salt, context.getPackageName(),
						deviceId));
		billingService = new LicenseChecker(context, policy, publicKey);
	};
}
