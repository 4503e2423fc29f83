package com.zalbevex.androidlib.util;

public final class UrlHelper {

	/**
	 * Returns the text as a full URL, adding http:// when it names no scheme.
	 */
	public static String resolveUrl(String text) {
		return text.contains("://") ? text : "http://" + text;
	}
}
