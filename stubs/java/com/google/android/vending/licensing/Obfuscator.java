// Stand-in for the licensing library's Obfuscator (not served by any registry here): hides the
// values a policy keeps in its preferences, each bound to its key.
package com.google.android.vending.licensing;

import java.security.GeneralSecurityException;

public interface Obfuscator {
	String obfuscate(String original, String key);

	/** Throws when the value was not obfuscated for this key on this device. */
	String unobfuscate(String obfuscated, String key) throws GeneralSecurityException;
}
