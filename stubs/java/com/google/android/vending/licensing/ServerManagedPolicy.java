// Stand-in for the licensing library's ServerManagedPolicy (not served by any registry here):
// allows only while the licence server's last answer, kept obfuscated in its preferences, is
// LICENSED.
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.GeneralSecurityException;

public class ServerManagedPolicy implements Policy {
	private static final String KEY = "lastResponse";
	private final SharedPreferences preferences;
	private final Obfuscator obfuscator;
	private int lastResponse = RETRY;

	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
		preferences = context.getSharedPreferences("licensing_policy", Context.MODE_PRIVATE);
		this.obfuscator = obfuscator;
		String stored = preferences.getString(KEY, null);
		try {
			if (stored != null) {
				lastResponse = Integer.parseInt(obfuscator.unobfuscate(stored, KEY));
			}
		} catch (GeneralSecurityException | NumberFormatException e) {
			// A value this device did not write counts as no answer yet.
		}
	}

	public void processServerResponse(int response) {
		lastResponse = response;
		preferences.edit().putString(KEY, obfuscator.obfuscate(String.valueOf(response), KEY)).apply();
	}

	public boolean allowAccess() {
		return lastResponse == LICENSED;
	}
}
