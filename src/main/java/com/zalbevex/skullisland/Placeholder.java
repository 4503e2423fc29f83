/*
 * Declares an empty final class that has no members and cannot be subclassed.
 */
package com.zalbevex.skullisland;

public final class Placeholder {
}
