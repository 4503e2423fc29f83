package com.brabelio.checker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObfuscatedPreferencesTest {
    // Binds each value to its key: a value read under another key fails validation.
    private static final StringObfuscator BY_KEY = new StringObfuscator() {
        public String obfuscate(String original, String key) {
            return key + ":" + original;
        }

        public String unobfuscate(String obfuscated, String key) throws ValidationException {
            if (!obfuscated.startsWith(key + ":")) {
                throw new ValidationException();
            }
            // Drops the key and the colon: retryCount:2 read with key retryCount gives 2.
            return obfuscated.substring(key.length() + 1);
        }
    };

    private SharedPreferences prefs;
    private ObfuscatedPreferences obfuscated;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("licence", Context.MODE_PRIVATE);
        obfuscated = new ObfuscatedPreferences(prefs, BY_KEY);
    }

    @Test
    public void batchedWritesAreNotVisibleBeforeCommit() {
        obfuscated.putValue("lastResponse", "561");
        obfuscated.putValue("retryCount", "2");
        assertEquals("none", obfuscated.getValue("lastResponse", "none"));
        assertEquals("none", obfuscated.getValue("retryCount", "none"));

        obfuscated.commitEdits();
        assertEquals("561", obfuscated.getValue("lastResponse", "none"));
        assertEquals("2", obfuscated.getValue("retryCount", "none"));
        // The raw file holds the encoded form, so values do pass through BY_KEY on write.
        assertEquals("retryCount:2", prefs.getString("retryCount", null));

        // After a commit the next put starts a new batch.
        obfuscated.putValue("retryCount", "3");
        assertEquals("2", obfuscated.getValue("retryCount", "none"));
        obfuscated.commitEdits();
        assertEquals("3", obfuscated.getValue("retryCount", "none"));
    }

    @Test
    public void valueFailingValidationReadsAsDefault() {
        // Writes the raw string directly, bypassing the encoder. It carries the lastResponse
        // prefix under the retryCount key, so BY_KEY's decode throws ValidationException.
        prefs.edit().putString("retryCount", "lastResponse:561").commit();
        assertEquals("0", obfuscated.getValue("retryCount", "0"));
    }
}
