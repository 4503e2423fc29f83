// Stand-in for the licensing library's AESObfuscator (not served by any registry here): AES with a
// key derived from the salt, the package and the device id.
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator implements Obfuscator {
	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt);
			byte[] hash = digest.digest((applicationId + deviceId).getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
			iv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	public String obfuscate(String original, String key) {
		try {
			byte[] plain = (key + "\n" + original).getBytes(StandardCharsets.UTF_8);
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	public String unobfuscate(String obfuscated, String key) throws GeneralSecurityException {
		byte[] plain;
		try {
			plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated, Base64.DEFAULT));
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("not base64: " + key);
		}
		String text = new String(plain, StandardCharsets.UTF_8);
		if (!text.startsWith(key + "\n")) {
			throw new GeneralSecurityException("value not stored under " + key);
		}
		return text.substring(key.length() + 1);
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, iv);
		return cipher;
	}
}
