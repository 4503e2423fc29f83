package com.brabelio.checker;

import android.content.SharedPreferences;
import android.util.Log;

public class ObfuscatedPreferences 
{
	private final SharedPreferences preferences;
    private final StringObfuscator obfuscator;
    private SharedPreferences.Editor editor;
	
	public ObfuscatedPreferences(SharedPreferences prefs, StringObfuscator objectFuscator) {
        this.preferences = prefs;
        obfuscator = objectFuscator;
        editor = null;
    }

    /**
     * The value stays in the editor and is not persisted until commitEdits runs.
     */
    public void putValue(String key, String value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        final String obfuscatedValue = obfuscator.obfuscate(value, key);
        editor.putString(key, obfuscatedValue);
    }

    public String getValue(String key, String defValue) {
        // Returns defValue both when the key is absent and when decoding fails validation, so
        // callers cannot tell the two cases apart.
        final String obfuscatedValue = preferences.getString(key, null);
        if (obfuscatedValue == null) {
            return defValue;
        }
        try {
			return obfuscator.unobfuscate(obfuscatedValue, key);
		} catch (ValidationException e) {
            Log.w("PreferenceObfuscator", "Validation error while reading preference: " + key);
			return defValue;
		}
    }
    
    public void commitEdits() {
        if (editor != null) {
            editor.commit();
            // Dropping the editor makes the next putValue open a fresh one.
            editor = null;
        }
    }
}
