package com.brabelio.checker;

/** Hides preference values; each value is bound to the key it is stored under. */
public interface StringObfuscator {
	String obfuscate(String original, String key);

	String unobfuscate(String obfuscated, String key) throws ValidationException;
}
