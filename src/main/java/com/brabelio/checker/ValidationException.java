package com.brabelio.checker;

/** Thrown when a stored value cannot be unobfuscated for its key. */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;
}
