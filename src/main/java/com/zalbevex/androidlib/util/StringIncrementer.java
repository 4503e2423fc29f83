package com.zalbevex.androidlib.util;

import java.util.ArrayList;
import java.util.List;

public class StringIncrementer {

	/**
	 * Splits a string into (non-numeric prefix, numeric suffix).
	 */
	public static List splitTrailingDigits(String input) {
		int digitStart = input.length();
		// Walks back over digits; digitStart ends at the first trailing digit, or at length when
		// there are none.
		for (int i = digitStart - 1; i >= 0 && Character.isDigit(input.charAt(i)); i--) {
			digitStart = i;
		}
		// Always two entries, either possibly empty, e.g. "42" gives ("", "42").
		List results = new ArrayList();
		results.add(input.substring(0, digitStart));
		results.add(input.substring(digitStart, input.length()));
		return results;
	}

	/**
	 * Increments a trailing number, eg. incrementSuffix("VIP3") returns
	 * "VIP4"; without a trailing number "1" is appended.
	 */
	public static String incrementSuffix(String input) {
		List results = splitTrailingDigits(input);
		String id = (String) results.get(0);
		String trailingDigits = (String) results.get(1);
		if (trailingDigits.length() == 0) {
			id += "1";
		} else {
			// Leading zeros are dropped: "A09" gives "A10", "A007" gives "A8". Digit runs beyond
			// int range throw NumberFormatException.
			id += String.valueOf(Integer.valueOf(trailingDigits) + 1);
		}
		return id;
	}
}
