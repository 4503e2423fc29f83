package com.zalbevex.androidlib.billing;

/**
 * Holds shared billing values. unknownRequestId is mutable, not a compile-time constant.
 */
public class Constants {
	/**
	 * Request id used when no real request id is known.
	 */
	public static long unknownRequestId = -1;
}
